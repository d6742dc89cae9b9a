/*
 * Parses CSS files with the CSSOM parser and caches, per file path, two maps keyed by id selector
 * name: one to the style declaration and one to its CSS text. A file is parsed again only when its
 * last-modified time changes. Both public parse methods first call _parseCSS and then read from
 * the caches it fills. The class also converts rgb(...) colors to #rrggbb form and adds a missing
 * "#" to bare hex colors.
 */
package blackboard.util;

import com.steadystate.css.parser.CSSOMParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;
import org.w3c.css.sac.ErrorHandler;
import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;

public class CssUtil
{

  /**
   * Matches any run of 3 to 6 hex digits, so 4- and 5-digit strings also match.
   */
  private static final Pattern hexPattern = Pattern.compile("[0-9a-fA-F]{3,6}");

  /**
   * returns a map containing the css id selector name to the text content for that selector in the
   * css file specified in the file path.
   * 
   * @param filePath
   * @return
   * @throws Exception
   */
  public static Map<String, String> parseCSS(String filePath) throws Exception
  {
    // Returns the cached map itself, shared with every other caller for the same path, not a copy.
    _parseCSS(filePath);
    return _cssTextMapCache.get(filePath);
  }

  /**
   * returns a map containing the css id selector name to the style declaration for that selector in the
   * css file specified in the file path.
   * 
   * @param filePath
   * @return
   * @throws Exception
   */
  public static Map<String, CSSStyleDeclaration> parseCSSDeclarations(String filePath) throws Exception
  {
    _parseCSS(filePath);
    return _cssDeclarationsMapCache.get(filePath);
  }

  /**
   * Keys are the path strings exactly as passed, so two spellings of one file are cached
   * separately. The three maps are written one after another, each under its own lock.
   */
  private static Map<String, Map<String, CSSStyleDeclaration>> _cssDeclarationsMapCache = Collections
      .synchronizedMap(new HashMap<String, Map<String, CSSStyleDeclaration>>());
  private static Map<String, Map<String, String>> _cssTextMapCache = Collections
      .synchronizedMap(new HashMap<String, Map<String, String>>());
  private static Map<String, Long> _cssTimeStamps = Collections.synchronizedMap(new HashMap<String, Long>());

  /**
   * loads, parses and caches all css tags and materials associated with the file specified by the
   * file path.
   * 
   * @param filePath
   * @throws Exception
   */
  @SuppressWarnings("unchecked")
  private static void _parseCSS(String filePath) throws Exception
  {
    // A missing file raises a plain Exception that names the path.
    File file = new File(filePath);
    if (!file.exists())
    {
      throw new Exception("css file does not exist: " + filePath);
    }
    long lastModified = file.lastModified();
    Map<String, CSSStyleDeclaration> cssDeclarationsMap = _cssDeclarationsMapCache.get(filePath);
    Map<String, String> cssTextMap = _cssTextMapCache.get(filePath);
    Long ts = _cssTimeStamps.get(filePath);
    // The cache is used only when all three entries exist and the stored timestamp equals the
    // file's current one. Any other timestamp, older or newer, causes a full parse.
    if ((cssDeclarationsMap != null) && (cssTextMap != null) && (ts != null) && (ts.longValue() == lastModified))
    {
      return;
    }

    InputStream stream = null;
    try
    {
      stream = new FileInputStream(file);

      InputSource source = new InputSource();
      source.setByteStream(stream);
      source.setURI(file.toURI().toString());

      CSSOMParser parser = new CSSOMParser();
      // The handler has empty bodies, so parse errors and warnings are not passed on to the caller
      // through it.
      parser.setErrorHandler(new ErrorHandler()
      {

        public void error(CSSParseException e) throws CSSException
        {
        }

        public void fatalError(CSSParseException e) throws CSSException
        {
        }

        public void warning(CSSParseException e) throws CSSException
        {
        }
      });
      CSSStyleSheet css = parser.parseStyleSheet(source, null, null);
      CSSRuleList rules = css.getCssRules();

      cssTextMap = new HashMap<String, String>();
      cssDeclarationsMap = new HashMap<String, CSSStyleDeclaration>();
      for(int i=0; i < rules.getLength(); i++)
      {
        CSSRule rule = rules.item(i);
        // Only style rules are read; other rule types such as @media blocks are skipped, so their
        // contents add no keys.
        if (rule.getType() == CSSRule.STYLE_RULE)
        {
          CSSStyleRule sr = (CSSStyleRule) rule;
          // The selector list is split on commas, and each part's key is everything after its
          // first "#". For example, "div #nav a, #foot" gives the keys "nav a" and "foot". A later
          // rule with the same key replaces the earlier entry.
          StringTokenizer st = new StringTokenizer(sr.getSelectorText(), ",");
          while (st.hasMoreTokens())
          {
            String sel = st.nextToken();
            int idx = 0;
            if ((idx = sel.indexOf("#")) != -1)
            {
              cssDeclarationsMap.put(sel.substring(idx + 1), sr.getStyle());
              cssTextMap.put(sel.substring(idx + 1), sr.getStyle().getCssText());
            }
          }
        }
      }
    }
    finally
    {
      if (null != stream)
      {
        stream.close();
      }
    }

    // The caches are written only after a full parse. If parsing throws, nothing is stored and the
    // next call parses again.
    _cssDeclarationsMapCache.put(filePath, cssDeclarationsMap);
    _cssTextMapCache.put(filePath, cssTextMap);
    _cssTimeStamps.put(filePath, lastModified);
  }

  /**
   * Converts "rgb(255, 0, 128)" to "#ff0080". Input lacking either parenthesis is returned
   * unchanged. Percent values are scaled and rounded: "rgb(50%,0%,100%)" gives 50*255/100+0.5 =
   * 128, which is 0x80, so the result is "#8000ff". Values above 255 or above 100% are clamped.
   * Fewer than three components throw ArrayIndexOutOfBoundsException.
   */
  public static String parseRGB2Hex(String rgb)
  {
    int start = rgb.indexOf('(');
    int end = rgb.indexOf(')');
    if ((start == -1) || (end == -1))
    {
      return rgb;
    }
    rgb = rgb.substring(start + 1, end).trim();
    boolean hasPercentage = false;
    if (rgb.indexOf('%') != -1)
    {
      // Each '%' becomes a space, which the per-value trim removes. Once any component has '%',
      // all three are read as percentages.
      rgb = rgb.replace('%', ' ');
      hasPercentage = true;
    }
    String[] vals = rgb.split(",");
    String hexVal = "#";
    for(int i=0; i < 3; i++)
    {
      int intValue = 0;

      String number = vals[i].trim();
      if (hasPercentage)
      {
        float value = Float.parseFloat(number);
        if (value > 100)
        {
          value = 100;
        }
        intValue = (int) ((value * 255) / (float) 100 + 0.5f);
      }
      else
      {
        intValue = Integer.parseInt(number);
        if (intValue > 255)
        {
          intValue = 255;
        }
      }
      // Adding a leading "0" and keeping the last two characters pads small values: 11 becomes
      // "0b" and 200 becomes "c8".
      String strValue = "0" + Integer.toHexString(intValue);
      strValue = strValue.substring(strValue.length() - 2);
      hexVal += strValue;
    }
    return hexVal;
  }

  /**
   * Trims the input and prefixes "#" only when the whole string is 3 to 6 hex digits, so " fff "
   * becomes "#fff". Null is returned as null, and other text is returned trimmed.
   */
  public static String normalizeHexColor(String hexString)
  {
    String result = hexString;
    if (result != null)
    {
      result = result.trim();
      if (hexPattern.matcher(result).matches() && !result.startsWith("#"))
      {
        result = "#" + result;
      }
    }
    return result;
  }

}
