package blackboard.platform.reporting;

import static org.junit.Assert.assertEquals;

import blackboard.platform.reporting.service.birt.jdbc.TokenMapper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * TokenMapper.main, the command-line check of the SQL token map (token-map.properties):
 * report SQL for MariaDB 10.11 gets its Oracle tokens translated; another database gets it as it is.
 */
public class TokenMapperTest
{
  /**
   * Captures what TokenMapper.main prints. System.out is restored in finally even if main throws.
   * The output is trimmed to drop the trailing line break.
   */
  private static String main(String... args) throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    try
    {
      TokenMapper.main(args);
    }
    finally
    {
      System.setOut(out);
    }
    return buf.toString("UTF-8").trim();
  }

  @Test
  public void sqlIsTranslatedForItsDatabase() throws Exception
  {
    // Arguments are the SQL, then the database name, major and minor version. d_sysdate is only
    // part of an identifier and stays untouched.
    assertEquals("select IFNULL(title, 'x'), NOW(), d_sysdate from module", main("select NVL(title, 'x'), SYSDATE, d_sysdate from module", "MariaDB", "10", "11"));
    assertEquals("select NVL(title, 'x') from module", main("select NVL(title, 'x') from module", "Other DB", "1", "0"));
  }
}
