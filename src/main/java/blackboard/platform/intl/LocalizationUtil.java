package blackboard.platform.intl;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.util.StringUtil;

import java.text.Collator;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Static helpers for localized text: bundle strings (a stored value that is no bundle key comes
 * back as it is), embedded bundle strings ("bundle|key|arg1,arg2"), locale negotiation and
 * locale-aware string comparison.
 */
public class LocalizationUtil
{
  /**
   * Splits an embedded bundle string into bundle name, key and arguments.
   */
  private static final String EMBEDDED_SEPARATOR = "|";

  /**
   * Set while the context's course and user are loaded for negotiation: a loader that needs a
   * bundle text meanwhile (e.g. for a record not found) gets the default locale instead of
   * negotiating again.
   */
  private static final ThreadLocal<Boolean> NEGOTIATING = new ThreadLocal<Boolean>();

  /**
   * @return the text of the key in the named bundle of the current locale, or the key itself
   */
  public static String getBundleString(String bundleName, String key)
  {
    return BundleManagerFactory.getInstance().getBundle(bundleName).getStringWithDefault(key);
  }

  /**
   * @return the text of the key in the named bundle of the given locale, or the key itself
   */
  public static String getBundleString(String bundleName, String key, String localeCode)
  {
    return BundleManagerFactory.getInstance().getBundle(bundleName, localeCode).getStringWithDefault(key);
  }

  /**
   * @return the text of the key in the plug-in's bundle; a key the plug-in lacks is looked up in
   *         the named bundle (when one is given), else the key itself is returned
   */
  public static String getBundleString(String bundleName, String key, Id plugInId)
  {
    // Passing true appears to make a key the plug-in bundle lacks come back as null rather than as
    // the key, since null here triggers the fallback.
    String value = BundleManagerFactory.getInstance().getPluginBundle(plugInId).getString(key, true);
    if (value != null)
    {
      return value;
    }
    // With no fallback bundle named, the key itself is shown as the text.
    return (bundleName == null) ? key : getBundleString(bundleName, key);
  }

  /**
   * @return the text of the key in the proxy tool's bundle, or the key itself
   */
  public static String getBundleString(String key, Id proxyToolId)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getProxyToolBundle(proxyToolId);
    // A proxy tool without a bundle shows its keys as they are.
    return (bundle == null) ? key : bundle.getStringWithDefault(key);
  }

  /**
   * For texts of services that may run outside a request: as getBundleString, but any failure to
   * reach the bundle gives the key itself.
   */
  public static String getServiceBundleString(String bundleName, String key)
  {
    return getSafeBundleString(bundleName, key);
  }

  /**
   * @return as getBundleString, or the key itself when the bundle cannot be loaded
   */
  public static String getSafeBundleString(String bundleName, String key)
  {
    try
    {
      return getBundleString(bundleName, key);
    }
    catch (RuntimeException e)
    {
      return key;
    }
  }

  /**
   * Resolves an embedded bundle string "bundle|key" or "bundle|key|arg1,arg2,..." in the current
   * locale; any other text is returned as it is.
   */
  public static String getEmbeddedBundleString(String embedded)
  {
    return getEmbeddedBundleString(embedded, null);
  }

  /**
   * Resolves an embedded bundle string "bundle|key" or "bundle|key|arg1,arg2,..." in the given
   * locale (null: the current locale); any other text is returned as it is.
   */
  public static String getEmbeddedBundleString(String embedded, String localeCode)
  {
    // Text without a "|" is treated as already resolved, so plain stored text passes through; null
    // stays null.
    if (embedded == null || embedded.indexOf(EMBEDDED_SEPARATOR) < 0)
    {
      return embedded;
    }
    // A limit of 3 keeps any further "|" inside the argument part: "b|k|x|y" gives bundle "b", key
    // "k" and arguments "x|y".
    String[] parts = embedded.split("\\|", 3);
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(parts[0], localeCode);
    // "bundle|key" and "bundle|key|" both resolve to the plain text, with no formatting.
    if (parts.length < 3 || parts[2].length() == 0)
    {
      return bundle.getStringWithDefault(parts[1]);
    }
    // Arguments are split on every comma, so no argument can hold a comma: "b|k|a,c" gives the two
    // arguments "a" and "c".
    return bundle.getString(parts[1], parts[2].split(","));
  }

  /**
   * Picks the locale of the current context: the locale enforced by the course, else the
   * requested code, else the user's locale, else the default locale; codes not installed are
   * passed over.
   */
  public static BbLocale negotiateLocale(String requested)
  {
    LocaleManager lm = LocaleManagerFactory.getInstance();
    // Set only while this thread is loading the course and user below; negotiating again here
    // would recurse.
    if (NEGOTIATING.get() != null)
    {
      return lm.getDefaultLocale();
    }
    String courseLocale = null;
    String userLocale = null;
    // Set before the context is touched, because loading the course or user may itself ask for a
    // bundle text.
    NEGOTIATING.set(Boolean.TRUE);
    try
    {
      Context ctx = ContextManagerFactory.getInstance().getContext();
      if (ctx.hasCourseContext())
      {
        Course course = ctx.getCourse();
        if (course.getIsLocaleEnforced())
        {
          courseLocale = course.getLocale();
        }
      }
      if (ctx.hasUserContext())
      {
        User user = ctx.getUser();
        userLocale = user.getLocale();
      }
    }
    catch (RuntimeException e)
    {
      // no context, or its course or user cannot be loaded: only the requested code and the
      // default remain
    }
    finally
    {
      // Removed in finally so a pooled thread does not keep the flag and answer later requests
      // with the default locale.
      NEGOTIATING.remove();
    }
    // This order is the precedence: an enforced course locale beats the requested code, which
    // beats the user's locale. Null and empty codes are skipped.
    for (String code : new String[] { courseLocale, requested, userLocale })
    {
      if (StringUtil.isEmpty(code))
      {
        continue;
      }
      try
      {
        return lm.getLocale(code);
      }
      catch (BbLocaleNotFoundException e)
      {
        // try the next one
      }
    }
    // Reached when no code is set or none is installed.
    return lm.getDefaultLocale();
  }

  /**
   * @return the number format of the current locale
   */
  public static NumberFormat getNumberFormat()
  {
    return NumberFormat.getNumberInstance(getCurrentLocale());
  }

  /**
   * @return the text in lower case by the rules of the current locale
   */
  public static String toLowerCase(String text)
  {
    return (text == null) ? null : text.toLowerCase(getCurrentLocale());
  }

  /**
   * Compares by the collation of the current locale; null sorts first.
   */
  public static int compareStrings(String s1, String s2, boolean caseSensitive)
  {
    return compare(s1, s2, getCurrentLocale(), caseSensitive);
  }

  /**
   * Compares by the collation of the given locale, ignoring case; null sorts first.
   */
  public static int compareStringsIgnoreCase(String s1, String s2, Locale locale)
  {
    return compare(s1, s2, locale, false);
  }

  private static int compare(String s1, String s2, Locale locale, boolean caseSensitive)
  {
    if (s1 == null || s2 == null)
    {
      // Null sorts before any string; two nulls are equal.
      return (s1 == null) ? ((s2 == null) ? 0 : -1) : 1;
    }
    // Each call gets a new Collator instance, so setting its strength does not affect other
    // callers.
    Collator collator = Collator.getInstance(locale);
    // SECONDARY ignores case but still tells accents apart; TERTIARY also tells case apart.
    collator.setStrength(caseSensitive ? Collator.TERTIARY : Collator.SECONDARY);
    return collator.compare(s1, s2);
  }

  private static Locale getCurrentLocale()
  {
    try
    {
      return LocaleManagerFactory.getInstance().getLocale().getLocaleObject();
    }
    catch (RuntimeException e)
    {
      // Falls back to the JVM default locale when there is no locale manager or no current locale.
      return Locale.getDefault();
    }
  }
}
