/*
 * Tests the locale manager and bundle helpers on a started platform. It covers the default locale
 * read from the locales table, and what refreshCachedInfo saves for two extra available locales.
 * It checks that a later edit to one extra locale changes only that locale's row. It also covers
 * how named arguments fill a bundle message, and the error text returned when they are missing.
 * Finally, it covers what getEmbeddedBundleString returns for plain text and for an unknown bundle
 * key.
 */
package blackboard.platform.intl;

import static org.junit.Assert.*;

import blackboard.platform.PlatformTestSupport;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Bundles with named message arguments and embedded bundle strings; locales: without a
 * licence the start (LocaleManagerImpl.refreshCachedInfo) keeps one extra locale available and
 * saves every further one as unavailable (locales_ud), and an edited locale is saved the same way.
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
  public void startDisablesExtraLocalesPastTheFirstAndEditsAreSaved() throws Exception
  {
    BbLocaleDbPersister persister = BbLocaleDbPersister.Default.getInstance();
    // Which of the two codes stays available isn't fixed by the test, so it checks only that
    // exactly one does.
    String[] codes = { "xa_XA", "xb_XB" };
    try
    {
      for (String code : codes)
      {
        BbLocale locale = new BbLocale();
        locale.setLocale(code);
        locale.setName("Extra " + code);
        locale.setIsAvailable(true);
        locale.setIsUserEnabled(true);
        persister.persist(locale);
      }
      ((LocaleManagerImpl) LocaleManagerFactory.getInstance()).refreshCachedInfo();
      // The locales are read back through the loader, not the manager's cache, so this shows what
      // the refresh saved.
      Map<String, BbLocale> saved = savedLocales();
      assertTrue(saved.get("en_US").getIsAvailable());
      // one of the two stays available, the other is saved unavailable with its other flags kept
      assertTrue(saved.get("xa_XA").getIsAvailable() != saved.get("xb_XB").getIsAvailable());
      // Both stay user-enabled: the refresh changed only their availability.
      assertTrue(saved.get("xa_XA").getIsUserEnabled() && saved.get("xb_XB").getIsUserEnabled());

      BbLocale edited = saved.get("xa_XA");
      edited.setName("Renamed");
      // Persisting the loaded locale updates its row; the unchanged name of xb_XB checked next
      // shows the other row was left alone.
      persister.persist(edited);
      saved = savedLocales();
      assertEquals("Renamed", saved.get("xa_XA").getName());
      assertEquals("Extra xb_XB", saved.get("xb_XB").getName());
    }
    finally
    {
      for (String code : codes)
      {
        // Deleted in finally, so later tests and refreshes don't see the extra locales, even when
        // an assertion fails.
        persister.deleteByLocale(code);
      }
    }
  }

  /**
   * Maps each saved locale by its code; if two shared a code, the last one loaded would win.
   */
  private static Map<String, BbLocale> savedLocales() throws Exception
  {
    Map<String, BbLocale> byCode = new HashMap<String, BbLocale>();
    for (BbLocale locale : BbLocaleDbLoader.Default.getInstance().loadAll())
    {
      byCode.put(locale.getLocale(), locale);
    }
    return byCode;
  }

  @Test
  public void namedArgumentsAreFormattedIntoTheText() throws Exception
  {
    // The bundle is built from in-memory properties text holding one key, whose placeholders are
    // named in braces.
    BbResourceBundle bundle = new BbResourceBundle(new PropertyResourceBundle(new StringReader(
        "perms=Permissions of {plugin} set for {user}.\n")), LocaleManagerFactory.getInstance().getDefaultLocale());
    MessageArgList args = new MessageArgList();
    args.put("plugin", new MessageArgument("bb-poll", MessageArgument.Type.STRING));
    args.put("user", new MessageArgument("admin", MessageArgument.Type.STRING));
    assertEquals("Permissions of bb-poll set for admin.", bundle.getString("perms", args));
    // With an empty argument list the placeholders can't be filled, and getString returns this
    // error text rather than throwing.
    assertEquals("Error: Could not load message: perms",
                 bundle.getString("perms", new MessageArgList()));
  }

  @Test
  public void embeddedBundleStringWithoutBundleKeyIsKeptAsItIs()
  {
    assertEquals("plain title", LocalizationUtil.getEmbeddedBundleString("plain title"));
    // For "bundle|key" where the key is not in the bundle, the key itself is returned.
    assertEquals("no.such.key", LocalizationUtil.getEmbeddedBundleString("platform|no.such.key"));
  }
}
