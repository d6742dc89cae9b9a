/*
 * Zips a temporary folder, checks its entry list, and unzips it with UTF-8 names. It then adds a
 * folder holding a file of the same name, zips into the same zip file again, and unzips over the
 * same target.
 */
package blackboard.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import blackboard.platform.PlatformTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Zip and unzip with the encoding-aware zip file.
 */
public class ZipUtilTest
{
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void zippedFolderUnzipsWithItsNames() throws Exception
  {
    File src = _folder.newFolder("src");
    Files.write(new File(src, "notes.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
    File zip = new File(_folder.getRoot(), "a.zip");
    ZipUtil.zip(zip, src);

    // Entries are listed relative to the zipped folder, so the list holds notes.txt rather than
    // src/notes.txt.
    assertArrayEquals(new String[] { "notes.txt" }, ZipUtil.getFileListFromZip(zip, "UTF-8"));
    File target = _folder.newFolder("target");
    ZipUtil.unzip(zip, target, true, "UTF-8");
    assertEquals("hello", new String(Files.readAllBytes(new File(target, "notes.txt").toPath()), StandardCharsets.UTF_8));

    // a file named like its folder is written into that folder
    File week = new File(src, "week");
    week.mkdir();
    Files.write(new File(week, "week").toPath(), "hi".getBytes(StandardCharsets.UTF_8));
    // The zip file is rewritten with both files. Unzipping over the existing target must create
    // week/week.
    ZipUtil.zip(zip, src);
    ZipUtil.unzip(zip, target, true, "UTF-8");
    assertEquals("hi", new String(Files.readAllBytes(new File(target, "week/week").toPath()), StandardCharsets.UTF_8));
  }
}
