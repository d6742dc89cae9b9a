package blackboard.platform.blog.impl;

import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.impl.AvailableGroupToolDAO;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntriesUserStatus;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryComment;
import blackboard.platform.blog.BlogEntryFile;
import blackboard.platform.blog.BlogManager;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.BlogFileManager;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The implementation of the BlogManager.
 *
 */
public class BlogManagerImpl implements BlogManager
{

  public BlogManagerImpl()
  {
    // do nothing
  }

  @Override
  public int getPostedEntries(Id blogId)
  {
    return BlogDAO.get().getPostedEntries(blogId);
  }

  @Override
  public int getPrivatePostedEntries(Id blogId, Id userId)
  {
    return BlogDAO.get().getPrivatePostedEntries(blogId, userId);
  }

  /**
   * Adds a blog entry. If an existing entry is being updated, then set the edit flag to true,
   * otherwise set that flag to false.
   *
   * @param posterId The course_users_pk1 of the user who posted the entry.
   * @param blogEntry The thing getting stored.
   * @param editPostedEntry If true, then the person is somehow editing an existing post.
   * @param statuses can be null 
   */
  @Override
  public void persistBlogEntry(Id posterId, BlogEntry blogEntry, boolean editPostedEntry, BlogEntriesUserStatus statuses)
  {
    // New entries get both timestamps set. Edits of an existing post refresh only the one
    // timestamp.
    if (!editPostedEntry)
    {
      BlogEntryDAO.get().persistAndUpdateTimeStamps(blogEntry);
    }
    else
    {
      BlogEntryDAO.get().persistAndUpdateTimeStamp(blogEntry);
    }

    // If this is posted then mark it as read for the poster.
    if (blogEntry.getStatus() == BlogEntry.BlogEntryStatus.POSTED)
    {
      if (statuses != null) 
      {
        // mark this as read
        statuses.markEntryAsRead(blogEntry.getId(), blogEntry.getUpdateDate());
      }
      else 
      {
        BlogEntryUserStatusDAO.get().updateLastEntrySeenDate(posterId, blogEntry.getId(), blogEntry.getUpdateDate());
      }
    }

    // Update content collection.
    ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().registerEmbeddedResourceLink(
      ContextManagerFactory.getInstance().getContext().getCourseId(), blogEntry.getId(), blogEntry.getDescription());
  }

  @Override
  public void deleteAllBlogsByGroupId(Course course, Id groupId)
  {
    for (Blog blog : BlogDAO.get().loadByGroupId(groupId))
    {
      deleteBlog(course, blog.getId());
    }
  }

  @Override
  public void saveBlog(Blog blog)
  {
    BlogDAO.get().persist(blog);
    // Only group blogs have an available group tool to keep in step with the blog's availability.
    if (Id.isValid(blog.getGroupId()))
    { // might need to create the available group tool
      setGroupAvailability(blog.getGroupId(), blog.getIsAvailable(), blog.getIsJournal());
    }
  }

  @Override
  public void updateAvailability(Blog blog)
  {
    // Group blog availability is tracked only through the available group tool. The blog row's
    // availability is updated only for non-group blogs.
    if (Id.isValid(blog.getGroupId()))
    { // might need to delete the available group tool
      setGroupAvailability(blog.getGroupId(), blog.getIsAvailable(), blog.getIsJournal());
    }
    else
    {
      BlogDAO.get().availabilityUpdate(blog);
    }
  }

  @Override
  public void deleteBlog(Course course, Id blogId)
  {
    // The steps run in this order: group tool, files directory, entries, grade handle. The blog
    // row is deleted last and only if all of these succeed. A missing blog returns silently
    // without deleting anything.
    try
    {
      // Load the blog.
      Blog blog = BlogDAO.get().loadById(blogId);

      // Sanity check.
      if (!blog.getCourseId().equals(course.getId()))
      {
        // This guards against deleting a blog from another course when the caller passes a
        // mismatched course and ID.
        throw new IllegalArgumentException("Cannot delete blog: mismatch in course and blog IDs [" +
          course.getId().toExternalString() + ", " + blog.getCourseId() + "]");
      }

      if (Id.isValid(blog.getGroupId()))
      { // the blog belongs to a group, might need to disable the group tool
        setGroupAvailability(blog.getGroupId(), false, blog.getIsJournal());
      }

      // Get the file manager for blogs.
      BlogFileManager bMgr = (BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);

      // Ask filesystem for the disposal location.
      File blogDir = bMgr.getRootDirectory(course.getId(), blogId);

      // Recycle the blog files.
      FileUtil.recycle(blogDir);

      // Deletion cascading still needs to handle accompanying BlogEntries
      for (BlogEntry be : BlogEntryDAO.get().loadAllByBlogId(blogId))
      {
        deleteBlogEntry(course, be);
      }

      // The grade column outlives the blog. Its ownership moves to the grade center instead of
      // being deleted with the blog.
      if (StringUtil.notEmpty(blog.getGradeHandle()))
      { // Transfer ownership to grade center
        GradebookManagerFactory.getInstance().transferOwnershipToGradeCenter(blog.getCourseId(), blog.getGradeHandle());
      }
    }
    catch (KeyNotFoundException ex)
    {
      // do nothing
      return;
    }
    catch (RuntimeException ex1)
    {
      // Rethrow
      throw ex1;
    }
    catch (Exception ex2)
    {
      // Rethrow as a runtime exception.
      throw new RuntimeException(ex2);
    }

    BlogDAO.get().deleteById(blogId);
  }

  @Override
  public void deleteBlogEntry(Course course, Id blogEntryId)
  {
    try
    {
      // Load the entry
      BlogEntry post = BlogEntryDAO.get().loadById(blogEntryId);

      // Delete the blog entry
      deleteBlogEntry(course, post);

    }
    catch (Exception ex)
    {
      // Rethrow as a runtime exception.
      throw new RuntimeException(ex);
    }
  }

  @Override
  public void deleteBlogEntry(Course course, BlogEntry post)
  {
    // Files are removed before the entry row is deleted. A file failure aborts the deletion,
    // leaving the entry in place.
    try
    {
      // Remove files as a needed.
      removeAllBlogEntryFiles(course, post);

      // Get the file manager for blogs.
      BlogFileManager bMgr = (BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);

      // Ask filesystem for the disposal location.
      File blogEntryDir = bMgr.getBlogEntryDirectory(course.getId(), post);

      // Recycle the blog files.
      FileUtil.recycle(blogEntryDir);
    }
    catch (Exception ex)
    {
      // Rethrow as a runtime exception.
      throw new RuntimeException(ex);
    }

    // Update the timestamp on the blog if a posting changed.
    if (post.getStatus().equals(BlogEntry.BlogEntryStatus.POSTED))
    {
      BlogDAO.get().updateLastEntryTimeUpdate(post.getBlogId());    
    }

    // Delete the blog entry
    BlogEntryDAO.get().deleteById(post.getId());
  }

  /**
   * Cascade delete all of an user's entries.
   *
   * @param courseUserId The course_users_pk1 of the person in question.
   */
  @Override
  public void deleteIndividualBlogEntries(Id courseUserId)
  {
    try
    {
      // Get the user.
      CourseMembership courseMem = CourseMembershipDbLoader.Default.getInstance().loadById(courseUserId);

      // Get the course context.
      Course course = CourseDbLoader.Default.getInstance().loadById(courseMem.getCourseId());

      // Iterate over the individual entries and delete each one.
      for (BlogEntry entry : BlogEntryDAO.get().loadIndividualEntriesByUserId(courseUserId))
      {
        deleteBlogEntry(course, entry);
      }
    }
    catch (PersistenceException ex)
    {
      // The error is logged before rethrowing so the cause is recorded even if a caller discards
      // it.
      LogServiceFactory.getInstance().logError("Could not delete individual blog entries", ex);
      throw new PersistenceRuntimeException(ex);
    }
  }

  @Override
  public Blog getBlog(Id blogId)
  {
    try
    {
      return BlogDAO.get().loadById(blogId);
    }
    catch (KeyNotFoundException ex)
    {
      // A missing blog is reported as null rather than an exception.
      return null;
    }
  }

  private String getBlogRoot(File blogDir, Course c) throws Exception
  {
    // Get the course root.
    File crsRoot = FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE).getRootDirectory(c.getId());
    String crsRootStr = crsRoot.getAbsolutePath();
    String blogRootStr = blogDir.getAbsolutePath();
    // Strips the course root prefix from the blog directory's absolute path and turns backslashes
    // into forward slashes, giving a course-relative path. For example, a course root of "C:\crs"
    // and a blog directory of "C:\crs\blogs\e1" give "/blogs/e1". If the blog directory does not
    // lie under the course root, the full absolute path comes back with only its slashes changed.
    return StringUtil.replace(StringUtil.replace(blogRootStr, crsRootStr, ""), "\\", "/");
  }

  @Override
  public void addBlogEntryFile(BlogEntry blogEntry, File file, String fileName, String linkName)
  {
    try
    {
      Course crs = ContextManagerFactory.getInstance().getContext().getCourse();

      // Get the file manager for blogs.
      BlogFileManager bMgr = (BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);

      // Ask filesystem for the storage location.
      File parentDir = bMgr.getBlogEntryDirectory(crs.getId(), blogEntry);

      // The Replace handling means uploading a file with a name already in this entry's directory
      // overwrites the stored document. A new BlogEntryFile record is still persisted.
      FileInputStream in = new FileInputStream(file);
      try
      {
        ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().createFile(crs,
          getBlogRoot(parentDir, crs), fileName, in,
          IDocumentManager.DuplicateFileHandling.Replace, blogEntry.getId());
      }
      finally
      {
        in.close();
      }

      BlogEntryFile bef = new BlogEntryFile();
      bef.setBlogEntryId(blogEntry.getId());
      bef.setLinkName(linkName);
      bef.setName(fileName);

      bef.setSize(file.length());
      BlogEntryFileDAO.get().persist(bef);
    }
    catch (FileSystemException ex)
    {
      // Rethrow - but as a runtime exception.
      throw new RuntimeException(ex);
    }
    catch (FileNotFoundException fnfe)
    {
      // A missing source file is ignored.
    }
    catch (Exception generalException)
    {
      throw new java.lang.RuntimeException(generalException);
    }
  }

  @Override
  public void removeBlogEntryFileById(BlogEntry blogEntry, Id removeBlogEntryFileId)
  {
    try
    {
      BlogEntryFile beFile = BlogEntryFileDAO.get().loadById(removeBlogEntryFileId);

      File fileToDelete = getBlogEntryFile(blogEntry, beFile);
      // A file on disk is deleted directly. Otherwise the file's resource in the entry directory
      // is removed through the private document manager. In both cases the database record is deleted
      // afterwards, outside the try block.
      if (fileToDelete.exists())
      {
        fileToDelete.delete();
      }
      else {
        // This removes only this file's resource under the blog entry's directory path.
        _removeBlogEntryFileById(blogEntry, removeBlogEntryFileId);
      }
    }
    catch (FileSystemException fe)
    {
      // Rethrow - but as runtime exception.
      throw new RuntimeException(fe);
    }
    catch (KeyNotFoundException knfe)
    {
      // Rethrow - but as runtime exception.
      throw new RuntimeException(knfe);
    }
    catch (Exception generalException)
    {
      throw new java.lang.RuntimeException(generalException);
    }

    // delete the corresponding record.
    BlogEntryFileDAO.get().deleteById(removeBlogEntryFileId);
  }
  
  public void _removeBlogEntryFileById(BlogEntry blogEntry, Id removeBlogEntryFileId) throws Exception
  {
    Course crs = ContextManagerFactory.getInstance().getContext().getCourse();

    // Get the file manager for blogs.
    BlogFileManager bMgr = (BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);

    // Ask filesystem for the storage location.
    File blogEntryDir = bMgr.getBlogEntryDirectory(crs.getId(), blogEntry);
    BlogEntryFile beFile = BlogEntryFileDAO.get().loadById(removeBlogEntryFileId);
    // Get the blog entry file path for removeResource.
    ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().removeResource(crs,
      getBlogRoot(blogEntryDir, crs) + "/" + beFile.getName());
  }

  @Override
  public void updateBlogEntryFile(BlogEntry blogEntry, File file, String fileName, String linkName, BlogEntryFile existingFile)
  {
    // A null file means no replacement was supplied. The existing attachment is kept and nothing
    // is added.
    if (file == null)
    {
      return;
    }

    // Remove the existing file corresponding to the bef.
    List<BlogEntryFile> entryFiles = getBlogEntryFiles(blogEntry);
    for (BlogEntryFile eFile : entryFiles)
    {
      // Every stored file whose name matches the existing file's name is removed, so duplicates
      // with the same name all go. This assumes existingFile is non-null whenever file is
      // non-null.
      if (existingFile.getName().equals(eFile.getName()))
      {
        removeBlogEntryFileById(blogEntry, eFile.getId());
      }
    }

    // Add the new file
    addBlogEntryFile(blogEntry, file, fileName, linkName);

  }

  @Override
  public List<BlogEntryFile> getBlogEntryFiles(BlogEntry blogEntry)
  {
    List<BlogEntryFile> entryFiles = new ArrayList<BlogEntryFile>();
    // An entry that has not been persisted has no PkId and so no file records. An empty list is
    // returned without querying.
    if (blogEntry.getId() instanceof PkId)
    {
      entryFiles = BlogEntryFileDAO.get().loadByBlogEntryId(blogEntry.getId());
    }

    return entryFiles;
  }

  private void removeAllBlogEntryFiles(Course crs, BlogEntry blogEntry) throws FileSystemException
  {
    for (BlogEntryFile beFile : BlogEntryFileDAO.get().loadByBlogEntryId(blogEntry.getId()))
    {
      
      File fileToDelete = getBlogEntryFile(crs.getId(), blogEntry, beFile);
      // Delete from disk if present, otherwise remove the entry directory resource, since every
      // file of the entry goes. Any removal failure is wrapped as a
      // FileSystemException, which stops the loop before this record is deleted.
      if (fileToDelete.exists())
      {
        fileToDelete.delete();
      }
      else {
        // Get the file manager for blogs.
        BlogFileManager bMgr = (BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);

        // Ask filesystem for the storage location.
        File blogEntryDir = bMgr.getBlogEntryDirectory(crs.getId(), blogEntry);

        // Remove the file
        try {
          ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().removeResource(crs, 
            getBlogRoot(blogEntryDir, crs));
        } catch (Exception exc) {
          throw new blackboard.platform.filesystem.FileSystemException("Document removal failure", exc);
        }
      }

      // delete the corresponding record.
      BlogEntryFileDAO.get().deleteById(beFile.getId());
    }
  }

  public File getBlogEntryFile(BlogEntry blogEntry, BlogEntryFile bef) throws FileSystemException
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    return getBlogEntryFile(ctx.getCourseId(), blogEntry, bef);
  }

  private File getBlogEntryFile(Id courseId, BlogEntry blogEntry, BlogEntryFile bef) throws FileSystemException
  {
    // Get the file manager for blogs.
    BlogFileManager bMgr = (BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);

    // Ask filesystem for the storage location.
    File blogEntryDir = bMgr.getBlogEntryDirectory(courseId, blogEntry);
    String name = bef.getName();

    // Determine if the file name has been encoded by checking for its existence.
    File file = new File(blogEntryDir, FileUtil.encodeFileName(name));
    // Files are looked up under their encoded name first. The raw name is used only when the
    // encoded file is missing and the raw one exists. If neither exists, the encoded-name File is
    // returned, so callers must check exists() themselves.
    if (!file.exists())
    {
      File f = new File(blogEntryDir, name);
      if (f.exists())
      {
        file = f;
      }
    }

    return file;
  }

  /**
   * Add a comment to a blog entry.
   * @param comment an object describing the comment
   * @param statuses can be null 
   */
  @Override
  public void addComment(BlogEntryComment comment, BlogEntriesUserStatus statuses)
  {
    BlogEntryCommentDAO.get().persistAndUpdateTimeStamp(comment);
    if (statuses != null) {
      statuses.markCommentsAsRead(comment.getBlogEntryId(), comment.getCreationDate());
    }
  }

  /**
   * Delete a comment with this ID. Assumes the caller has checked.
   * @param commentId The BlogEntryComment ID.
   */
  @Override
  public void deleteComment(Id commentId)
  {
    BlogEntryCommentDAO.get().deleteAndUpdateTimeStamp(commentId);
  }

  /**
   * Delete a comment with this ID from the given blog entry.
   * @param blogEntryId The BlogEntry ID.
   * @param commentId The BlogEntryComment ID.
   */
  @Override
  public void safeDeleteComment(Id blogEntryId, Id commentId)
  {
    BlogEntryCommentDAO.get().safeDeleteAndUpdateTimeStamp(blogEntryId, commentId);
  }

  /**
   * Creates or removes the available group tool for a group blog or journal.
   *
   * @param groupId the group
   * @param available whether the tool should be available
   * @param isJournal true for the journal tool, false for the blogs tool
   */
  public void setGroupAvailability(Id groupId, boolean available, boolean isJournal)
  {
    AvailableGroupToolDAO toolDAO = AvailableGroupToolDAO.get();
    // At most one tool exists per group and application. It is created only when missing, so
    // repeated calls are idempotent.
    if (available)
    { // group blogs and journal only need one AGT, create it if it doesn't exist
      AvailableGroupTool agt = toolDAO.loadByGroupIdAndApplication(groupId, isJournal ? "journal" : "blogs");
      if (null == agt)
      {
        agt = new AvailableGroupTool();
        agt.setApplicationHandle(isJournal ? "journal" : "blogs");
        agt.setGroupId(groupId);
        toolDAO.persist(agt);
      }
    }
    else
    { // remove the AGT
      // Deleting when no tool exists is expected to be harmless, since disabling may be called
      // repeatedly.
      toolDAO.deleteByGroupIdAndApplication(groupId, isJournal ? "journal" : "blogs");
    }

  }

  /**
   * Creates an empty blog for every group in the course that has the blogs or journal
   * tool enabled but no blog yet. Uses this query:
   * <pre>
   * SELECT g.pk1, ga.application from groups g join group_application ga on ga.groups_pk1 = g.pk1
   *        where g.crsmain_pk1 = ? and g.set_ind='N' and
   *            ( ga.application = 'blogs' or ga.application = 'journal' ) 
   *        and g.pk1 not in ( select groups_pk1 from blogs where crsmain_pk1 = ? and groups_pk1 is not null )
   * </pre>
   *
   * @param courseId the course to check for (bad data)
   */
  @Override
  public void addEmptyGroupBlog(Id courseId)
  {
    // Sets are excluded (set_ind='N'), and so are groups that already have any blog. A group with
    // both tools enabled may yield two rows, but once the first blog is persisted the other is not
    // skipped because the query result is already fetched.
    JdbcQueryHelper allGroupsWithoutBlogs = new JdbcQueryHelper("SELECT g.pk1, ga.application from groups g join group_application ga on ga.groups_pk1 = g.pk1 "
      + "where g.crsmain_pk1 = ? and g.set_ind='N' and ( ga.application = 'blogs' or ga.application = 'journal' )"
      + " and g.pk1 not in ( select groups_pk1 from blogs where crsmain_pk1 = ? and groups_pk1 is not null )");
    try
    {
      // The course ID binds both the outer filter and the subquery.
      allGroupsWithoutBlogs.setId(1, courseId);
      allGroupsWithoutBlogs.setId(2, courseId);
      allGroupsWithoutBlogs.executeQuery();
      while (allGroupsWithoutBlogs.next())
      {
        Id groupId = allGroupsWithoutBlogs.getId(1, Group.DATA_TYPE);
        boolean isJournal = "journal".equals(allGroupsWithoutBlogs.getString(2));
        try
        {
          Group group = GroupDAO.get().loadById(groupId);
          Blog newEmptyBlog = Blog.newGroupBlog(group, isJournal);
          BlogDAO.get().persist(newEmptyBlog);
        }
        catch (KeyNotFoundException knfe)
        {
          // the group doesn't exist (anymore here) - just move on
          continue;
        }
      }
    }
    finally
    {
      // The query helper is closed even if persisting a blog throws.
      allGroupsWithoutBlogs.close();
    }
  }
}
