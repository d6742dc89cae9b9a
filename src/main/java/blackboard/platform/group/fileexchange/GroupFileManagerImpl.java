package blackboard.platform.group.fileexchange;

import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.GroupDbLoader;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.security.Entitlement;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;

public class GroupFileManagerImpl
    implements GroupFileManager
{
  /**
   * Queries the database for GroupFiles for a given GroupId
   *
   * @param groupId
   *          The GroupId of the group that you want GroupFiles for
   * @return the Collection of GroupFiles that the context user can view for a given group
   */
  public Collection<GroupFile> getGroupFiles(Id groupId)
  {
    return GroupFileDAO.get().loadByGroupId(groupId);
  }

  /**
   * Accepts a file from the specified GroupId, Course, CourseMembership, and
   * File.
   *
   * @param groupId
   *          The GroupId of the group that you want to add a file to
   * @param file
   *          The file that you want to upload
   * @param fileName
   *          The filename of the file
   */
  public void addFile(Id groupId, String givenFileName, File file, String fileName)
  {
    try
    {
      Context ctx = ContextManagerFactory.getInstance().getContext();
      blackboard.platform.filesystem.manager.GroupFileManager gMgr = (blackboard.platform.filesystem.manager.GroupFileManager)FileSystemServiceFactory.getInstance().getFileManager(Group.DATA_TYPE);
      // Resolve the group directory before the insert, so a FileSystemException here leaves no row
      // behind.
      File newFileDest = gMgr.getRootDirectory(ctx.getCourseId(), groupId);

      // The row must exist first because its generated id names the storage folder.
      Id newGroupFileId = GroupFileDAO.get().addFile(groupId, ctx.getCourseMembership().getId(), givenFileName, fileName);

      // For example, an id whose external string is "_12_1" gives the folder <groupRoot>/_12_1/.
      // This is the same folder that GroupFile.getDownloadPath builds.
      newFileDest = new File(newFileDest, newGroupFileId.getExternalString() + File.separatorChar);

      String link = LocationUtil.getRelativeLink(ctx.getCourse().getCourseId(), newFileDest);

      FileInputStream in = new FileInputStream(file);
      try
      {
        ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().createFile(ctx.getCourse(), link, fileName, in, IDocumentManager.DuplicateFileHandling.Replace, newGroupFileId);
      }
      finally
      {
        in.close();
      }

      // This measures the length of the uploaded file.
      GroupFileDAO.get().updateFileSize(newGroupFileId, file.length());
    }
    catch (Exception e)
    {
      // Wrapping every failure as unchecked lets the transactional wrapper see it and roll back
      // the inserted rows.
      throw new RuntimeException(e);
    }
  }

  /**
   * Deletes a file with the specified id from the specified group.
   *
   * @param fileId
   *          The id of the file to delete
   * @param groupId
   *          The id of the group where the file should be
   * @return true if the file was found and removed from the group, false
   *         otherwise
   */
  public boolean deleteFile(Id fileId, Id groupId)
  {
    try
    {
      // Load the row before the database delete, because the stored group id and file name are
      // needed afterwards to find the file.
      GroupFile fileToBeDeleted = GroupFileDAO.get().loadById(fileId);
      if (fileToBeDeleted == null)
      { return false; }

      if (!GroupFileDAO.get().deleteFile(fileId, groupId))
      { return false; }

      Context ctx = ContextManagerFactory.getInstance().getContext();
      blackboard.platform.filesystem.manager.GroupFileManager gMgr = (blackboard.platform.filesystem.manager.GroupFileManager)FileSystemServiceFactory.getInstance().getFileManager(Group.DATA_TYPE);
      // The path uses the group from the row, not the groupId argument. The delete above already
      // required the two to match.
      File fileLocation = gMgr.getRootDirectory(ctx.getCourseId(), fileToBeDeleted.getGroupId());
      fileLocation = new File(fileLocation, fileToBeDeleted.getId().getExternalString() + File.separatorChar);
      File file = new File(fileLocation, fileToBeDeleted.getFileName());

      // When there is no plain file on disk, the content system copy is removed instead. A missing
      // resource still counts as deleted.
      if (!file.exists())
      {

        try
        {
          String child = LocationUtil.getRelativeLink(ctx.getCourse().getCourseId(), file);
          ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().removeResource(ctx.getCourse(), child);
        }
        catch (KeyNotFoundException knf)
        {
        }

        return true;
      }

      // These throws come after the rows were deleted, so under the transactional wrapper they
      // roll that delete back.
      if (!file.canWrite())
      { throw new RuntimeException("cannot delete the file"); }

      if (!file.delete())
      { throw new RuntimeException("file was not deleted"); }

      // Removing the per-file folder is best effort and its result is ignored. It only succeeds
      // once the folder is empty.
      fileLocation.delete();
      return true;
    }
    catch (FileSystemException e)
    {
      throw new RuntimeException(e);
    }
    catch (KeyNotFoundException e)
    {
      return false;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }

  }

  /**
   * Checks the context user to see if they can access the group that is being
   * queried
   *
   * @param groupId
   *          The GroupId that you want to check for access
   * @return true if they can access, false otherwise
   */
  public boolean canAccessFileExchange(Id groupId)
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    // Outside a course there is never access, not even for system admins.
    if (ctx.getCourseId() == null)
    { return false; }

    CourseMembership cm = ctx.getCourseMembership();
    // A system admin with no membership in the course is still allowed.
    if (cm == null && ctx.getUser().getSystemRole() == User.SystemRole.SYSTEM_ADMIN)
    { return true; }

    if (cm == null)
    { return false; }

    // Members whose role can view all groups may open any group of this course.
    if (cm.getRole().getEntitlements().has(new Entitlement("course.groups.VIEW")))
    { return isGroupBelongToCourse(groupId, ctx.getCourseId()); }

    // Otherwise, just check if we have the same group as we are matched to
    if (ctx.getGroupId() == null || !ctx.getGroupId().equals(groupId))
    { return false; }
    GroupMembership gm = ctx.getGroupMembership();
    return gm != null;
  }

  private boolean isGroupBelongToCourse(Id groupId, Id courseId)
  {
    try
    {
      Group group = GroupDbLoader.Default.getInstance().loadById(groupId);
      // An unknown group id counts as no access, while other persistence failures are rethrown.
      return group.getCourseId().equals(courseId);
    }
    catch (KeyNotFoundException e)
    { return false; }
    catch (PersistenceException e)
    { throw new RuntimeException(e); }
  }
}
