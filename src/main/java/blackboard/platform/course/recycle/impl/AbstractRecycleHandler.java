/*
 * Base class for the course recycle handlers. It holds the course, a display name, the log service
 * and the database persistence manager for subclasses to use. It also moves course files or
 * folders out of the course's file area into a per-course folder under the recycle directory.
 * Subclasses call recycleDir or recycleFile from their execute methods. Both helpers resolve the
 * same relative path under the course root and under the recycle folder, so the recycled layout
 * mirrors the original one.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.persist.BbPersistenceManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;

abstract class AbstractRecycleHandler
    implements
      RecycleHandler
{
  /**
   * Subdirectory of the recycle directory that holds recycled course folders.
   */
  protected static final String SOS_ID_PK2 = "1";

  /**
   * The course whose data is recycled; its Id names the handler, and its course ID string names
   * the recycle subfolder.
   */
  protected Course _course;

  // These should be available to all handlers
  protected String _name;

  protected LogService _logService;

  protected BbPersistenceManager _persistenceManager;

  public AbstractRecycleHandler(Course course)
  {
    _course = course;
    // getClass() gives the concrete subclass, so the name reads, for example, "GroupRecycleHandler
    // for course " followed by the external string of the course Id; the course and its Id must
    // not be null here.
    _name = new StringBuilder(getClass().getSimpleName()).append(" for course ")
        .append(_course.getId().getExternalString()).toString();
    _logService = LogServiceFactory.getInstance();
    _persistenceManager = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName()
  {
    return _name;
  }

  protected File getCourseDir()
      throws FileSystemException
  {
    CourseFileManager fMgr = (CourseFileManager)FileSystemServiceFactory.getInstance()
        .getFileManager(Course.DATA_TYPE);

    return fMgr.getRootDirectory(_course);
  }

  protected File getCourseRecycleDir()
      throws FileSystemException
  {
    // Yields <recycle directory>/1/<course ID>, keyed by the course's course ID string rather than
    // its Id.
    return new File(new File(FileSystemServiceFactory.getInstance().getRecycleDirectory(),
        SOS_ID_PK2), _course.getCourseId());
  }

  protected File getChild(File root, String... path)
  {
    File result = root;
    // Each path element nests one level deeper; an empty path returns root itself, so a call with
    // no elements addresses the whole root.
    for(String name : path)
    {
      result = new File(result, name);
    }

    return result;
  }

  /* Moves the course folder to the course_recycle directory */
  protected void recycleDir(String... path)
      throws FileSystemException,
        IOException
  {
    // Source and target share the same relative path; for example, recycleDir("db") moves <course
    // root>/db to <recycle directory>/1/<course ID>/db.
    File dir = getChild(getCourseDir(), path);
    File tgt = getChild(getCourseRecycleDir(), path);

    // A check to see if the data are stored in the disk or share
    if(dir.exists())
    {
      FileUtil.moveDirectory(dir, tgt);
    }
    else if(ContextManagerFactory.getInstance().getContext().hasCourseContext())
    {
      // When the folder is not on local disk, the move goes through the content system using the
      // course from the current context rather than _course, and any failure there becomes a
      // FileSystemException. With no local folder and no course context, nothing is moved and no
      // error is raised.
      Course crs = ContextManagerFactory.getInstance().getContext().getCourse();
      String loc = LocationUtil.getRelativeLink(crs.getCourseId(), dir);

      try
      {
        ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().moveResources(crs,
            loc, tgt);
      }
      catch(Exception exc)
      {
        throw new FileSystemException("Could not recycle private area", exc);
      }
    }
  }

  /* Moves a course file to the course_recycle directory */
  protected void recycleFile(String... path)
      throws FileSystemException,
        IOException
  {
    // Same lookup and fallback as recycleDir, but for a single file moved with FileUtil.moveFile.
    File file = getChild(getCourseDir(), path);
    File tgt = getChild(getCourseRecycleDir(), path);

    // A check to see if the data are stored in the disk or share
    if(file.exists())
    {
      FileUtil.moveFile(file, tgt);
    }
    else if(ContextManagerFactory.getInstance().getContext().hasCourseContext())
    {
      Course crs = ContextManagerFactory.getInstance().getContext().getCourse();
      String loc = LocationUtil.getRelativeLink(crs.getCourseId(), file);

      try
      {
        ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().moveResources(crs,
            loc, tgt);
      }
      catch(Exception exc)
      {
        throw new FileSystemException("Could not recycle private area", exc);
      }
    }
  }

}
