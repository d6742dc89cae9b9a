/*
 * Declares the blog and journal operations: entry counts, saving and deleting blogs, entries and
 * comments, entry file attachments, and blog availability for groups. None of the methods declares
 * a checked exception except getBlogEntryFile, which can throw FileSystemException.
 */
package blackboard.platform.blog;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.filesystem.FileSystemException;
import java.io.File;
import java.util.List;

/**
 * The blog and journal service; BlogManagerImpl implements it.
 */
public interface BlogManager
{
  public int getPostedEntries(Id blogId);
  public int getPrivatePostedEntries(Id blogId, Id userId);
  public void persistBlogEntry(Id posterId, BlogEntry blogEntry, boolean editPostedEntry, BlogEntriesUserStatus statuses);
  public void deleteAllBlogsByGroupId(Course course, Id groupId);
  public void saveBlog(Blog blog);
  public void updateAvailability(Blog blog);
  public void deleteBlog(Course course, Id blogId);
  /**
   * The two deleteBlogEntry overloads take the entry either by its id or as the BlogEntry itself,
   * and both take the course.
   */
  public void deleteBlogEntry(Course course, Id blogEntryId);
  public void deleteBlogEntry(Course course, BlogEntry post);
  public void deleteIndividualBlogEntries(Id courseUserId);
  public Blog getBlog(Id blogId);
  public void addBlogEntryFile(BlogEntry blogEntry, File file, String fileName, String linkName);
  public void removeBlogEntryFileById(BlogEntry blogEntry, Id removeBlogEntryFileId);
  public void updateBlogEntryFile(BlogEntry blogEntry, File file, String fileName, String linkName, BlogEntryFile existingFile);
  public List<BlogEntryFile> getBlogEntryFiles(BlogEntry blogEntry);
  public File getBlogEntryFile(BlogEntry blogEntry, BlogEntryFile bef) throws FileSystemException;
  public void addComment(BlogEntryComment comment, BlogEntriesUserStatus statuses);
  /**
   * There are two ways to delete a comment, and safeDeleteComment also takes the id of the entry
   * the comment belongs to.
   */
  public void deleteComment(Id commentId);
  public void safeDeleteComment(Id blogEntryId, Id commentId);
  public void setGroupAvailability(Id groupId, boolean available, boolean isJournal);
  public void addEmptyGroupBlog(Id courseId);
}
