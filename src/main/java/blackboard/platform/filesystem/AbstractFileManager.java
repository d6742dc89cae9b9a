package blackboard.platform.filesystem;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.io.File;

/**
 * This is the base FileManager class from which all other FileManagers should
 * extend.  Not all methods are required to be implemented within a particular
 * filemanager class.  For instance, a session data manager may only use the
 * method getWebRootDirectory(Id).  However, a course data filemanager may use
 * all of these methods.
 *
 */
public abstract class AbstractFileManager implements FileManager
{

  /**
   * Returns the fully qualified directory path that points to the
   * root directory for the type of filemanager data managed by this
   * class.
   *
   * @param idObj A valid course ID, school ID, etc.
   * @return A File object representing the directory path
   */
  public File getRootDirectory(Id idObj) throws FileSystemException
  {
    //TODO: There's no need for a default implementation.
    //      Just declare this as an abstract method.
    throw new IllegalAccessError();
  }

  /**
   * Returns the fully qualified URL path that points to the root directory
   * for the type of filemanager data managed by this class.
   *
   * @param idObj A valid course ID, school ID, etc.
   * @return A String representing the path
   */
  public String getWebRootDirectory(Id idObj) throws FileSystemException
  {
    //TODO: There's no need for a default implementation.
    //      Just declare this as an abstract method.
    throw new IllegalAccessError();
  }

  /**
   * Returns the fully qualified directory path that points to the
   * root directory for the type of filemanager data managed by this
   * class but does not apply access restrictions to the directory.
   * (Note this should ONLY be exposed to code doing essentially
   * integration-only activities.)
   *
   * @param idObj A valid course ID, school ID, etc.
   * @return A File object representing the directory path
   */
  public File getUnprotectedRootDirectory(Id idObj)
  {
    //TODO: There's no need for a default implementation.
    //      Just declare this as an abstract method.
    throw new IllegalAccessError();
  }

  /**
   * Returns the fully qualified URL path that points to the
   * root directory for the type of filemanager data managed by this
   * class but does not apply access restrictions to the directory.
   * (Note this should ONLY be exposed to code doing essentially
   * integration-only activities.)
   *
   * @param idObj A valid course ID, school ID, etc.
   * @return A String representing the path
   */
  public String getUnprotectedWebRootDirectory(Id idObj)
  {
    //TODO: There's no need for a default implementation.
    //      Just declare this as an abstract method.
    throw new IllegalAccessError();
  }

  /**
   * Retrieves a Course object from an ID, using the current context's course
   * when it matches.
   * @param idObj Id of the course
   * @return Course object
   * @throws Exception If unable to retrieve a valid Course object.
   */
  protected Course getCourseObject(Id idObj) throws Exception
  {
    // The context course is returned when its id matches, which skips a database load; any other
    // id goes to the loader. A context with no course id also goes to the loader.
    Context ctx = ContextManagerFactory.getInstance().getContext();
    if (ctx.getCourseId() != null && ctx.getCourseId().equals(idObj))
      return ctx.getCourse();

    // Reached only when the id differs from the context course, so every call for a foreign course
    // costs a fresh load.
    return CourseDbLoader.Default.getInstance().loadById(idObj);
  }

  /**
   * Retrieves a message from the platform bundle file.
   *
   * @param key Bundle key corresponding to a message.
   * @return String value from a given resource bundle key.
   */
  protected String buildMessage(String key)
  {
    // Every message is looked up in the "platform" bundle, so keys used by subclasses must exist
    // there.
    String msg = BundleManagerFactory.getInstance().getBundle("platform").getString(key);
    return msg;
  }

  /**
   * Retrieves an instance of the CourseFileManager.
   * 
   * @return Course file manager instance.
   */
  protected CourseFileManager getCourseFileManager()
  {
  	// The cast holds only while the service maps Course.DATA_TYPE to a CourseFileManager; any
  	// other registered class fails here with ClassCastException.
  	return (CourseFileManager)FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
  }
}
