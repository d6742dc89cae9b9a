package blackboard.platform.intl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 *
 * Utility class for including Javascript files that need internationalized
 * bundle resources available.
 *
 */
public final class JsResource
{
  private static final Pattern NEWLINE                              = Pattern.compile("\r?\n");
  /**
   * The negative lookbehind leaves quotes already preceded by a backslash alone, so encoding a
   * value twice does not double-escape it.
   */
  private static final Pattern BARE_SINGLE_AND_DOUBLE_QUOTE         = Pattern.compile("(?<!\\\\)['\"]");
  private static final Pattern BARE_SINGLE_QUOTE                    = Pattern.compile("(?<!\\\\)'");
  private static final Pattern SINGLE_QUOTE                         = Pattern.compile("'");
  private static final Pattern DOUBLE_QUOTE                         = Pattern.compile("\"");

  /**
   * In the replacement string, "\\\\$0" is a literal backslash followed by the whole match, so '
   * becomes \'.
   */
  private static final String  ESCAPED_MATCHING_CHAR                = "\\\\$0";
  private static final String  ESCAPED_NEWLINE                      = "\\\\n";
  private static final String  SINGLE_QUOTE_ENTITY                  = "&#39;";
  private static final String  DOUBLE_QUOTE_ENTITY                  = "&quot;";

  /**
   * Maps a webapp script path, without its query string, to the bundles it needs, in output order.
   * Paths absent from this map get no bundle script.
   */
  private static final Map<String, String[]> JS_RESOURCE_USAGE;
  /**
   * Maps a bundle name to the JavaScript variable that holds its strings. Unlisted bundles get
   * <NAME>_JS_RESOURCES.
   */
  private static final Map<String, String>   JS_RESOURCE_NAME;

  static
  {
    Map<String, String[]> resourceMap = new HashMap<String, String[]>();
    resourceMap.put("/javascript/validateForm.js",      new String[] {"js_resources", "LocaleSettings"});
    resourceMap.put("/webapps/wysiwyg/ch1/wysiwyg.js",  new String[] {"js_wysiwyg"});
    resourceMap.put("/webapps/webeq-plugin/js-lib/popup.js",               new String[] {"js_webeq"});
    resourceMap.put("/webapps/wysiwyg/htmlarea/popups/vtbe_popup.js",   new String[] {"js_wysiwyg"});
    resourceMap.put("/webapps/webeq-plugin/js-lib/editor.js",        new String[] {"js_webeq"});
    resourceMap.put("/webapps/webeq-plugin/js-lib/w_editor.js",      new String[] {"js_webeq"});
    resourceMap.put("/lib/cat_func.js",                 new String[] {"js_assessment"});
    resourceMap.put("/webapps/wysiwyg/htmlarea/bb_htmlarea.js", new String[] {"js_wysiwyg"});
    resourceMap.put("/lib/counter.js",                  new String[] {"js_assessment"});
    resourceMap.put("/webapps/assessment/counter.js",          new String[] {"js_assessment"});
    resourceMap.put("/webapps/assessment/assessment.js",       new String[] {"js_assessment"});
    resourceMap.put("/webapps/assessment/assessment-manager.js",          new String[] {"js_assessment"});
    resourceMap.put("/webapps/assessment/category-manager.js", new String[] {"js_assessment"});
    resourceMap.put("/javascript/picker.js",            new String[] {"js_calendar", "LocaleSettings"});
    resourceMap.put("/javascript/ngui/calendar-time-legacy.js", new String[] {"js_calendar", "LocaleSettings"});
    JS_RESOURCE_USAGE = Collections.unmodifiableMap(resourceMap);

    Map<String, String> variableMap = new HashMap<String, String>();
    variableMap.put("js_resources",   "JS_RESOURCES");
    variableMap.put("js_graph",       "GRAPH_RESOURCES");
    variableMap.put("js_wysiwyg",     "WYSIWYG_RESOURCES");
    variableMap.put("js_webeq",       "WEBEQ_RESOURCES");
    variableMap.put("js_assessment",  "ASSESSMENT_RESOURCES");
    variableMap.put("js_calendar",    "CALENDAR_RESOURCES");
    variableMap.put("LocaleSettings", "LOCALE_SETTINGS");
    JS_RESOURCE_NAME = Collections.unmodifiableMap(variableMap);
  }

  private JsResource()
  {
    // no-op
  }

  /**
   * Generates a script tag for the given resource file, plus appropriate initialization script
   * blocks to allow the resource file to have access to internationalization functionality.
   *
   * @param file Resource file to be included. The file must be specified by an absolute path
   * with respect to Bb WebApp root, for example "/javascript/foo.js".
   *
   * @return A script block that includes the specified Js resource file, preceded by the locale
   * bundle information if translatable strings are declared for the given resource.
   *
   * @exception java.lang.IllegalArgumentException if the passed in filename is invalid.
   */
  public static final String include(String file)
  {
    return include(file, null);
  }

  /**
   * Generates a script tag for the given resource file, plus appropriate initialization script
   * blocks to allow the resource file to have access to internationalization functionality.
   *
   * @param file Resource file to be included. The file must be specified by an absolute path
   * with respect to Bb WebApp root, for example "/javascript/foo.js".
   *
   * @param locale Parameter to specify request specific locale. If null is passed the system
   * will attempt to derive it from the context.
   *
   * @return A script block that includes the specified Js resource file, preceded by the locale
   * bundle information if translatable strings are declared for the given resource.
   *
   * @exception java.lang.IllegalArgumentException if the passed in filename is invalid.
   */
  public static final String include(String file, String locale)
  {
    // file is reassigned to its trimmed form, so the message and the src attribute use the trimmed
    // value. A null file gives an exception with a null message.
    if (file == null || (file = file.trim()).length() == 0 || !file.startsWith("/"))
    {
      throw new IllegalArgumentException(file);
    }

    // Only the part before the query string is used for the JS_RESOURCE_USAGE lookup.
    String fileName = file;
    int indexOfQuery = file.indexOf("?");
    if (indexOfQuery >= 0)
    {
      fileName = file.substring(0, indexOfQuery);
    }

    StringBuilder buf = new StringBuilder(2048);
    buf.append("\n\n");

    // Add needed resources before the script we are including
    String[] jsResources = JS_RESOURCE_USAGE.get(fileName);
    if (jsResources != null && jsResources.length > 0)
    {
      buf.append("<script type='text/javascript' language='javascript' src='/javascript/i18n.js'>" +
                "</script>\n\n");
      // The full file including the query string is passed on; getResourcesScriptBlock strips the
      // query itself. i18n.js must come first because the generated blocks reference its
      // i18n_get_string functions.
      buf.append(getResourcesScriptBlock(file, locale));
    }

    buf.append("\n<script language='javascript' type='text/javascript' src='" + file +
              "'></script>\n\n");

    return buf.toString();
  }

  /**
   * Get resources as script block.
   *
   * @param file Resource file to be included. The file must be specified by an absolute path
   * with respect to Bb WebApp root, for example "/javascript/foo.js"
   *
   * @return A script block that provides locale bundle for the given resource file. Returns an
   * empty string if the given resource filename is invalid or there is no translatable strings
   * declared for the given resource in the code base.
   */
  public static final String getResourcesScriptBlock(String file)
  {
    return getResourcesScriptBlock(file, null);
  }

  /**
   * Get resources as script block.
   *
   * @param file Resource file to be included. The file must be specified by an absolute path
   * with respect to Bb WebApp root, for example "/javascript/foo.js"
   * @param locale Parameter to specify request specific locale. If null is passed the system
   * will attempt to derive it from the context.
   *
   * @return A script block that provides locale bundle for the given resource file. Returns an
   * empty string if the given resource filename is invalid or there is no translatable strings
   * declared for the given resource in the code base.
   */
  public static final String getResourcesScriptBlock(String file, String locale)
  {
    // Unlike include, invalid input gives an empty string here instead of an exception.
    if (file == null || (file = file.trim()).length() == 0 || !file.startsWith("/"))
    {
      return "";
    }

    int indexOfQuery = file.indexOf("?");
    if (indexOfQuery >= 0)
    {
      file = file.substring(0, indexOfQuery);
    }

    StringBuilder buf = new StringBuilder(2048);

    // Add needed resources
    String[] jsResources = JS_RESOURCE_USAGE.get(file);

    if (jsResources != null && jsResources.length > 0)
    {
      BundleManager bundleManager = BundleManagerFactory.getInstance();
      for (int i = 0, iMax = jsResources.length; i < iMax; i++)
      {
        String bundleName = jsResources[i];
        String jsName = JS_RESOURCE_NAME.get(bundleName);
        if (jsName == null)
        {
          // Example: a bundle named "foo" that is not in the name map becomes FOO_JS_RESOURCES.
          jsName = bundleName.toUpperCase() + "_JS_RESOURCES";
        }

        buf.append("<script language='javascript' type='text/javascript'>\n\n" +
                  "var ").append(jsName).append(" = new Object();\n\n" +
                  "function _init_bundle_").append(jsName).append("() {\n\n");

        // getBundle may throw MissingResourceException; it is not caught here, so one missing
        // bundle fails the whole block.
        BbResourceBundle bundle = bundleManager.getBundle(bundleName, locale);
        for (String key : bundle.getKeys())
        {
          String value = bundle.getString(key);
          // Keys are written unescaped, so only the values are made safe for the single-quoted
          // JavaScript literal.
          buf.append("    ").append(jsName).append("['").append(key).append("'] = '");
          if (value != null)
          {
            // Only single quotes are escaped, because every value sits inside single quotes.
            // Double quotes are left as they are.
            value = BARE_SINGLE_QUOTE.matcher(value).replaceAll(ESCAPED_MATCHING_CHAR);
            value = NEWLINE.matcher(value).replaceAll(ESCAPED_NEWLINE);
            buf.append(value);
          }
          buf.append("';\n");
        }

        buf.append("\n    ").append(jsName).append(".getString = i18n_get_string;\n" +
                  "    ").append(jsName).append(".getFormattedString = i18n_get_formatted_string;" +
                  "\n\n}\n\n_init_bundle_").append(jsName).append("();\n\n</script>\n");
      }
    }

    return buf.toString();
  }

  /**
   * Encodes a string to follow JavaScript character encoding rules.
   * This method does the following transformations:
   * <pre>
   * 1. Escape each " and ' characters (but not when cascaded with a backslash)
   *    by prepending a backslash: <b>"</b> becomes <b>\"</b>, <b>'</b> becomes <b>\'</b>.
   * 2. Escape each new line characters (\n) that should be literal by prepending a backslash:
   *    \n becomes \\n
   * </pre>
   *
   * @param string The string to escape, if it is null it is returned as is.
   * @return The escaped string.
   */
  public static final String encode(String string)
  {
    if (string == null)
    {
      return null;
    }

    string = BARE_SINGLE_AND_DOUBLE_QUOTE.matcher(string).replaceAll(ESCAPED_MATCHING_CHAR);
    string = NEWLINE.matcher(string).replaceAll(ESCAPED_NEWLINE);
    return string;
  }

  /**
   * Encodes a string to follow JavaScript and HTML 4 character encoding rules.
   * This method does the following transformations:
   * <pre>
   * 1. Escape each " and ' characters (but not when cascaded with a backslash)
   *    by prepending a backslash: <b>"</b> becomes <b>\"</b>, <b>'</b> becomes <b>\'</b>.
   * 2. Escape each new line characters (\n) that should be literal by prepending a backslash:
   *    \n becomes \\n
   * 3. Replace each ' character as follows:
   *    <b>'</b> becomes &amp;#39;
   * 4. Replace each " character as follows:
   *    <b>"</b> becomes &amp;quot;
   * </pre>
   *
   * @param string The string to escape.
   *
   * @return The escaped string.
   */
  public static final String encodeHTML(String string)
  {
    if (string == null)
    {
      return null;
    }

    string = encode(string);
    // The entity replacement runs after encode, so \' ends up as \&#39;. The backslash stays and
    // the quote becomes an HTML entity.
    string = SINGLE_QUOTE.matcher(string).replaceAll(SINGLE_QUOTE_ENTITY);
    string = DOUBLE_QUOTE.matcher(string).replaceAll(DOUBLE_QUOTE_ENTITY);

    return string;
  }
}
