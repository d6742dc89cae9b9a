/*
 * Declares the course content operations: loading, removing and reordering content, listing a
 * user's available children, tracking, changing view mode, collecting a course's gradable or
 * filtered content, attaching files from the local disk or the content system, validating a
 * request's content against its course, and saving content. Most file methods come in pairs, one
 * with a ContentFile.Action and one without.
 */
package blackboard.platform.coursecontent;

import blackboard.platform.coursecontent.impl.GradableCourseContent;
import blackboard.data.ValidationException;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.security.authentication.BbSecurityException;
import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface CourseContentManager
{
  Content getContent(Id contentId) throws PersistenceException;

  List<Content> getContents(Id contentId) throws PersistenceException;

  void removeContent(Id contentId) throws PersistenceException;

  /**
   * The item id arrives as a string with a timestamp; ConcurrentModificationException is declared
   * apart from Exception so callers can catch it on its own.
   */
  void repositionCourseContent(String itemId, int newPosition, long timestamp) throws ConcurrentModificationException, Exception;

  List<Content> getAvailableChildren(Id id, Id userId, boolean heavy) throws KeyNotFoundException, PersistenceException;

  void trackContent(Content content, Id userId, Id courseId) throws Exception;

  void updateContentsViewMode(Id contentId, String viewMode, boolean bCascade) throws PersistenceException;

  /**
   * Both filters are plain strings next to each other, so swapping them still compiles.
   */
  List<GradableCourseContent> getGradableContent(Id courseId, String outcomeDefinitionCategoryType, String contentHandlerName, boolean onlyReturnAvailable) throws PersistenceException;

  /**
   * Here both booleans come before the single handler name.
   */
  Map<Id, Content> getCourseContent(Id courseId, boolean onlyReturnAvailable, boolean onlyReturnFiles, String contentHandlerName) throws PersistenceException;

  /**
   * Here the set of handler names comes first and both booleans follow, the reverse of the
   * overload above; swapped booleans compile silently.
   */
  Map<Id, Content> getCourseContent(Id courseId, Set<String> contentHandlerNamesSet, boolean onlyReturnAvailable, boolean onlyReturnFiles) throws PersistenceException;

  /**
   * targetCSFolder, fileName and linkName are three strings in that order, so a swap compiles;
   * handlingMethod decides what a duplicate file name does.
   */
  ContentFile addAttachedLocalFileAsContentFile(Content content, File localFile, String targetCSFolder, String fileName, String linkName, ContentFile.Action action, IDocumentManager.DuplicateFileHandling handlingMethod) throws FileSystemException, PersistenceException, ValidationException;

  /**
   * Same as above without the ContentFile.Action.
   */
  ContentFile addAttachedLocalFileAsContentFile(Content content, File localFile, String targetCSFolder, String fileName, String linkName,IDocumentManager.DuplicateFileHandling handlingMethod) throws FileSystemException, PersistenceException, ValidationException;

  /**
   * Attaches a file already in the content system, named by csFileName, rather than a local file.
   */
  ContentFile addAttachedCSFileAsContentFile(Content content, String csFileName, String linkName, ContentFile.Action action) throws PersistenceException, ValidationException;

  ContentFile addAttachedCSFileAsContentFile(Content content, String csFileName, String linkName) throws PersistenceException, ValidationException;

  /**
   * fileSize is a long, passed with the new link name.
   */
  ContentFile updateContentFile(Content content, ContentFile contentFile, String linkName, long fileSize, ContentFile.Action action) throws PersistenceException, ValidationException;

  List<ContentFile> loadContentFiles(Id contentId) throws PersistenceException;

  /**
   * The only method here that takes the AbstractContentFile.StorageType directly.
   */
  ContentFile createContentFile(Content content, String targetFileName, String linkName, long fileSize, ContentFile.Action action, AbstractContentFile.StorageType storageType) throws PersistenceException, ValidationException;

  boolean verifyAttachedCSFile(ContentFile file);

  /**
   * Works on the servlet request and response and may throw BbSecurityException besides
   * PersistenceException.
   */
  void validateContentInCourse(HttpServletRequest request, HttpServletResponse response) throws PersistenceException, BbSecurityException;

  void saveCourseContent(Content courseDoc) throws PersistenceException, ValidationException;

}
