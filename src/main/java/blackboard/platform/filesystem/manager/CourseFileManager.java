package blackboard.platform.filesystem.manager;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;

/**
 * CourseFileManager knows the folders of a course: &lt;vi data&gt;/courses/&lt;course id&gt;, its
 * messaging folder, and its recycle folder under the VI's recycle bin. Web paths are relative to
 * the VI data directory and end in '/'.
 */
public class CourseFileManager extends AbstractFileManager
{
  private static final String COURSES = "courses";
  private static final String MESSAGING = "messaging";

  /**
   * @return the folder that holds every course folder
   */
  public File getRootDirectory() throws FileSystemException
  {
    return new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), COURSES);
  }

  public String getWebRootDirectory()
  {
    return WEB_DELIMITER + COURSES + WEB_DELIMITER;
  }

  @Override
  public File getRootDirectory(Id courseId) throws FileSystemException
  {
    return getRootDirectory(loadCourse(courseId));
  }

  public File getRootDirectory(Course course) throws FileSystemException
  {
    // The folder is named after the course's text id, not its persistence Id.
    return getRootDirectory(course.getCourseId());
  }

  /**
   * @param courseId the course id (the course's text key, which is also its folder name)
   */
  public File getRootDirectory(String courseId) throws FileSystemException
  {
    return new File(getRootDirectory(), courseId);
  }

  @Override
  public String getWebRootDirectory(Id courseId) throws FileSystemException
  {
    return getWebRootDirectory(loadCourse(courseId));
  }

  public String getWebRootDirectory(Course course)
  {
    return getWebRootDirectory(course.getCourseId());
  }

  public String getWebRootDirectory(String courseId)
  {
    // With "/" as the delimiter, "abc" gives "/courses/abc/".
    return getWebRootDirectory() + courseId + WEB_DELIMITER;
  }

  /**
   * @return the course's folder in the VI's recycle bin
   */
  public File getRecycleDirectory(Id courseId) throws FileSystemException
  {
    // The recycle folder sits directly in the VI recycle bin, not under "courses".
    return new File(FileSystemServiceFactory.getInstance().getRecycleDirectory(),
                    loadCourse(courseId).getCourseId());
  }

  public File getMessagingDirectory(String courseId) throws FileSystemException
  {
    return new File(getRootDirectory(courseId), MESSAGING);
  }

  public File getMessagingDirectory(Id courseId) throws FileSystemException
  {
    return getMessagingDirectory(loadCourse(courseId).getCourseId());
  }

  public String getWebMessagingDirectory(Id courseId) throws FileSystemException
  {
    // This is built on the course's web root, so it shares that root's course lookup and its
    // errors.
    return getWebRootDirectory(courseId) + MESSAGING + WEB_DELIMITER;
  }

  private Course loadCourse(Id courseId) throws FileSystemException
  {
    try
    {
      return getCourseObject(courseId);
    }
    catch (Exception e)
    {
      // Any failure to get the course, a missing course included, becomes a FileSystemException
      // with one message key.
      throw new FileSystemException(buildMessage("filesys.err.dir.course"), e);
    }
  }
}
