package blackboard.platform.intl;

import static org.junit.Assert.*;

import blackboard.platform.PlatformTestSupport;

import java.io.StringReader;
import java.util.PropertyResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P2-10 bundles with named message arguments and embedded bundle strings; P2-11 locales.
 */
public class LocalizationTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void defaultLocaleComesFromTheLocalesTable()
  {
    assertEquals("en_US", LocaleManagerFactory.getInstance().getDefaultLocale().getLocale());
  }

  @Test
  public void namedArgumentsAreFormattedIntoTheText() throws Exception
  {
    BbResourceBundle bundle = new BbResourceBundle(new PropertyResourceBundle(new StringReader(
        "perms=Permissions of {plugin} set for {user}.\n")), LocaleManagerFactory.getInstance().getDefaultLocale());
    MessageArgList args = new MessageArgList();
    args.put("plugin", new MessageArgument("bb-poll", MessageArgument.Type.STRING));
    args.put("user", new MessageArgument("admin", MessageArgument.Type.STRING));
    assertEquals("Permissions of bb-poll set for admin.", bundle.getString("perms", args));
    assertEquals("Error: Could not load message: perms",
                 bundle.getString("perms", new MessageArgList()));
  }

  @Test
  public void embeddedBundleStringWithoutBundleKeyIsKeptAsItIs()
  {
    assertEquals("plain title", LocalizationUtil.getEmbeddedBundleString("plain title"));
    assertEquals("no.such.key", LocalizationUtil.getEmbeddedBundleString("platform|no.such.key"));
  }
}
