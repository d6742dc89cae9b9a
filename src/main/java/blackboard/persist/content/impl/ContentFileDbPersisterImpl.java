package blackboard.persist.content.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class ContentFileDbPersisterImpl extends NewBaseDbPersister<ContentFile> implements ContentFileDbPersister
{

  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // Permissions are assigned before super.init, so they are already in place when the base class
    // initializes.
    _createPermission = new PersistPermission("ContentFile", "create");
    _modifyPermission = new PersistPermission("ContentFile", "modify");
    _deletePermission = new PersistPermission("ContentFile", "delete");

    super.init(pm, appVersion);
  }

  public void persist(ContentFile target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  /**
   * checks to see if we need to place this file into the content system or not.  If so
   * it does.
   * @param target
   * @param con
   * @throws PersistenceException
   */
  private void prepareForContentSystemStorage(ContentFile target, Connection con) throws PersistenceException
  {
    // cycle guard
    if (ContextManagerFactory.getInstance().getContext().getAttribute("ContentFileDbPersister") != null)
    {
      return;
    }

    // if it was already placed in the cs for some reason, then return.
    if (target.getStorageType() == AbstractContentFile.StorageType.CS)
    {
      return;
    }

    // without a content system there is nothing to do.
    if (!ContentSystemServiceExFactory.getInstance().isFileManagerAvailableToUser())
    {
      return;
    }

    // set the storage type so if persist(target, con) is called again, the logic above
    // will cause us to return.  this must be done after the above checks.
    target.setStorageType(AbstractContentFile.StorageType.CS);


    // get the content because it contains information that will let us
    // query the file system to see if the file is REALLY present.
    Content cnt = ContentDbLoader.Default.getInstance().loadById(target.getContentId(), con);
    // The course is needed both to find the local content directory and to find the content system
    // home directory.
    Course crs = CourseDbLoader.Default.getInstance().loadById(cnt.getCourseId(), con);

    File newFileDest = null;
    try
    {
      CourseContentFileManager cMgr = (CourseContentFileManager)FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);
      File contentDir = cMgr.getRootDirectory(crs, target.getContentId());
      // The file on disk is stored under the encoded name, while the content system location below
      // uses the raw name.
      newFileDest = new File(contentDir, FileUtil.encodeFileName(target.getName()));

      // Returning here still runs the finally block, because newFileDest is already set.
      if (!newFileDest.exists())
      {
        // content is not available to us anyway.
        return;
      }

      StringBuilder location = new StringBuilder();
      location.append(ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getHomeDirectory(crs));
      location.append("/");
      location.append(target.getName());
      String xythosId = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().writeToContentSystem(location.toString(), new FileInputStream(newFileDest), false);

      // after we've uploaded this file/folder to the content system, we need
      // to update the file name to the correct xid association to the content
      // system.
      target.setName(xythosId);

      if (target.getAction() == ContentFile.Action.PACKAGE)
      {
        // need to rename the unpack directory because it has a basis on the name of the file,
        // which has been changed.
        File packageDirectory = new File(contentDir, "dir_" + newFileDest.getName());
        // The unpack directory is renamed to the returned id minus its first character. For
        // example, an id "x123" gives the directory "123".
        File targetDirectory = new File(contentDir, xythosId.substring(1));
        packageDirectory.renameTo(targetDirectory);
      }


      // After this code has been executed, we should have uploaded the asset to the content system.
      // Now we need to mark whatever we stored as "available".
      blackboard.platform.contentsystem.manager.SecurityManager pMgr = ContentSystemServiceFactory.getInstance().getSecurityManager();
      pMgr.updateAccessControl(xythosId,
              pMgr.getPrincipalIdByObject(crs), // course parent
              true,
              false,
              false,
              false);      
    }
    catch (Exception exc)
    {
      // Any failure is wrapped here. By this point the target may already have storage type CS and
      // a new name. The local copy is kept because it was not stored in the content system.
      newFileDest = null;
      throw new PersistenceException(exc);
    }
    finally
    {
      // so long as we have a destination, we need to remove the file.
      if (null != newFileDest)
      {
        // For a non-package file the whole parent directory is deleted. For a package only the
        // file itself is deleted.
        if (target.getAction() != ContentFile.Action.PACKAGE)
        {
          FileUtil.delete(newFileDest.getParentFile());
        }
        else
        {
          FileUtil.delete(newFileDest);
        }
      }
    }
  }


  public void persist(ContentFile target, Connection con) throws ValidationException, PersistenceException
  {
    // This is decided before doPersist, because doPersist gives a new file its id. After that call
    // this check would never request the join.
    boolean saveJoin = !_pm.getContainer().isValidId(target.getId());

    // perhaps we need to store the object in the content system.
    prepareForContentSystemStorage(target, con);
    super.doPersist(ContentFileDbMap.MAP, target, con);

    // Join the content file object to a content object.
    if (saveJoin)
    {
      try
      {
        SaveJoinQuery query = new SaveJoinQuery(target.getContentId(), target.getId());
        _pm.runDbQuery(query, con);
      }
      catch (Exception e)
      {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("content");
        // At this point the file row has already been written. Only the join failed.
        throw new PersistenceException(bundle.getString("content.error.save.join"), e);
      }
    }
  }


  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The permission is checked before anything is deleted.
    SecurityUtil.checkPermission(_deletePermission);

    // delete the join between content and file.
    DeleteProcedureQuery query = new DeleteProcedureQuery(ContentFileDbMap.COURSE_CONTENTS_FILES_MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  private static class SaveJoinQuery extends StoredProcedureQuery
  {
    private Id _contentId = null;
    private Id _fileId = null;

    public SaveJoinQuery(Id contentId, Id fileId)
    {
      super("course_contents_files_cr");

      _contentId = contentId;
      _fileId = fileId;

      addInputParameter("course_contents_pk1");
      addInputParameter("files_pk1");
      addOutputParameter("pk1");
    }

    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition("course_contents_pk1"), _contentId);
      Bb5Util.setId(stmt, getColumnPosition("files_pk1"), _fileId);
      // The out parameter is registered only when the procedure does not return a result set.
      if (!this.getUseResultSet())
      {
        stmt.registerOutParameter(getColumnPosition("pk1"), Types.INTEGER);
      }
    }
  }
}
