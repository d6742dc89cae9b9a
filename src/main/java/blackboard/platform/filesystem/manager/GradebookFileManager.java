/*
 * Finds where an attempt's files live, both as a File under the course's root directory and as a
 * web path under the course's web root. Each public overload gets the course root from the course
 * file manager (by course id, Course or folder name) and turns the attempt id into its external
 * string. It then hands off to attemptDir or webAttemptDir, which append attempt/<attempt
 * id>/<folder of the file type>. Overloads taking AttemptFile.FileType convert it through
 * toFolderType first.
 */
package blackboard.platform.filesystem.manager;

import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.Id;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.gradebook2.AttemptFileType;

import java.io.File;

/**
 * GradebookFileManager knows the folders of attempt files:
 * &lt;course folder&gt;/attempt/&lt;attempt id&gt;/&lt;s|c|n&gt; by the kind of file.
 */
public class GradebookFileManager extends AbstractFileManager
{
  /**
   * Fixed first segment under the course root, shared by the file and web paths.
   */
  private static final String ATTEMPT = "attempt";

  public File getAttemptDirectory(Id courseId, Id attemptId, AttemptFile.FileType fileType)
    throws FileSystemException
  {
    return getAttemptDirectory(courseId, attemptId, toFolderType(fileType));
  }

  public File getAttemptDirectory(Id courseId, Id attemptId, AttemptFileType fileType)
    throws FileSystemException
  {
    return attemptDir(getCourseFileManager().getRootDirectory(courseId), attemptId.toExternalString(), fileType);
  }

  public File getAttemptDirectory(Course course, Id attemptId, AttemptFile.FileType fileType)
    throws FileSystemException
  {
    return attemptDir(getCourseFileManager().getRootDirectory(course), attemptId.toExternalString(),
                      toFolderType(fileType));
  }

  /**
   * @param fileUri the course id (the course's folder name)
   */
  public File getAttemptDirectory(String fileUri, Id attemptId, AttemptFile.FileType fileType)
    throws FileSystemException
  {
    return attemptDir(getCourseFileManager().getRootDirectory(fileUri), attemptId.toExternalString(),
                      toFolderType(fileType));
  }

  public String getWebAttemptDirectory(Id courseId, Id attemptId, AttemptFile.FileType fileType)
    throws FileSystemException
  {
    return webAttemptDir(getCourseFileManager().getWebRootDirectory(courseId), attemptId.toExternalString(),
                         fileType);
  }

  /**
   * Unlike the other overloads, this takes the attempt id already as a string and declares no
   * FileSystemException.
   */
  public String getWebAttemptDirectory(String fileUri, String attemptId, AttemptFile.FileType fileType)
  {
    return webAttemptDir(getCourseFileManager().getWebRootDirectory(fileUri), attemptId, fileType);
  }

  private File attemptDir(File courseDir, String attemptId, AttemptFileType fileType)
  {
    // For course folder /c, attempt id _12_1 and folder name s, this gives /c/attempt/_12_1/s.
    return new File(new File(new File(courseDir, ATTEMPT), attemptId), fileType.getFolderName());
  }

  private String webAttemptDir(String courseWebDir, String attemptId, AttemptFile.FileType fileType)
  {
    // The course web root is joined straight to the attempt segment, so it must already end in
    // WEB_DELIMITER for a well-formed path; the result also ends with one.
    return courseWebDir + ATTEMPT + WEB_DELIMITER + attemptId + WEB_DELIMITER
           + toFolderType(fileType).getFolderName() + WEB_DELIMITER;
  }

  private static AttemptFileType toFolderType(AttemptFile.FileType fileType)
  {
    // Looks up the AttemptFileType whose name matches the file type's external string, so both
    // types must use the same names.
    return AttemptFileType.valueOf(fileType.toExternalString());
  }
}
