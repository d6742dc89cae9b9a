package blackboard.platform.gradebook2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SSL check of the Grade Center pages from the program's start: with the system setting at
 * its default, the pages go over SSL when the instructor gradebook tool asks for it.
 */
public class GradeCenterSSLUtilTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void gradeCenterUsesSslWhenItsToolAsks() throws Exception
  {
    // the seeded tool row asks for no SSL
    assertFalse(GradeCenterSSLUtil.isGradeCenterSSL());
    // The tool's row is switched to SSL and set back to the seeded 'N' afterwards, so later tests
    // see the default again.
    run("update application set ssl_ind = 'Y' where application = 'instructor_gradebook'");
    try
    {
      assertTrue(GradeCenterSSLUtil.isGradeCenterSSL());
      // SSL for the tool alone does not make the whole site full SSL.
      assertFalse(GradeCenterSSLUtil.isFullSSL());
    }
    finally
    {
      run("update application set ssl_ind = 'N' where application = 'instructor_gradebook'");
    }
  }

  private static void run(String sql)
  {
    new JdbcQueryHelper(sql).executeUpdate();
  }
}
