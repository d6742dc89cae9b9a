package blackboard.text.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The safe file move: a name that is taken gets a numbered one, also when it has no extension.
 */
public class ContentUtilTest
{
  @Test
  public void takenNameWithoutExtensionGetsANumberedOne() throws Exception
  {
    File dir = Files.createTempDirectory("move").toFile();
    File dest = new File(dir, "README");
    Files.writeString(dest.toPath(), "old");
    File src = new File(dir.getParentFile(), dir.getName() + ".src");
    Files.writeString(src.toPath(), "new");
    assertEquals("README_1", ContentUtil.doSafeFileMove(src, dest).getName());
    assertEquals("old", Files.readString(dest.toPath()));
  }

  @Test
  public void mediaFileWithDotsAndCapitalExtensionCanBeEmbedded()
  {
    assertTrue(ContentUtil.isValidContentForEmbed("Summer.Trip.MOV"));
  }
}
