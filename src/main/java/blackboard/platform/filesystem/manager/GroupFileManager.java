/*
 * Builds the folder and web path of a course group as groups/<group id> under the course's root,
 * taken from the course file manager.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;

import java.io.File;

/**
 * GroupFileManager knows the folders of course groups: &lt;course folder&gt;/groups/&lt;id&gt;.
 */
public class GroupFileManager extends AbstractFileManager
{
  private static final String FOLDER = "groups";

  public File getRootDirectory(Id courseId, Id id) throws FileSystemException
  {
    return new File(new File(getCourseFileManager().getRootDirectory(courseId), FOLDER), id.toExternalString());
  }

  public String getWebRootDirectory(Id courseId, Id id) throws FileSystemException
  {
    // The course web root is joined directly to the folder name, so it must end in WEB_DELIMITER;
    // the result also ends with one.
    return getCourseFileManager().getWebRootDirectory(courseId) + FOLDER + WEB_DELIMITER
           + id.toExternalString() + WEB_DELIMITER;
  }
}
