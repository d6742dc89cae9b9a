package blackboard.util;

import blackboard.base.FormattedText;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.resolver.Resolver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Utility Class to help with Text Formatting
 */
public class TextFormat
{
  /** Identifies text as plain text. */
  public static final int PLAIN_TEXT = 0;
  /** Identifies text as HTML. */
  public static final int HTML = 1;
  /** Identifies text as smart text. */
  public static final int SMART_TEXT = 2;
  /** Identifies text as JavaScript Paramater. */
  public static final int JAVASCRIPT_PARAM_TEXT = 3;
  /** Identifies text as Property Bundle. */
  public static final int PROPERTY_BUNDLE_TEXT = 4;
  
  /** 
   * Identifies text as Velocity template data. 
   * */
  public static final int PLAIN_TEXT_VM = 5;

  /**
   * 
   * Identifies text as HTML comment data. 
   */
  public static final int HTML_COMMENT = 6;
  
  /**
   * Radix used to convert int to hex char.
   */
  private static final int HEX_RADIX = 16;
  
  /**
   * Regular Expression to match URL's.
   */
  private static final String URL_MATCHER = "(^|\\r\\n|\\s+)((ht|f)tps?)://([\\w./~\\#:&@=%\\-+?_]+)";
  
  /**
   * Group 1 is the boundary before the URL, group 2 the scheme and group 4 the rest. SMART_TEXT
   * formatting rebuilds links from these groups.
   */
  private static final Pattern URL_PATTERN = Pattern.compile(URL_MATCHER, Pattern.MULTILINE);

  /**
   * Replace strSearch with strReplace within the string strSource. This
   * handles regular expressions
   * 
   * @param strSource
   *          The string to modify
   * @param strSearch
   *          The string to search for... Regular Expression
   * @param strReplace
   *          The string to replace strSearch with
   * @return The modified string
   */
  public static final String replace(String strSource, String strSearch,
      String strReplace)
  {
    if (strSource == null) return strSource;
    try
    {
      // The pattern is compiled on every call, and strReplace follows Matcher.replaceAll rules, so
      // "$" and "\" in it are special. An invalid pattern is logged and the source is returned
      // unchanged.
      Matcher m = Pattern.compile(strSearch).matcher(strSource);
      strSource = m.replaceAll(strReplace);
    }
    catch (PatternSyntaxException pse)
    {
      LogServiceFactory.getInstance().logWarning("Replace failure", pse);
    }
    return strSource;
  }

  /**
   * Replace strSearch with strReplace within the string strSource.
   * 
   * @deprecated Use {@link StringUtil#replace(String, String, String)}
   * @param strSource
   *          The string to modify
   * @param strSearch
   *          The string to search for
   * @param strReplace
   *          The string to replace strSearch with
   * @return The modified string
   */
  @Deprecated()
  public static final String noRegExReplace(String strSource, String strSearch,
      String strReplace)
  {
    return StringUtil.replace(strSource, strSearch, strReplace);
  }

  /**
   * @param src
   * @param max
   * @return String
   */
  public static final String trimString(String src, int max)
  {
    if (src != null)
    {
      src = src.trim();
    }
    // A max of -1 means no limit. Trimming happens first, so max applies to the trimmed text.
    if (src != null && src.length() > max && max != -1)
    {
      return src.substring(0, max);
    }

    return src;
  }

  /**
   * Strips HTML/XML tags from a string.
   * 
   * @param htmlText
   *          The source text to strip tags from.
   * @return The input text with HTML/XML tags stripped from it.
   */
  public static final String stripTags(String htmlText)
  {
    // The reluctant .*? stops at the first ">", so "<b>x</b>" gives "x". Since "." does not match
    // line terminators, a tag split across lines is left in place.
    return replace(htmlText, "<.*?>", "");
  }

  /**
   * <p>
   * Returns a string containing the hexadecimal representation of the byte
   * array passed in.
   * </p>
   * <p>
   * It takes each byte passed in, converts it to the two hexadecimal character
   * equivalent, and appends it to a string. When completed, the String
   * representation of the hexadecimal values of the bytes in the array are
   * returned.
   * </p>
   * 
   * @param bytes
   *          The array of bytes to be converted to a hexadecimal string.
   * @return A hexadecimal string of the values in the byte array.
   */
  public static final String getHexString(byte[] bytes)
  {
    char c[] = new char[bytes.length * 2];

    for (int i = 0; i < bytes.length; i++)
    {
      c[i*2+1] = getChar(bytes[i] & 0xF);
      // The high nibble goes to the even slot and the low nibble to the odd one. The masks drop
      // the sign extension of negative bytes, so (byte) 0xAF gives "af"; Character.forDigit yields
      // lowercase letters.
      c[i*2] = getChar((bytes[i] & 0xF0) >> 4);
    }
    return new String(c);
  }

  /**
   * Converts passed in byte to a character.
   * 
   * @param intTest
   *          The integer value of the byte to be converted to a hex character.
   * @return The chararacter equivalent of the byte.
   */
  private static final char getChar(int intTest)
  {
    return Character.forDigit(intTest, HEX_RADIX);
  }

  /**
   * Formats strSource with the desired format.
   * 
   * @deprecated Use xsl, jsp, or the Resolver to escape content.
   * @param strSource
   *          The string to format
   * @param strEmpty
   *          The string to display in the source string is empty
   * @param intType
   *          The type of formmating to be done.
   * @return The formatted string.
   */
  @Deprecated()
  public static final String format(String strSource, String strEmpty,
      int intType)
  {
    return format(strSource, strEmpty, intType, true);
  }
  
  /**
   * Formats strSource with the desired format.
   * 
   * @deprecated Use xsl, jsp, or the Resolver to escape content.
   * @param strSource
   *          The string to format
   * @param strEmpty
   *          The string to display in the source string is empty
   * @param intType
   *          The type of formmating to be done.
   * @param isResolve
   *          Whether or not the resolver is used.
   * @return The formatted string.
   */
  @Deprecated()
  public static final String format(String strSource, String strEmpty,
      int intType, boolean isResolve)
  {
    // Blank input returns strEmpty directly, skipping both escaping and the resolver.
    if (StringUtil.isEmpty(strSource))
    {
      return strEmpty;
    }

    StringBuilder result = new StringBuilder(strSource);

    switch (intType)
    {
      // Escape HTML characters
      case PLAIN_TEXT:
        // "&" is escaped first. Doing it later would turn the ampersands of &quot;, &lt; and the
        // rest into &amp;quot; and so on.
        StringUtil.replace(result, "&", "&amp;");
        StringUtil.replace(result, "\"", "&quot;");
        StringUtil.replace(result, "'", "&#39;");
        StringUtil.replace(result, "<", "&lt;");
        StringUtil.replace(result, ">", "&gt;");
        // "\r\n" is replaced before the lone "\r" and "\n", so a Windows line break gives one <br>
        // rather than two.
        StringUtil.replace(result, "\r\n", "<br>");
        StringUtil.replace(result, "\r", "<br>");
        StringUtil.replace(result, "\n", "<br>");
        break;
      case PLAIN_TEXT_VM:
        StringUtil.replace(result, "&", "&amp;");
        StringUtil.replace(result, "\"", "&quot;");
        StringUtil.replace(result, "'", "&#39;");
        StringUtil.replace(result, "<", "&lt;");
        StringUtil.replace(result, ">", "&gt;");
        break;
      case HTML_COMMENT:
        StringUtil.replace(result, "-", "&#45;");
        break;
      // HTML tags allowed
      case HTML:
        break;
      // Convert URL's to links
      case SMART_TEXT:
        try
        {
          // Matching runs over a snapshot taken before any link is inserted, so anchors added to
          // result are never scanned again. Each match, including its leading whitespace in group
          // 1, is replaced everywhere in result. Group 1 is written back in front of the anchor.
          Matcher m = URL_PATTERN.matcher(result.toString());
          while (m.find())
          {
            String url = m.group(0);
            String link = m.group(1) 
              + "<a href=\"" + m.group(2) + "://" + m.group(4) + "\">" 
              + m.group(2) + "://" + m.group(4) + "</a>";
            StringUtil.replace(result, url, link);
          }
        }
        catch (PatternSyntaxException pse)
        {
          LogServiceFactory.getInstance().logInfo("Format failure", pse);
        }

        // Line breaks are converted after linking, because the URL pattern uses raw "\r\n" and
        // whitespace as its left boundary.
        StringUtil.replace(result, "\r\n", "<br>");
        StringUtil.replace(result, "\r", "<br>");
        StringUtil.replace(result, "\n", "<br>");
        break;
      case JAVASCRIPT_PARAM_TEXT:
        StringUtil.replace(result, "&", "&amp;");
        StringUtil.replace(result, "\"", "&quot;");
        // The Java literal is two backslashes followed by a quote.
        StringUtil.replace(result, "'", "\\\\'");
        StringUtil.replace(result, "<", "&lt;");
        StringUtil.replace(result, ">", "&gt;");
        StringUtil.replace(result, "\r\n", "<br>");
        StringUtil.replace(result, "\r", "<br>");
        StringUtil.replace(result, "\n", "<br>");
        break;
      case PROPERTY_BUNDLE_TEXT:
        StringUtil.replace(result, "\u00A0", "\\u00A0");
        break;
    }

    // Types not listed in the switch pass through unescaped but are still resolved.
    if (isResolve)
    {
      return Resolver.defaultResolving(result.toString());
    }
    
    return result.toString();
  }

  /**
   * Formats strSource with the desired format.
   * 
   * @param strSource
   *          The string to format
   * @param intType
   *          The type of formmating to be done.
   * @return The formatted string.
   */
  public static final String format(String strSource, int intType)
  {
    return format(strSource, "&nbsp;", intType);
  }

  /**
   * Formats HTML-Escape characters
   * @param strSource
   *          The string to format
   * @return The formatted string.
   */
  public static final String escape(String strSource)
  {
    // Blank input gives "&nbsp;", and no resolving is done.
    return format(strSource, "&nbsp;", PLAIN_TEXT, false);
  }
  
  /**
   * Unescapes HTML-Escape characters
   * 
   * @param strSource
   *          The string to process
   * @return The un-escaped string.
   */
  public static final String unescape(String strSource)
  {
    strSource = StringUtil.replace(strSource, "&quot;", "\"");
    strSource = StringUtil.replace(strSource, "&#39;", "'");
    // Before "&lt;" and "&gt;" are restored, so that an escaped "&lt;br&gt;" stays a literal tag.
    strSource = StringUtil.replace(strSource, "<br>", "\n");
    strSource = StringUtil.replace(strSource, "&lt;", "<");
    strSource = StringUtil.replace(strSource, "&gt;", ">");
    strSource = StringUtil.replace(strSource, "<BR>", "\n");
    // "&amp;" is restored last, so "&amp;lt;" becomes "&lt;" and not "<". A null source comes back
    // as an empty string from StringUtil.replace.
    strSource = StringUtil.replace(strSource, "&amp;", "&");

    return strSource;
  }

  /**
   * Accepts a formattedText object and converts the type field to the
   * appropriate TYPE constant.
   * 
   * @param ftxt
   *          formattedText to process
   * @return The formatted string
   */
  public static final String format(FormattedText ftxt)
  {
    return format(ftxt, true);
  }
  
  /**
   * Accepts a formattedText object and converts the type field to the
   * appropriate TYPE constant.
   * 
   * @param ftxt
   *          formattedText to process
   * @param isEncoding
   *          used to negate the encoding and resolving of formatted text.
   * @return The formatted string
   */
  public static final String format(FormattedText ftxt, boolean isEncoding)
  {
    int intType;
    if (ftxt.getType() == FormattedText.Type.HTML)
    {
      intType = HTML;
    }
    else if (ftxt.getType() == FormattedText.Type.PLAIN_TEXT)
    {
      intType = PLAIN_TEXT;
    }
    else if (ftxt.getType() == FormattedText.Type.SMART_TEXT)
    {
      intType = SMART_TEXT;
    }
    else
    {
      throw new RuntimeBbServiceException("Invalid type for FormattedText: "
          + ftxt.getType());
    }

    // isEncoding only decides whether the resolver runs. PLAIN_TEXT is escaped either way, and
    // null or blank text gives an empty string.
    return format(ftxt.getText(), "", intType, isEncoding);
  }

  /**
   * @param strs
   * @param strJoin
   * @return String
   */
  public static final String join(final String[] strs, String strJoin)
  {
    return join(strs, strJoin, false);
  }

  /**
   * @param strs
   * @param strJoin
   * @param bWriteEmpties
   * @return String
   */
  public static final String join(final String[] strs, String strJoin,
      boolean bWriteEmpties)
  {
    final StringBuilder strBuf = new StringBuilder();
    for (int i = 0; i < strs.length; i++)
    {
      if (bWriteEmpties)
      {
        if (i > 0)
        {
          strBuf.append(strJoin);
        }
      }
      else
      {
        // Null and whitespace-only entries are skipped, and the separator is added only once
        // something has been written. {"a", "", "b"} with "," gives "a,b", or "a,,b" when
        // bWriteEmpties is set.
        if (StringUtil.isEmpty(strs[i]))
        {
          continue;
        }
        else if (strBuf.length() > 0)
        {
          strBuf.append(strJoin);
        }
      }
      strBuf.append(strs[i]);
    }
    return strBuf.toString();
  }

  /**
   * @param iType
   * @return FormattedText.Type
   */
  public static FormattedText.Type getFormatType(int iType)
  {
    // Any value other than 0 (PLAIN_TEXT) and 2 (SMART_TEXT) maps to HTML.
    FormattedText.Type ftType = FormattedText.Type.HTML;
    if (iType == 0)
    {
      ftType = FormattedText.Type.PLAIN_TEXT;
    }
    else if (iType == 2)
    {
      ftType = FormattedText.Type.SMART_TEXT;
    }
    return ftType;
  }

  /**
   * @param cType
   * @return FormattedText.Type
   */
  public static FormattedText.Type getFormatType(String cType)
  {
    // Null, or any code other than P or H in either case, maps to SMART_TEXT.
    // getFormatTypeAsString maps back the same way, with null giving "S".
    FormattedText.Type ftType = FormattedText.Type.SMART_TEXT;
    if (null != cType)
    {
      if (cType.equalsIgnoreCase("P"))
      {
        ftType = FormattedText.Type.PLAIN_TEXT;
      }
      else if (cType.equalsIgnoreCase("H"))
      {
        ftType = FormattedText.Type.HTML;
      }
    }

    return ftType;
  }

  /**
   * @param ftType
   * @return String
   */
  public static String getFormatTypeAsString(FormattedText.Type ftType)
  {
    String cType = "S";
    if (null != ftType)
    {
      if (ftType.equals(FormattedText.Type.PLAIN_TEXT))
      {
        cType = "P";
      }
      else if (ftType.equals(FormattedText.Type.HTML))
      {
        cType = "H";
      }
    }

    return cType;
  }
}
