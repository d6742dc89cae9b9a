package blackboard.util;

import java.util.Enumeration;
import java.util.Properties;

/**
 * A class to wrap the <code>java.util.Properties</code> adding trimmed values and typed access
 * to the contents of the Properties.
 */

public class PropertiesReader extends Properties
{
  /**
   * A simple constructor.
   */
  public PropertiesReader()
  {
  }

  /**
   * Copy a java.util.Properties object into a string-property list.
   *
   * @param values source of the values to copy, possibly more efficiently than using load().
   */
  public PropertiesReader(Properties values)
  {
    // Only entries stored directly in values are copied, not its defaults; a non-String key throws
    // ClassCastException.
    Enumeration<Object> keys = values.keys();
    while (keys.hasMoreElements()) {
      String nextKey = (String)keys.nextElement();
      // Stored untrimmed; trimming happens only on read.
      super.setProperty(nextKey, values.getProperty(nextKey));
    }
  }

  /**
   * Calls the super implementation then trim both ends.
   *
   * @see java.util.Properties#getProperty(java.lang.String)
   */
  @Override
  public String getProperty(String key)
  {
    String ret = super.getProperty(key);
    // For example, " 42 " reads as "42", so the typed getters parse padded values.
    return ret == null ? null : ret.trim();
  }

  /**
   * Calls the trimming getProperty(java.lang.String) and falls back to the default value.
   *
   * @see java.util.Properties#getProperty(java.lang.String, java.lang.String)
   */
  @Override
  public String getProperty(String key, String defaultValue)
  {
    // A key with a blank value gives "", not the default.
    String ret = this.getProperty(key);
    return ret == null ? defaultValue : ret;
  }

  /**
   * Calls getProperty(java.lang.String) and converts to an int.
   *
   * @param key
   * @return the property value
   * @throws NumberFormatException if the key is not found or it's value doesn't parse a
   *           <code>java.lang.Integer</code>
   */
  public int getIntProperty(String key) 
  {
    String val= this.getProperty(key);
    // A missing key passes null to parseInt, which throws NumberFormatException.
    return Integer.parseInt(val);
  }
  /**
   * Calls getProperty(java.lang.String) and converts to an int.
   *
   * @param key
   * @param defaultValue a default value if the key is not found
   * @return the property value if found, or the default value if not found
   * @throws NumberFormatException if the key is found but it's value doesn't parse a
   *           <code>java.lang.Integer</code>
   */
  public int getIntProperty(String key, int defaultValue) 
  {
    String ret = this.getProperty(key);
    return ret == null ? defaultValue : Integer.parseInt(ret);
  }

  /**
   * Calls getProperty(java.lang.String) and converts it to a <code>boolean</code> value.
   *
   * @param key
   * @return the property value
   * @see Boolean#valueOf(String)
   */
  public boolean getBooleanProperty(String key) 
  {
    String ret = this.getProperty(key);
    // A missing key gives false; only "true" in any case gives true.
    return Boolean.valueOf(ret);
  }
  /**
   * Calls getProperty(java.lang.String) and converts it to a <code>boolean</code> value.
   *
   * @param key
   * @param defaultValue a default value if the key is not found
   * @return the property value
   * @see Boolean#valueOf(String)
   */
  public boolean getBooleanProperty(String key, boolean defaultValue) 
  {
    String ret = this.getProperty(key);
    return ret == null ? defaultValue : Boolean.valueOf(ret);
  }

  /**
   * Returns the part of a property name that matches the '*' of a template, removing the
   * template's prefix and suffix. The template has one of the forms:
   *
   * <pre>
   * *.suffix
   * prefix.*
   * prefix.*.suffix
   * </pre>
   *
   * @param propName a property name to modify
   * @param propNameTemplate a form with a '*' in it that matches the property name <br>
   *          like this <br>
   *          org.mail.*.smtp (matches org.mail.fred.smtp) <br>
   *          or start with a *, like this *.smtp (matches any name ending in .smtp)
   *          <br>
   *          or end with a *. like this org.mail.* (matches any name that starts with
   *          org.mail., including org.mail.)
   * @return null if no match, or the truncated string
   */
  private static final String stripTemplate(String propNameTemplate, String propName)
  {

    String prefix = null;
    String suffix = null;
    // Templates must have one of the three forms with a single '*'. For example, "org.mail.*.smtp"
    // gives prefix "org.mail." and suffix ".smtp", and "org.mail.fred.smtp" strips to "fred".
    if (propNameTemplate.startsWith("*.")) {
      prefix = "";
      suffix = propNameTemplate.substring(1);
    } else if (propNameTemplate.endsWith(".*")) {
      prefix = propNameTemplate.substring(0, propNameTemplate.length() - 1);
      suffix = "";
    } else {
      int loc = propNameTemplate.indexOf(".*.");
      prefix = propNameTemplate.substring(0, loc + 1);
      suffix = propNameTemplate.substring(loc + 2);
    }
    // The length test stops prefix and suffix from overlapping. With "a.*.a", the name "a.a" is
    // not matched, though it starts and ends with both parts.
    if (propName.length() >= prefix.length() + suffix.length()
        && propName.startsWith(prefix) && propName.endsWith(suffix)) {
      return propName.substring(prefix.length(), propName.length() - suffix.length());
    }
    return null;
  }

  /**
   * Creates a new properties list that contains all key-value pairs whose key name matches the
   * property name template given as argument. For example, the template
   *
   * <pre>
   * log.levels.*.severity
   * </pre>
   *
   * matches the line
   *
   * <pre>
   * log.levels.fred.severity=200
   * </pre>
   *
   * which is stored under the key "fred" if the template is stripped from the names.
   *
   * @param propNameTemplate
   * @param stripTemplateFromNames whether to store only the part matching the '*' as key
   * @return a new PropertiesReader instance, possible empty if no properties match the name template
   */
  public PropertiesReader listMatches(String propNameTemplate, boolean stripTemplateFromNames)
  {
    PropertiesReader p = new PropertiesReader();
    // Walks only keys stored directly, so defaults are never matched.
    for (Enumeration<Object> keys = (super.keys()); keys.hasMoreElements();) {
      String next = (String) (keys.nextElement());
      String newKey = stripTemplate(propNameTemplate, next);
      if (newKey != null) {
        // The value is read through super, so it is copied untrimmed. A prefix-form match can
        // strip to an empty key, e.g. "org.mail." under "org.mail.*".
        p.setProperty(stripTemplateFromNames ? newKey : next, (String) super.getProperty(next));
      }
    }
    return p;

  }
}
