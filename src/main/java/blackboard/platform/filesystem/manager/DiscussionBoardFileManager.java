/*
 * Builds a message folder's path and web path by appending db and the message id to the course's
 * folder from the course file manager.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;

import java.io.File;

/**
 * DiscussionBoardFileManager knows the folders of discussion board messages: &lt;course folder&gt;/db/&lt;id&gt;.
 */
public class DiscussionBoardFileManager extends AbstractFileManager
{
  private static final String FOLDER = "db";

  public File getRootDirectory(Id courseId, Id id) throws FileSystemException
  {
    // The course folder comes first, then db, then the external form of id; e.g. course folder C
    // and id X give C/db/X.
    return new File(new File(getCourseFileManager().getRootDirectory(courseId), FOLDER), id.toExternalString());
  }

  public String getWebRootDirectory(Id courseId, Id id) throws FileSystemException
  {
    // The result is the course web path followed by db/<external id>/, ending in the delimiter.
    return getCourseFileManager().getWebRootDirectory(courseId) + FOLDER + WEB_DELIMITER
           + id.toExternalString() + WEB_DELIMITER;
  }
}
