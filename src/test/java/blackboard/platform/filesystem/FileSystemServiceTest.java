/*
 * Checks where the file-system service puts the data folder of the virtual installation bb_bb60,
 * and how the course file manager derives a course's disk folder and web path from a course key
 * such as C101.
 */
package blackboard.platform.filesystem;

import static org.junit.Assert.*;

import blackboard.data.course.Course;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.filesystem.manager.CourseFileManager;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shared folder layout per virtual installation and the file managers of the
 * filesystem configuration.
 */
public class FileSystemServiceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void courseFoldersLieUnderTheInstallationsDataFolder() throws Exception
  {
    FileSystemService fs = FileSystemServiceFactory.getInstance();
    File viDir = fs.getVIDataDirectory();
    // Both sides are made absolute because the expected path is relative to the working directory.
    assertEquals(new File(new File("src/main/blackboard/content/vi"), "bb_bb60").getAbsoluteFile(),
                 viDir.getAbsoluteFile());
    CourseFileManager mgr = fs.getFileManager(Course.DATA_TYPE);
    // C101 maps to courses/C101 under the installation folder on disk, and to /courses/C101/ on
    // the web, trailing slash included.
    assertEquals(new File(new File(viDir, "courses"), "C101"), mgr.getRootDirectory("C101"));
    assertEquals("/courses/C101/", mgr.getWebRootDirectory("C101"));
  }
}
