package blackboard.util;

import blackboard.base.FormattedText;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

/**
 * Utility class to help with String helper methods. This will delegate to other Util classes to perform specific operations
 * so users can reference this if they are unsure of which class to use. Commonly used methods should be stored in this
 * class with more specific methods in the applicable Utility classes.
 */
public class StringUtil
{
  /**
   * Retrieves index of the first occurrence of the specified char value in the source string starting from fromIndex. This
   * is a case insensitive search.
   *
   * @param sourceStr
   *          the source string.
   * @param searchChar
   *          the target char.
   * @param fromIndex
   *          the starting index.
   *
   * @return int the first index of the specified char, or -1 if not found.
   */
  public static final int indexOfIgnoreCase(final String sourceStr, final int searchChar, final int fromIndex)
  {
    // Both strings are lowercased with the default locale before the search, so fromIndex and the
    // result refer to the lowercased copy.
    return (sourceStr.toLowerCase()).indexOf(Character.toLowerCase((char) searchChar), fromIndex);
  }

  /**
   * Retrieves index of the first occurrence of the specified char value in the source string. This is a case insensitive
   * search.
   *
   * @param sourceStr
   *          the source string.
   * @param searchChar
   *          the target char.
   *
   * @return int the first index of the specified char, or -1 if not found.
   */
  public static final int indexOfIgnoreCase(final String sourceStr, final int searchChar)
  {
    return indexOfIgnoreCase(sourceStr, searchChar, 0);
  }

  /**
   * Compares two String objects for equality and returns true if they are equal.
   * 
   * @param strValue1 first string passed in for comparison
   * @param strValue2 second string passed in for comparison
   * @return true if the two Strings are equal, false if they are not
   */
  public static final boolean isEqual(final String strValue1, final String strValue2)
  {
    // Two nulls are equal; a null and a non-null never are.
    if (strValue1 == null)
    {
      if (strValue2 == null)
      {
        return true;
      }

      return false;
    }

    if (strValue2 == null)
    {
      return false;
    }

    return strValue1.equals(strValue2);
  }

  /**
   * Compares two Strings for equality ignoring case, either could be null.
   * <p>
   * This does a check for reference equality first.
   * 
   * @param strValue1 first string passed in for comparison
   * @param strValue2 second string passed in for comparison
   * @return true if the two Strings are equal, false if they are not
   */
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "ES_COMPARING_PARAMETER_STRING_WITH_EQ", justification = "Direct comparison is reasonable in this context")
  public static final boolean isEqualIgnoreCase(final String strValue1, final String strValue2)
  {
    // Reference equality also covers the case where both are null.
    if (strValue1 == strValue2)
    {
      return true;
    }

    if (strValue1 == null || strValue2 == null)
    {
      return false;
    }

    return strValue1.equalsIgnoreCase(strValue2);
  }

  /**
   * Retrieves index of the first occurrence of the specified String value in the source string starting from fromIndex. This
   * is a case insensitive search.
   *
   * @param sourceStr
   *          the source string.
   * @param searchStr
   *          the target String.
   * @param fromIndex
   *          the starting index.
   *
   * @return int the first index of the specified String, or -1 if not found.
   */
  public static final int indexOfIgnoreCase(final String sourceStr, final String searchStr, final int fromIndex)
  {
    return (sourceStr.toLowerCase()).indexOf(searchStr.toLowerCase(), fromIndex);
  }

  /**
   * Retrieves index of the first occurrence of the specified String value in the source string. This is a case insensitive
   * search.
   *
   * @param sourceStr
   *          the source string.
   * @param searchStr
   *          the target String.
   *
   * @return int the first index of the specified String, or -1 if not found.
   */
  public static final int indexOfIgnoreCase(final String sourceStr, final String searchStr)
  {
    return indexOfIgnoreCase(sourceStr, searchStr, 0);
  }

  /**
   * Checks if the specified StringBuilder sb is empty.
   * 
   * @param sb
   *          the StringBuilder to be checked
   * @return true if the specified StringBuild is empty
   */
  public static final boolean isEmpty(final StringBuilder sb)
  {
    return isEmpty(sb.toString());
  }

  /**
   * Checks if the specified String str is empty.
   * 
   * @param str
   *          the string to be checked
   * @return true if the specified String is empty
   */
  public static final boolean isEmpty(final String str)
  {
    // Whitespace-only text counts as empty, because trim drops every character up to U+0020; " \t"
    // is empty.
    return null == str || 0 == str.trim().length();
  }

  /**
   * Checks if the specified CharSequence str is empty.
   * 
   * @param str
   *          the CharSequence to be checked
   * @return true if the specified String is empty
   */
  public static final boolean isEmpty(final CharSequence str)
  {
    return null == str || isEmpty(str.toString());
  }

  /**
   * Checks if the specified str is not empty.
   * 
   * @param str
   *          the String to be checked
   * @return true if the specified String is not empty
   */
  public static final boolean notEmpty(final String str)
  {
    return null != str && 0 != str.trim().length();
  }

  /**
   * Checks if the specified str is not empty.
   * 
   * @param str
   *          the CharSequence to be checked
   * @return true if the specified String is not empty
   */
  public static final boolean notEmpty(final CharSequence str)
  {
    return null != str && notEmpty(str.toString());
  }

  /**
   * Checks if the specified str is not empty.
   * 
   * @param formattedText
   *          the formatted text object with the text to be checked
   * @return true if the specified String is not empty
   */
  public static final boolean notEmpty(final FormattedText formattedText)
  {
    // A FormattedText whose text is null or blank counts as empty.
    return null != formattedText && notEmpty(formattedText.getText());
  }

  /**
   * <p>
   * Returns a substring of the specified text string, limited by the specified number of characters.
   * </p>
   * <p>
   * If the length of the string passed in is longer than the number of characters, "..." is appended at the end of the
   * substring.
   * </p>
   * 
   * @param value
   *          The string from which a substring is to be extracted.
   * @param iLimit
   *          The maximum number of characters of the substring.
   * @return The substring of the specified text string, or null if the string passed in is null.
   */
  public static final String getSubString(String value, int iLimit)
  {
    // If String is longer than iLimit, insert Ellipses
    if (value != null && value.length() > iLimit)
    {
      value = value.substring(0, iLimit);

      // Try to trim to the last whole word
      int lastSpace = value.lastIndexOf(" ");

      // Cutting back to the last space keeps whole words. A space at index 0 is not used, so this
      // cut never leaves an empty string.
      if (lastSpace > 0)
      {
        value = value.substring(0, lastSpace);
      }

      // The ellipsis is added after the cut, so the result can be up to 3 characters longer than
      // iLimit: "hello world foo" with 12 gives "hello world...".
      value += "...";
    }

    return value;

  }

  /**
   * <p>
   * Returns the <code>String</code> representation of the <code>Object</code> argument.
   * </p>
   * <p>
   * If the argument is a string, it will return that string. If not, but the argument is not <code>null</code>, it will
   * return the string representation of the object. If the argument is <code>null</code> or its representation is empty,
   * it will return the default string passed in.
   * </p>
   * <p>
   * The representation of the argument is the same as the result of the expression <code>String.valueOf(obj)</code>.
   * </p>
   * 
   * @param obj
   *          The object to be evaluated.
   * @param sDefault
   *          The value returned if the object is <code>null</code> or its representation is empty.
   * @return The string representing the argument, or the default string if the argument is <code>null</code> or empty.
   */
  public static final String valueOf(Object obj, String sDefault)
  {
    if (obj == null) return sDefault;
    String theString = String.valueOf(obj);

    // Only a zero-length representation falls back to sDefault. Unlike isEmpty, whitespace-only
    // text such as " " is returned as is.
    if (theString.length() == 0)
    {
      return sDefault;
    }
    else
    {
      return theString;
    }
  }

  /**
   * Converts the given string from from one character set to another.
   * <p>
   * 
   * @param orig
   *          the original string which needs to be converted.
   * @param origCharSet
   *          the original character set.
   * @param tgtCharSet
   *          the target character set.
   * @return the converted string.
   */
  public static final String convert(final String orig, final String origCharSet, final String tgtCharSet)
  {
    String converted = orig;
    try
    {
      // Any failure, such as an unknown charset name or a null orig, is logged at debug level and
      // orig is returned unchanged.
      converted = new String(converted.getBytes(origCharSet), tgtCharSet);
    }
    catch (final Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("convertTo", exc);
    }
    return converted;
  }

  /**
   * Truncates a string to the desired length (exclusive), appending the localized ellipsis.
   * <p>
   * Example: truncate("1234", 4) => "1234" Example: truncate(null, 4) => null
   * 
   * @param value
   *          string to truncate
   * @param length
   *          length at which to truncate
   * @return truncated string
   */
  public static final String truncate(final String value, final int length)
  {
    return truncate(value, length, true);
  }

  /**
   * Escapes plain text or removes html tags from formatted text, then truncates it.
   * 
   * @param ft
   *          FormattedText to truncate
   * @param length
   *          length at which to truncate
   * @return truncated string, or null if there is no text
   */
  public static final String truncate(final FormattedText ft, final int length)
  {
    String text = null;

    if (ft != null)
    {
      text = ft.getText();
      if (text != null)
      {
        // Plain text is escaped with PLAIN_TEXT_VM, which leaves line breaks as they are rather
        // than turning them into <br>. Other types only lose their tags.
        if (FormattedText.Type.PLAIN_TEXT.equals(ft.getType()))
        {
          // Escaping comes before truncation, so length counts escaped characters: "&" uses five
          // ("&amp;"). The text is also resolved, and blank plain text becomes "&nbsp;" before it
          // is truncated.
          text = TextFormat.format(text, TextFormat.PLAIN_TEXT_VM);
        }
        else
        {
          text = TextFormat.stripTags(text);
        }
      }
    }

    return truncate(text, length);
  }

  /**
   * Truncates a string to the desired length (exclusive).
   * <p>
   * Example: truncate("12345", 4, false) => "1234" Example: truncate("1234", 4, *boolean*) => "1234" Example: truncate(null,
   * 4, *boolean*) => null
   * 
   * @param value
   *          string to truncate
   * @param length
   *          length at which to truncate
   * @param bIncludeEllipsis
   *          truncate string the length if bIncludeEllipsis = false, otherwise (bIncludeEllipsis = true) truncate string so
   *          the localized ellipsis can be appended to the end.
   * @return truncated string
   */
  public static final String truncate(String value, int length, boolean bIncludeEllipsis)
  {
    // Truncate String if String is longer than iLimit
    if (value != null && value.length() > length)
    {
      if (!bIncludeEllipsis)
      {
        value = value.substring(0, length);
      }
      else
      {
        // The bundle is looked up on every call that truncates. Strings that already fit never
        // reach it.
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
        String ellipsis = bundle.getString("common.ellipsis");
        int ellipsisLength = ellipsis.length() - 3;//subtract the '...' 
        if (ellipsisLength < length)
        {
          // The template's length minus 3 is taken as the number of characters it adds around the
          // value. The value is cut short by that much before being formatted in: with length 10
          // and an allowance of 3, seven characters are kept.
          value = value.substring(0, length - ellipsisLength);
          value = bundle.getString("common.ellipsis", value);
        }
        else
        {
          // When the allowance leaves no room for any text, the value is cut to length with no
          // ellipsis.
          value = value.substring(0, length);
        }
      }
    }

    return value;
  }

  /**
   * Truncates a string to the desired length and then appends the requested string up to string's max length.
   * <p>
   * If the value to truncate is empty, or the value to append alone reaches the max length, the value to append takes its
   * place and is truncated instead. Returns an empty string if maxLength is not positive or both values are blank.
   * 
   * @param maxLength
   * @param valueTotruncate
   * @param valueToAppend
   * @return String string that has been truncated and appended
   */
  public static final String truncateAndAppend(int maxLength, String valueTotruncate, String valueToAppend)
  {
    String maxLengthString = "";

    /* valueTotruncate and valueToAppend cannot both be blank. */
    if (maxLength > 0 && (!isEmpty(valueTotruncate) || !isEmpty(valueToAppend)))
    {
      // A null valueToAppend counts as nothing to add. Otherwise, a blank valueTotruncate, or an
      // append that alone fills maxLength, makes valueToAppend the only text. That text is then
      // cut to maxLength with no suffix.
      if (null == valueToAppend)
      {
        valueToAppend = "";
      }
      else if (isEmpty(valueTotruncate) || valueToAppend.length() >= maxLength)
      {
        /* Set valueTotruncate to valueToAppend and valueToAppend to nothing. */
        valueTotruncate = valueToAppend;
        valueToAppend = "";
      }

      // valueTotruncate is non-null here. When valueToAppend is null, the outer test forces
      // valueTotruncate to be non-blank. Otherwise a blank valueTotruncate has been replaced by
      // valueToAppend.
      int fullLength = valueTotruncate.length() + valueToAppend.length();

      if (fullLength > maxLength)
      {
        int lengthOver = fullLength - maxLength;

        int maxLengthIndexNonInclusive = valueTotruncate.length() - lengthOver;

        // maxLengthIndexNonInclusive is always at least 1: it equals maxLength minus the append
        // length, and after the swap above the append length is below maxLength. Example:
        // maxLength 10 with "HelloWorld!" and "-x" gives fullLength 13, 3 over, 8 kept:
        // "HelloWor-x".
        valueTotruncate = truncate(valueTotruncate, maxLengthIndexNonInclusive, false);
      }

      maxLengthString = valueTotruncate + valueToAppend;
    }

    return maxLengthString;
  }


  /**
   * Checks if string contains any multi byte characters. Multi byte character is defined as any character having more than
   * 1 byte in UTF-8 encoding.
   * 
   * @param value
   *          string to be checked for multi byte characters.
   * @return if the string contains any multi byte characters
   * @throws UnsupportedEncodingException
   */
  public static final boolean hasMultibyteCharacters(final String value) throws UnsupportedEncodingException
  {
    boolean hasMultibyteChars = false;

    if (!isEmpty(value))
    {
      for (final char character : value.toCharArray())
      {
        byte[] byteArray = String.valueOf(character).getBytes("UTF-8");
        // The first character that needs more than one UTF-8 byte ends the loop; "é", for example,
        // takes 2. Null and whitespace-only input report false.
        if (1 < byteArray.length)
        {
          hasMultibyteChars = true;
          break;
        }
      }
    }

    return hasMultibyteChars;
  }

  /**
   * Replaces occurrences of a string within a buffer. If any argument is null, nothing is replaced.
   * 
   * @param buf
   *          replacement target
   * @param toReplace
   *          string which will be replaced with {@code replacement}
   * @param replacement
   *          string which will replace occurrences of {@code toReplace}
   * @param firstOnly
   *          {@code true} if only the first occurrence is to be replaced, else replace all occurrences
   */
  private static void replace(final StringBuilder buf, final String toReplace, final String replacement,
      final boolean firstOnly)
  {
    if (buf == null || toReplace == null || replacement == null)
    {
      // No replacement needed if one is null
      return;
    }

    // Only the first hit is found here. In replace-all mode, later hits are searched from after
    // each replacement, so matches never overlap: replacing "aa" with "b" in "aaa" gives "ba".
    int index = buf.indexOf(toReplace);
    if (index != -1)
    {
      final int len = toReplace.length();
      final int replacementLen = replacement.length();
      if (firstOnly)
      {
        buf.replace(index, index + len, replacement);
      }
      else
      {
        /* Replace all occurrences */
        int newStartIndex;
        while (index != -1)
        {
          buf.replace(index, index + len, replacement);
          // Scanning resumes after the inserted replacement, so a replacement that contains
          // toReplace is never matched again and the loop ends. An empty toReplace also steps one
          // extra character, so replacing "" with "-" in "ab" gives "-a-b-".
          newStartIndex = index + replacementLen + (len == 0 ? 1 : 0);
          // An empty toReplace matches at the end of the buffer too; past the end the loop stops.
          index = (newStartIndex > buf.length()) ? -1 : buf.indexOf(toReplace, newStartIndex);
        }
      }
    }
  }

  /**
   * Replace substring within string. If original is null, returns an empty string. Also, replaces all occurrences of the
   * toReplace string.
   * 
   * @see #replaceFirst(StringBuilder, String, String)
   * 
   * @param buf
   *          replacement target
   * @param toReplace
   *          string which will be replaced with {@code replacement}
   * @param replacement
   *          string which will replace all occurrences of {@code toReplace}
   * @return the modified string
   */
  public static String replace(final String buf, final String toReplace, final String replacement)
  {
    // A null source yields an empty string, not null. TextFormat.unescape therefore turns null
    // input into "".
    if (buf == null)
    {
      return "";
    }
    final StringBuilder buff = new StringBuilder(buf);

    StringUtil.replace(buff, toReplace, replacement);

    return buff.toString();
  }

  /**
   * Replaces all occurrences of the toReplace string with another string. If any argument is null, nothing is replaced.
   * 
   * @see #replaceFirst(StringBuilder, String, String)
   * 
   * @param buf
   *          replacement target
   * @param toReplace
   *          string which will be replaced with {@code replacement}
   * @param replacement
   *          string which will replace all occurrences of {@code toReplace}
   */
  public static void replace(final StringBuilder buf, final String toReplace, final String replacement)
  {
    StringUtil.replace(buf, toReplace, replacement, false);
  }

  /**
   * Replaces the first occurrence of the toReplace string with another string. Convenience method delegating to
   * {@link #replaceFirst(StringBuilder, String, String)}.
   * 
   * @param input
   *          string to modify
   * @param toReplace
   *          to be replaced
   * @param replacement
   *          to replace with
   * @return converted string
   */
  public static String replaceFirst(final String input, final String toReplace, final String replacement)
  {
    final StringBuilder buff = new StringBuilder(input);
    StringUtil.replaceFirst(buff, toReplace, replacement);
    return buff.toString();
  }

  /**
   * Replaces the first occurrence of the toReplace string with another string. If any argument is null, nothing is
   * replaced.
   * 
   * @param buf
   *          to modify
   * @param toReplace
   *          to be replaced
   * @param replacement
   *          to replace with
   */
  public static void replaceFirst(final StringBuilder buf, final String toReplace, final String replacement)
  {
    StringUtil.replace(buf, toReplace, replacement, true);
  }

  /**
   * Convert to Title Case which means only convert first letter to uppercase.
   * 
   * @param text
   *          The input String to convert to title case.
   * @return The text converted to title case. If text is <b>null</b>, <b>""</b>, or <b> </b>, then the text returned in the
   *         input text.
   */
  public static String toTitleCase(String text)
  {
    if (notEmpty(text))
    {
      String uppercaseText = text.toUpperCase();
      String lowercaseText = text.toLowerCase();
      char uppercaseFirstLetter = uppercaseText.charAt(0);

      char[] textCharArr = lowercaseText.toCharArray();

      // Everything after the first character is lowercased: "hELLO wORLD" gives "Hello world". A
      // leading space stays in front, since only the first character is changed.
      textCharArr[0] = uppercaseFirstLetter;

      text = String.valueOf(textCharArr);
    }

    return text;

  }

  /**
   * Strips the enclosing quotes from the given text. Note: If text is null or shorter than size 1, the original
   * text will be returned.
   * <P/>
   * Will remove the leading and trailing double quotation mark (")
   * 
   * @param text
   *          The text to strip quotes from.
   * @return The text with the leading and trailing quotation marks (") removed. Note: If text is null or shorter than
   *         size 1, the original text will be returned.
   */
  public static String stripEnclosingQuotes(String text)
  {
    if (null == text || text.length() < 1)
    {
      return text;
    }

    String results = text;
    char firstChar = results.charAt(0);

    if (firstChar == '"')
    {
      results = results.substring(1);
    }

    // Each quote is removed independently, so "\"abc" gives "abc" and a lone quote gives an empty
    // string. This check keeps charAt from failing in that case.
    if (results.length() > 0)
    {
      char lastChar = results.charAt(results.length() - 1);

      if (lastChar == '"')
      {
        results = results.substring(0, results.length() - 1);
      }
    }

    return results;
  }

  /**
   * <p>
   * An optimized version of a filtering routine for making strings acceptable for JSON strings.
   * </p>
   * 
   * @param str
   *          String which can be any set of characters which may or may not include any number of carriage returns (\r)
   *          and/or new lines (\n), raw or as the escape sequences "\r" and "\n".
   * @return A String based on str parameter, but with all newline characters and their escape sequences changed to
   *         spaces, or null if str is null.
   */
  public static final String filterJson(final String str)
  {
    // sanity check
    if (str == null)
    {
      return str;
    }

    int i, iMax;

    // performance cycle checks
    for (i = 0, iMax = str.length(); i < iMax; i++)
    {
      if (str.charAt(i) == '\r' || str.charAt(i) == '\n')
      {
        break;
      }
      else if (str.charAt(i) == '\\' && i + 1 < iMax && (str.charAt(i + 1) == 'r' || str.charAt(i + 1) == 'n'))
      {
        break;
      }
    }
    // if full word is there, none of the strings had carriage returns or newlines
    if (i == iMax)
    {
      // When no line break or escape pair is found, the same instance is returned without copying.
      return str;
    }

    // copy the characters, replacing newlines and carriage returns with spaces
    char chars[] = str.toCharArray();
    char[] chNewLines = new char[iMax];
    System.arraycopy(chars, 0, chNewLines, 0, iMax);
    // chNewLines starts as a full copy, so the prefix before the first hit needs no rewriting. j
    // never exceeds i, because an escape pair writes one space for two input characters. The
    // backslash-n pair in "a\nb", read as four characters, becomes "a b".
    int j = i;

    for (; i < iMax; i++)
    {
      if (chars[i] == '\n' || chars[i] == '\r')
      {
        chNewLines[j++] = ' ';
      }
      else if (chars[i] == '\\' && i + 1 < iMax && (chars[i + 1] == 'r' || chars[i + 1] == 'n'))
      {
        chNewLines[j++] = ' ';
        i++;
      }
      else
      {
        chNewLines[j++] = chars[i];
      }
    }

    // Only the first j characters are kept, which drops the tail left over from the copy.
    return new String(chNewLines, 0, j);
  }

  /**
   * <P/>
   * truncateString give either 'value' or 'value.substring(0,size) + endingWith'.
   * 
   * @param value
   *          the string to truncate
   * @param size
   *          length at which to truncate
   * @param endingWith
   *          text appended when the value is truncated
   * @return the possibly truncated string
   */
  public static String truncateString(String value, int size, String endingWith)
  {
    String returnValue = value;
    if (returnValue.length() > size)
    {
      // endingWith is added on top of size, so the result can be size plus its length.
      returnValue = value.substring(0, size) + endingWith;
    }
    return returnValue;
  }

  /**
   * Joins String array into a single String.
   * 
   * @param strArray
   *          - Array of Objects which will be joined into one String by toString on the object
   * @param delimiter
   *          - The delimiter to join the String array.
   * @return String - The array of objects joined into one String.
   */
  public static String join(Object[] strArray, String delimiter)
  {
    if (strArray == null)
    {
      return "";
    }

    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < strArray.length; i++)
    {
      // Null elements and a null delimiter are written as "null" by StringBuilder.append. An empty
      // array gives an empty string.
      sb.append(strArray[i]);
      if (i < strArray.length - 1)
      {
        sb.append(delimiter);
      }
    }

    return sb.toString();
  }

  /**
   * Join a collection of String into a single String.
   * 
   * @param strList
   *          the collection to join
   * @param delimiter
   *          the delimiter to join the collection
   * @return String - The string containing the joined strings.
   */
  public static String join(Collection<?> strList, String delimiter)
  {
    if (strList == null)
    {
      return "";
    }
    return join(strList.toArray(), delimiter);
  }

  /**
   * Removes the first occurrence of substring from source.
   * 
   * @param source
   *          the string to remove the substring from
   * @param substring
   *          the substring to remove
   * @param caseSensitive
   *          whether the search for the substring is case sensitive
   * @return the source without the substring, or the source itself if the substring is not found
   */
  public static String removeSubstring(String source, String substring, boolean caseSensitive)
  {
    if (null == substring || null == source)
    {
      return source;
    }

    int i;

    if (caseSensitive)
    {
      i = source.indexOf(substring);
    }
    else
    {
      i = source.toLowerCase().indexOf(substring.toLowerCase());
    }

    // When the substring is not found, i is -1, and an empty substring gives an empty range.
    // cutString returns source unchanged in both cases.
    return cutString(source, i, i + substring.length());
  }

  /**
   * Removes the characters from index i (inclusive) to index j (exclusive). If the indices are not valid, the string is
   * returned unchanged.
   * 
   * @param str
   *          the string to cut
   * @param i
   *          start index, inclusive
   * @param j
   *          end index, exclusive
   * @return the cut string
   */
  protected static String cutString(String str, int i, int j)
  {
    // Negative, out-of-range or empty ranges leave str untouched rather than throwing.
    if (i < 0 || j > str.length() || i >= j)
    {
      return str;
    }
    return str.substring(0, i) + str.substring(j);
  }

}
