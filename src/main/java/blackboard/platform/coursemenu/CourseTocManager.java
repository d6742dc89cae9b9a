/*
 * Declares the operations on a course's menu entries (CourseToc): listing and removing them,
 * creating each kind of entry, renaming, switching availability, moving, choosing the course entry
 * point, handling course-link entries and asking whether guests or observers can reach an entry's
 * application.
 */
package blackboard.platform.coursemenu;

import blackboard.data.ValidationException;
import blackboard.data.content.Link;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import java.util.ConcurrentModificationException;
import java.util.List;

public interface CourseTocManager
{
  /**
   * Returns the menu entries of the course given by id.
   */
  List<CourseToc> getTocs(Id courseId) throws PersistenceException;

  void removeToc(Id tocId) throws PersistenceException;

  CourseToc createContentArea(Id courseId, String name, boolean enabled) throws ValidationException, PersistenceException;

  CourseToc createBlankPage(Id courseId, String name, boolean enabled) throws ValidationException, PersistenceException;

  CourseToc createModulePage(Id courseId, String name, boolean enabled) throws ValidationException, PersistenceException;

  CourseToc createToolLink(Id courseId, String name, boolean enabled ,String toolId) throws ValidationException, PersistenceException;

  /**
   * Overload that persists an entry the caller has already filled in, instead of building one from
   * separate arguments.
   */
  CourseToc createToolLink(CourseToc toc) throws ValidationException, PersistenceException;

  /**
   * linkedToId and linkedToType name what the new course-link entry points at; modifyCourseLink
   * changes them on an existing entry given by tocId.
   */
  CourseToc createCourseLink(Id courseId, String name, boolean enabled, String linkedToId, String linkedToType) throws ValidationException, PersistenceException;

  void modifyCourseLink(String linkedToId, String linkedToType, Id tocId) throws ValidationException, PersistenceException;

  String getTocAssociatedCourseLinkLocation(CourseToc toc) throws PersistenceException;

  Link getTocAssociatedCourseLink(Id tocId) throws ValidationException, PersistenceException;

  CourseToc createExternalLink(Id courseId, String name, boolean enabled, String url) throws ValidationException, PersistenceException;

  CourseToc createSubHeader(Id courseId, String name) throws ValidationException, PersistenceException;

  CourseToc createDivider(Id courseId) throws ValidationException, PersistenceException;

  void toggleTocAvailability(CourseToc toc) throws PersistenceException, ValidationException;

  /**
   * itemId is a String here and in rename, where most other methods take an Id. The timestamp is
   * passed in alongside the new position, and ConcurrentModificationException is declared.
   */
  void repositionCourseToc(String itemId, int newPosition, long timestamp) throws ConcurrentModificationException, Exception;

  /**
   * Makes the entry given by entryPointCourseTocId the entry point of the course.
   */
  void updateCourseEntryPoint(Id courseId, Id entryPointCourseTocId) throws ValidationException, PersistenceException;

  void rename(String tocId, String name) throws ValidationException, PersistenceException;

  boolean getApplicationGuestAccessibiliyInCourse(CourseToc toc) throws PersistenceException;

  boolean getApplicationObserverAccessibiliyInCourse(CourseToc toc) throws PersistenceException;

  /**
   * Saves a course-link entry together with its Link.
   */
  void persistCourseLinkToc(CourseToc toc, Link link) throws PersistenceException, ValidationException;

}
