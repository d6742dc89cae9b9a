package blackboard.platform.filesystem;

import blackboard.persist.Id;

import java.io.File;

/**
 * This is the base FileManager interface which all filemanager implementations
 * should implement.
 *
 */
public interface FileManager
{
  /**
   * Path separator used in web paths.
   */
  public final char WEB_DELIMITER = '/';

  /**
   * Returns the fully qualified directory path that points to the
   * root directory for the type of filemanager data managed by this
   * class.
   *
   * @param idObj A valid course ID, school ID, etc.
   * @return A File object representing the directory path
   * @throws FileSystemException
   */
  public File getRootDirectory(Id idObj) throws FileSystemException;

  /**
   * Returns the fully qualified URL path that points to the root directory
   * for the type of filemanager data managed by this class.
   *
   * @param idObj A valid course ID, school ID, etc.
   * @return A String representing the path
   * @throws FileSystemException
   */
  public String getWebRootDirectory(Id idObj) throws FileSystemException;

  /**
   * Returns the fully qualified directory path that points to the
   * root directory for the type of filemanager data managed by this
   * class but does not apply access restrictions to the directory.
   * (Note this should ONLY be exposed to code doing essentially
   * integration-only activities.)
   *
   * @param idObj A valid course ID, school ID, etc.
   * @return A File object representing the directory path
   * @throws FileSystemException
   */
  public File getUnprotectedRootDirectory(Id idObj) throws FileSystemException;

  /**
   * Returns the root of the web directory site for an idObj.
   *
   * @param idObj Unique ID.
   * @return Site of web directory.
   */
  public String getUnprotectedWebRootDirectory(Id idObj) throws FileSystemException;
}
