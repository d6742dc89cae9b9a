package blackboard.platform.security.impl;

import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.XssFilter;
import blackboard.platform.security.XssFilterSafeBaseUrlProvider;
import blackboard.platform.security.XssFilterSafeBaseUrlProviderFactory;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This XssFilter implementation utilizes configuration files to provide
 * configuration details for controlling both what gets through or filtered out
 * and the nature of what that modification would look like in either event.
 */
public class RegexXssFilter implements XssFilter
{
  private static final String OTHER_PREFIX = "other.";
  private static final String REPLACEMENT_SUFFIX = ".replacement";
 
  /* (non-Javadoc)
   * @see blackboard.platform.security.XssFilter#sanitize(java.lang.String)
   */
  @Override
  public String sanitize(String input)
  {
    // Null and empty input are returned unchanged; every other input passes through the same fixed
    // order of steps, each working on the output of the one before.
    if (input != null && input.length() != 0)
    {
      // Cleanup runs first so that null characters and whitelisted numeric character references
      // are already removed or turned into plain letters before the tag, attribute and URL
      // patterns look at the text.
      String output = cleanup(input);

      if (_disabledTags != null)
      {
        output = _disabledTags.matcher(output).replaceAll(_disabledTagReplacement);
      }

      if (_disabledAttributes != null)
      {
        output = _disabledAttributes.matcher(output).replaceAll(_disabledAttributeReplacement);
      }

      // URL attributes are only filtered when all three patterns are configured; the safe-base
      // pattern is chosen per URL, so a missing one disables this step entirely.
      if (_urlAttributes != null && _invalidUrl != null && _invalidSafeBaseUrl != null)
      {
        output = filterUrl(output, _urlAttributes, _invalidSafeBaseUrl, _invalidUrl);
      }

      if (_hrefAttributes != null && _invalidHref != null)
      {
        // Passing null as the safe-base pattern means href values are always checked against
        // invalid_href, never against the looser safe-base rule.
        output = filterUrl(output, _hrefAttributes, null, _invalidHref);
      }

      if (_otherPatterns != null)
      {
        // Prohibited-string patterns run first in their configured order, then "other." patterns
        // in name order, as built by the constructor.
        for (CustomPattern p : _otherPatterns)
        {
          output = p._pattern.matcher(output).replaceAll(p._replacement);
        }
      }

      return output;
    }
    return input;
  }

  /**
   * Since order may be important for how these "other" patterns are executed,
   * order is enforced alphabetically by name. Equality is based on the name
   * only, and there is no accessor for any of the private fields. NOTE: this
   * presently allows duplicates.
   */
  private static final class CustomPattern implements Comparable<CustomPattern>
  {
    private final String _name;
    private final Pattern _pattern;
    private final String _replacement;
    
    private CustomPattern(String name, Pattern pattern, String replacement)
    {
      if (name == null || pattern == null || replacement == null)
      {
        throw new IllegalArgumentException();
      }
      _name = name;
      _pattern = pattern;
      _replacement = replacement;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(CustomPattern o)
    {
      // Plain String ordering, so "other.10" sorts before "other.9"; names need matching widths to
      // keep a numeric order.
      return _name.compareTo(o._name);
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((_name == null) ? 0 : _name.hashCode());
      return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (obj == null)
      {
        return false;
      }
      if (getClass() != obj.getClass())
      {
        return false;
      }
      CustomPattern other = (CustomPattern)obj;
      if (_name == null)
      {
        if (other._name != null)
        {
          return false;
        }
      }
      else if (!_name.equals(other._name))
      {
        return false;
      }
      return true;
    }
  }

  private static final Pattern _commentTemplate = Pattern.compile(Pattern.quote("@X@comment@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern _commaTemplate = Pattern.compile(Pattern.quote("@X@comma@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern _tagTemplate = Pattern.compile(Pattern.quote("@X@tag@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern _attributeTemplate = Pattern.compile(Pattern.quote("@X@attribute@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern _stringTemplate = Pattern.compile(Pattern.quote("@X@string@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern _charTemplate = Pattern.compile(Pattern.quote("@X@char@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern _charHexTemplate = Pattern.compile(Pattern.quote("@X@char.hex@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern _charDecimalTemplate = Pattern.compile(Pattern.quote("@X@char.decimal@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern _urlTemplate = Pattern.compile(Pattern.quote("@X@url@X@"), Pattern.CASE_INSENSITIVE);

  private final Properties _properties;
  private final Pattern _nullChar;
  private final Pattern _numericCharacterReference;
  private final Pattern _urlTrim;
  private final Pattern _disabledAttributes;
  private final String _disabledAttributeReplacement;
  private final Pattern _disabledTags;
  private final String _disabledTagReplacement;
  private final Pattern _invalidHref;
  private final Pattern _invalidUrl;
  private final Pattern _invalidSafeBaseUrl;
  private final Pattern _urlAttributes;
  private final Pattern _hrefAttributes;
  private final String _commentsPattern;
  private final String _urlReplacement;
  private final List<CustomPattern> _otherPatterns;

  private Pattern _safeBaseUrlPattern;
  
  /** Do not sort on this list or you will break logic that relies on the position of entries in the list */
  private final Collection<String> _safeBaseUrlProviderIds;

  protected RegexXssFilter(Properties properties)
  {
    _properties = properties;

    // Each load returns null when its property is missing or blank, and sanitize then skips that
    // step.
    _nullChar = loadPattern("null_char");
    _commentsPattern = loadString("comments");
    _numericCharacterReference = loadPattern("numeric_character_reference");
    _urlTrim = loadPattern("url_trim");
    _disabledAttributes = loadPattern("disabled_attributes", "disabled_attributes.template", _attributeTemplate);
    _disabledAttributeReplacement = loadString("disabled_attributes.replacement", "");
    _disabledTags = loadPattern("disabled_tags", "disabled_tags.template", _tagTemplate);
    _disabledTagReplacement = loadString("disabled_tags.replacement", "");
    _hrefAttributes = loadPattern("href_attributes", "attribute_value.template", _attributeTemplate);
    _urlAttributes = loadPattern("url_attributes", "attribute_value.template", _attributeTemplate);
    _invalidUrl = loadPattern("invalid_url");
    // If invalid_url is configured without invalid_safe_base_url, the URL-attribute step never
    // runs.
    _invalidSafeBaseUrl = loadPattern("invalid_safe_base_url");
    _invalidHref = loadPattern("invalid_href");
    _urlReplacement = loadString("url.replacement", "");
    
    _safeBaseUrlPattern = null;
    _safeBaseUrlProviderIds = new ArrayList<String>();

    // Load all other patterns, but to insure order load prohibited_strings
    // patterns first then load the other patterns.
    List<CustomPattern> otherPatterns = new ArrayList<CustomPattern>();
    List<CustomPattern> patterns = loadProhibitedStringsPatterns();
    if (patterns != null)
    {
      otherPatterns.addAll(patterns);
    }

    patterns = loadOtherPatterns();
    if (patterns != null)
    {
      otherPatterns.addAll(patterns);  
    }

    // Null rather than an empty list, so sanitize can skip the loop with a null check.
    _otherPatterns = otherPatterns.isEmpty() ? null : otherPatterns;
  }
  

  /**
   * Replaces invalid character sequences
   */
  private String cleanup(String input)
  {
    String output = input; // Only assign a new String to output when it needs to change

    // Remove null characters, regardless of where they are
    if (_nullChar != null)
    {
      output = _nullChar.matcher(output).replaceAll("");
    }

    // Whitelist numeric character references (convert them to ASCII for easier pattern matching)
    if (_numericCharacterReference != null)
    {
      Matcher matcher = _numericCharacterReference.matcher(output);
      StringBuffer buf = new StringBuffer();

      while (matcher.find())
      {
        // Group 1 is taken as the optional hex marker and group 2 as the digits, so the configured
        // pattern must capture them in that order.
        String number = matcher.group(2);

        if (StringUtil.isEmpty(number)) // Force removal of '&#'
        {
          matcher.appendReplacement(buf, "");
        }
        else
        {
          // Leading zeros do not change the referenced character, so they are
          // ignored here.
          String significant = number.replaceFirst("^0+(?=.)", "");

          // Don't try to convert longer sequences; only sequences of up to
          // three significant digits are handled.
          if (significant.length() < 4)
          {
            String isHex = matcher.group(1);
            int digit = Integer.parseInt(significant, isHex == null || !"x".equalsIgnoreCase(isHex) ? 10 : 16);

            // Remove control characters
            if (digit < 32 || digit == 127)
            {
              matcher.appendReplacement(buf, "");
            }
            // Only append characters in whitelist
            else if (digit > 64 && digit < 91
                || digit > 96 && digit < 123
                || digit == 40
                || digit == 41
                || digit == 58)
            {
              matcher.appendReplacement(buf, String.valueOf((char)digit));
            }
          }
        }
      }
      matcher.appendTail(buf);
      output = buf.toString();
    }

    return output;
  }


  /**
   * Replaces attribute values matched by the given pattern that contain an
   * invalid URL.
   */
  private String filterUrl(String input, Pattern pattern, Pattern safeBaseInvalidPattern, Pattern invalidPattern)
  {
    Matcher matcher = pattern.matcher(input);
    StringBuffer sb = new StringBuffer();

    while (matcher.find())
    {
      // group() is the whole match, so the URL value is taken from what _urlTrim leaves of it.
      String url = matcher.group();

      if (url == null)
      {
        continue; // If there's no URL the pattern (quotes) won't match anything
                  // anyway.
      }


      // Keeps only group 2 of url_trim, so that pattern must capture the bare value as its second
      // group.
      url = _urlTrim.matcher(url).replaceAll("$2");  // If present, get the URL value without the quotes.

      // After trimming the URL, the length could be 0 (i.e. attribute="")
      // Note that if length is 0, then there will be no end quote anyway
      if (url.length() == 0)
      {
        continue;
      }

      // Get the decoded URL for further evaluation
      String decodedUrl;
      // Decodes repeatedly until the value stops changing, so URLs encoded two or more times
      // cannot slip past the invalid pattern.
      while (!(decodedUrl = UrlUtil.decodeUrl(url)).equals(url))
      {
        url = decodedUrl;
      }

      Pattern invalid = invalidPattern;

      if (safeBaseInvalidPattern != null && hasSafeBaseUrl(url))
      {
        invalid = safeBaseInvalidPattern;
      }

      if (invalid.matcher(url).find())
      {
        // The whole match is replaced with ="..." carrying the decoded, stripped URL, so the
        // attribute pattern is expected to match from the "=" on.
        url = invalid.matcher(url).replaceAll(""); // Remove all occurrences of the bad pattern
        url = url.replace("\"", "&quot;"); // Keep the value inside the quoted attribute
        String replacement = new StringBuilder("=\"").append(
            _urlTemplate.matcher(_urlReplacement).replaceAll(Matcher.quoteReplacement(url)))
                .append("\"").toString();
        // Only matches that contain an invalid pattern are rewritten; all others are copied
        // through by appendReplacement/appendTail.
        matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
      }
    }
    matcher.appendTail(sb);
    return sb.toString();
  }

  private boolean hasSafeBaseUrl(String url)
  {
    // The provider ids are compared on every call so the cached pattern is rebuilt whenever the
    // registered providers change; this relies on the id list keeping its order.
    Collection<String> baseUrlProviderIds = XssFilterSafeBaseUrlProviderFactory.getProviderIds();

    if (!_safeBaseUrlProviderIds.equals(baseUrlProviderIds))
    {
      _safeBaseUrlProviderIds.clear();
      _safeBaseUrlProviderIds.addAll(baseUrlProviderIds);
      _safeBaseUrlPattern = null;
      if (baseUrlProviderIds != null && !baseUrlProviderIds.isEmpty())
      {
        StringBuilder urlPatternPart = new StringBuilder();
        Collection<XssFilterSafeBaseUrlProvider> urlProviders = XssFilterSafeBaseUrlProviderFactory
            .getUrlProviders();
        Set<String> baseUrls = new HashSet<String>();
        
        for (XssFilterSafeBaseUrlProvider provider : urlProviders)
        {
          baseUrls.addAll(provider.getSafeBaseUrls());
        }
        boolean first = true;
        for (String baseUrl : baseUrls)
        {
          if (!first)
          {
            urlPatternPart.append("|");
          }
          urlPatternPart.append(Pattern.quote(baseUrl));
          first = false;
        }

        if (StringUtil.notEmpty(urlPatternPart.toString()))
        {
          StringBuilder pattern = new StringBuilder("^[^:/?#]+://((?:[^/?#]*[.@])?(?:")
              .append(urlPatternPart).append("))($|/)");
          _safeBaseUrlPattern = Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE);
        }
      }
    }
    return _safeBaseUrlPattern == null ? false : _safeBaseUrlPattern.matcher(url).find();
  }


  private List<CustomPattern> loadProhibitedStringsPatterns()
  {
    List<CustomPattern> otherPatterns = new ArrayList<CustomPattern>();

    String template = loadString("prohibited_strings.template");
    List<String> list = loadList("prohibited_strings");

    if (template != null && list != null)
    {
      Map<Character, String> rc = new HashMap<Character, String>();
      String rcTemplate = loadString("reserved_char.template");

      if (rcTemplate != null)
      {
        List<String> rcList = loadList("reserved_chars");

        if (rcList != null)
        {
          for (String s : rcList)
          {
            // Each reserved_chars entry must be a single character; an empty entry never arrives
            // here because loadList drops blanks.
            if (s.length() > 1)
            {
              throw new RuntimeException("Invalid string " + s + " found in property reserved_chars.");
            }
            Character c = s.charAt(0);

            String output = _charTemplate.matcher(rcTemplate).replaceAll(
                Matcher.quoteReplacement(Pattern.quote(String.valueOf(c))));
            output = _charHexTemplate.matcher(output).replaceAll(
                Matcher.quoteReplacement(addEmbeddedComment(Integer.toHexString(c))));
            output = _charDecimalTemplate.matcher(output).replaceAll(
                Matcher.quoteReplacement(addEmbeddedComment(String.valueOf((int)c))));

            rc.put(c, output);
          }
        }
      }

      List<String> replacements = loadList("prohibited_strings.replacement");

      // A count mismatch is logged and every prohibited string falls back to an empty replacement
      // rather than pairing values by position.
      if (replacements != null && replacements.size() != list.size())
      {
        LogService ls = LogServiceFactory.getInstance();
        ls.logError("", new IllegalArgumentException("The property 'prohibited_strings.replacement' if present must contain the same number of comma-delimited elements as the property 'prohibited_strings'. The replacement will default to the empty string."));
        replacements = null;
      }

      String cTemplate = loadString("char.template", "@X@char@X@");
      Matcher m = _charTemplate.matcher(cTemplate);

      for (String s : list)
      {
        StringBuilder buf = new StringBuilder();

        for (char c : s.toCharArray())
        {
          if (rc.containsKey(c))
          {
            buf.append(rc.get(c));
          }
          else
          {
            buf.append(m.replaceAll(
                Matcher.quoteReplacement(Pattern.quote(String.valueOf(c)))));
          }
        }

        String key = "prohibited_strings." + s;
        // Replacements are consumed in list order, so the n-th replacement goes with the n-th
        // prohibited string.
        String replacement = replacements != null ? replacements.remove(0) : "";

        // This may seem inefficient, repeatedly performing replacements and
        // compiling the result each time, but much of these have subtle
        // differences, and this method is only called on construction.
        String pattern = _stringTemplate.matcher(template).replaceAll(Matcher.quoteReplacement(buf.toString()));
        // If the comments property is missing, _commentsPattern is null and this call fails while
        // the object is being built.
        pattern = _commentTemplate.matcher(pattern).replaceAll(Matcher.quoteReplacement(_commentsPattern));

        otherPatterns.add(new CustomPattern(key, Pattern.compile(pattern, Pattern.CASE_INSENSITIVE), replacement));
      }
    }

    return otherPatterns.isEmpty() ? null : otherPatterns;
  }

  
  private String addEmbeddedComment(String input)
  {
    StringBuilder sb = new StringBuilder();
    
    for (char c : input.toCharArray())
    {
      sb.append(c); 
      sb.append("@X@comment@X@");
    }
    
    return sb.toString();
  }

  
  private List<CustomPattern> loadOtherPatterns()
  {
    List<CustomPattern> otherPatterns = new ArrayList<CustomPattern>();
    
    // Keys are compared in lowercase. Present definition is if the key
    // starts with OTHER_PREFIX and does not end with REPLACEMENT_SUFFIX
    for (Object o : _properties.keySet())
    {
      // Assumes all keys are Strings, which holds for properties loaded from a file.
      String key = (String)o;
      String lcKey = key.toLowerCase();

      if (lcKey.startsWith(OTHER_PREFIX) && !lcKey.endsWith(REPLACEMENT_SUFFIX))
      {
        String value = loadString(key);
        otherPatterns.add(new CustomPattern(key, Pattern.compile(value, Pattern.CASE_INSENSITIVE),
            loadString(key + REPLACEMENT_SUFFIX, "")));
      }
    }

    // Lets insure order by some sort of consistent name:
    Collections.sort(otherPatterns);

    return otherPatterns.isEmpty() ? null : otherPatterns;
  }
  

  /**
   * Builds an alternation of the template filled with each list entry, or
   * returns null.
   * 
   * @param listKey
   * @param templateKey
   * @param templatePattern
   * @return
   */
  private Pattern loadPattern(String listKey, String templateKey, Pattern templatePattern)
  {
    String template = loadString(templateKey);

    if (template != null)
    {
      List<String> list = loadList(listKey);

      if (list != null)
      {
        StringBuilder sb = new StringBuilder();
        Matcher m = templatePattern.matcher(template);

        for (String s : list)
        {
          // Each entry is inserted literally into the template, and the results are joined with
          // "|".
          sb.append(m.replaceAll(Matcher.quoteReplacement(s))).append("|");
        }

        // Remove the last character (OR delimiter)
        sb.deleteCharAt(sb.length() - 1);

        return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
      }
    }

    return null;
  }


  /**
   * Compile a regexp from a string, or return null.
   * 
   * @param key
   * @return
   */
  private Pattern loadPattern(String key)
  {
    String value = loadString(key);
    if (value != null)
    {
      return Pattern.compile(value, Pattern.CASE_INSENSITIVE);
    }
    return null;
  }


  /**
   * Load a trimmed string from the Properties or null if it does not exist or
   * is blank.
   * 
   * @param key
   * @return value
   */
  private String loadString(String key)
  {
    String value = _properties.getProperty(key);
    if (value != null && (value = value.trim()).length() == 0)
    {
      value = null;
    }
    return value;
  }


  private String loadString(String key, String defaultValue)
  {
    String value = loadString(key);

    if (value == null)
    {
      value = defaultValue;
    }

    // A default containing only spaces trims to an empty string; it is not turned into null.
    return value.trim();
  }


  /**
   * Load a comma separated value from the Properties or return null if it does
   * not exist.
   * 
   * @param key
   * @return
   */
  private List<String> loadList(String key)
  {
    String value = loadString(key);
    if (value != null)
    {
      // A literal comma inside an entry is written as the comma template and restored here after
      // splitting; blank entries are dropped, and if none remain the result is null.
      String[] input = value.trim().split(",");
      if (input != null)
      {
        List<String> output = new ArrayList<String>();
        for (int i = 0; i < input.length; i++)
        {
          if (input[i] != null && (input[i] = input[i].trim()).length() > 0)
          {
            output.add(_commaTemplate.matcher(input[i]).replaceAll(","));
          }
        }
        return output.isEmpty() ? null : output;
      }
    }
    return null;
  }
}
