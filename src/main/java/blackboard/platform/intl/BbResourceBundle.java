package blackboard.platform.intl;

import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.intl.resource.BbPropertyResourceBundle;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/** 
 *  A resource bundle is an OO representation of a set of strings in the same locale.
 *  This class is a wrapper for a java ResourceBundle. It is not a Bb datatype.
 *  The naming conventions for resource bundles should follow the java resource bundle format:
 *  <P>resource_xx(_YY)(.properties)
 *  <P> where xx is the language and YY is the optional country, and
 *  <UL>
 *  <LI>resources are located in platform/resources/nls/</LI>
 *  <LI>Internal JSPs should be located in platform/resources/nls/jsp/</LI>
 *  <LI>External JSPs should be located in platform/resources/nls/jsp/external/</LI>
 *  <LI>External Disptach JSPs should be located in platform/resources/nls/jsp/externalDispatch/</LI>
 *  </UL>
 * @see BbResourceBundleBean
 **/
 
public class BbResourceBundle 
{
  /**
   * If we want to dynamically set a property value jsp use FALLBACK_LOCALE 
   * around the call to getString in order to force the value being the
   * actual value instead of 'bundlename.key' string that is returned
   * when no value exists.
   * 
   * Ensure all properties files exist for the FALLBACK_LOCALE relative to 
   * the bundlename in question.
   * 
   */
  public static final String ERROR_MESSAGE = "Error: Could not load message: ";
  /**
   * Mutable and static, so changing it redirects fallback lookups for every bundle in the process;
   * bundles for this locale are expected to exist for each bundle name.
   */
  public static String FALLBACK_LOCALE = "en_US";
  private ResourceBundle _bundle = null;    // resource bundle class
  private BbLocale _locale = null;          // locale of the bundle
  private String _bundleName = null;		// name of the bundle with no extension
  
  /**
   * The bundle name is not set here; setBundleName must be called before any lookup misses,
   * because the fallback path calls _bundleName.equals.
   */
  public BbResourceBundle(ResourceBundle bundle, BbLocale locale)
  { 
    _bundle = bundle;
    _locale = locale;
  }
  
  public BbLocale getLocale() { return _locale; }
  
  public ResourceBundle getResourceBundle() { return _bundle; }
  
  /**
   * attempts to get the value of the property key which is in the bundle,
   * falling back to the FALLBACK_LOCALE bundle; if it does not find it there,
   * throws a missing resource exception
   * @param key
   * @return
   * @throws MissingResourceException
   */
  private String getStringWithFallbackLocale(String key, boolean expectMissingResource) 
        throws MissingResourceException {
     // Lookup order is the own bundle, then an optional trace-level error string, then the
     // FALLBACK_LOCALE bundle, and last the exception to the caller.
     try { 
      // attempt to grab property value which should return value 
      return _bundle.getString(key);
    }
    catch (MissingResourceException mre) { 
      // Callers that treat a miss as normal pass true, so they skip the registry read and never
      // get the error text back instead of their default.
      if(!expectMissingResource) { 
        // allow a configurable option to return an obvious error message
    	// to the interface
        try { 
          int iTraceLevel = 0;
          SystemRegistryEntryDbLoader sreDbLdr = SystemRegistryEntryDbLoader.Default.getInstance();
          SystemRegistryEntry bundleTraceEntry = 
        	  sreDbLdr.loadByKey("bundle.error.tracelevel");
          String traceLevel = bundleTraceEntry.getPersistentValue();  
          // A missing entry, a non-numeric value or a failed load all land in the catch below,
          // which leaves the lookup to fall back as if the level were 0.
          iTraceLevel = Integer.parseInt(traceLevel);
          if(iTraceLevel >0) { 
             return ERROR_MESSAGE + key;
          }  
        }
        catch (Exception ex) { 
          // nothing todo 
        }
      }
      String _currentLocale = this._locale.getLocale();
      if(!_bundleName.equals("registry_entry")) { 
      }
      // by default, returns value set to fallback locale and logs the issue
      if(!_currentLocale.equals(BbResourceBundle.FALLBACK_LOCALE)) { 
        BbLocale _fallbackLocale = LocaleManagerFactory.getInstance().getLocale(FALLBACK_LOCALE);
        BbResourceBundle _fallbackBundle = BundleManagerFactory.getInstance().getBundle(_bundleName, _fallbackLocale.getLocale());
        LogServiceFactory.getInstance().logInfo("Returning fallback locale " + BbResourceBundle.FALLBACK_LOCALE, mre);
        // The flag is passed on, so the fallback bundle follows the same trace-level rule as this
        // one.
        return _fallbackBundle.getStringWithFallbackLocale(key, expectMissingResource);
      }  else 
        throw mre;
    }
  }

  /**
   *  Key is a jsp traditional property key of a value in the resource bundle.
   *  Value is returned from the resource bundle in the given locale.
   *  If the resource cannot be found, the key is returned.
   *  If options exist to show resource key missing errors and
   *  the tracelevel is greater than zero, an error message is 
   *  shown.
   *
   *  @param key key of resource to return
   *  @return the value of the key from the resource bundle in given locale
   **/
  public String getString(String key) {
    try { 
      // Passing false means a miss may return the error text when the trace level is above 0,
      // before the key itself is returned.
      return getStringWithFallbackLocale(key, false);
    } catch (MissingResourceException mre) { 
      return key;
    }
  }
  
  /**
   *  Key is a jsp traditional property key of a value in the resource bundle.
   *  Value is returned from the resource bundle in the given locale.
   *  If the resource cannot be found, the key is returned.
   *  If options exist to show resource key missing errors and
   *  the tracelevel is greater than zero, an error message is 
   *  shown.
   *
   *  @param key key of resource to return
   *  @param returnNullIfMissing
   *  @return the value of the key from the resource bundle in given locale
   **/
   public String getString(String key,boolean returnNullIfMissing) {
    try { 
      return getStringWithFallbackLocale(key, false);
    } catch (MissingResourceException mre) {
      if(returnNullIfMissing)
        return null;
      return key;
    }
  }

  /**
   *  Key is a traditional property key of a value in the resource bundle.
   *  Value is returned from the resource bundle in the given locale.
   *  If the resource cannot be found, the key is returned.
   *  
   *
   *  @param key key of resource to return
   *  @return the value of the key or the key itself if nonexistent from the resource bundle in given locale
   **/
  public String getStringWithDefault(String key) {
    if (StringUtil.notEmpty(key)) { 
      try { 
         // Passing true skips the trace-level check, so a miss always yields the key itself.
         return getStringWithFallbackLocale(key, true);
      } catch (MissingResourceException mre) { 
        return key;
      }
    } else { 
      // An empty or null key is returned as given without touching the bundle.
      return key; 
    }
  }

  /**
   *  Key is a jsp traditional property key of a value in the resource bundle.
   *  Value is returned from the resource bundle in the given locale. If the
   *  resource cannot be found, the inline string is returned.
   *
   *  @param key1 key of resource to return
   *  @return the value of the key from the resource bundle in given locale
   **/
  public String getStringWithFallback(String key1, String key2) { 
    try { 
      // Any exception, not only a missing resource, switches to key2; key2 then goes through
      // getStringWithDefault, so a key2 that is not a bundle key comes back as literal text.
      return getStringWithFallbackLocale(key1, true);
    } catch (Exception mre) { 
      return getStringWithDefault(key2);
    }
  }

  /**
   *  Key is a jsp traditional property key of a value in the resource bundle.
   *  Value is returned from the resource bundle in the given locale. If the
   *  resource cannot be found, the inline string is returned.
   *  if insertObjects is formated i.e. "{0} of {1}" then these 
   *  objects will get inserted into the string i.e. 2 of 3
   *
   *  @param key1 key of resource to return
   *  @param key2 inline string to return if the resource is not found
   *  @param insertObjects list of objects to inset into the string
   *  @return the value of the key from the resource bundle in given locale 
   *          with parameter objects inserted into placeholders if necessary
   **/
   public String getStringWithFallback(String key1, String key2, 
                                       String[] insertObjects) { 
     MessageFormat formatter =
         new MessageFormat(this.getStringWithFallback(key1, key2));
     // The fallback text is treated as a MessageFormat pattern, so a literal single quote or brace
     // in it must be escaped.
     return formatter.format(insertObjects);
  }

  /**
   *  Key is a jsp traditional property key of a value in the resource bundle.
   *  Value is returned from the resource bundle in the given locale. Values
   *  in the {} locations will be replaced from the specified params object.
   *  Therefore, if value = "my {0} array", and params[0] = "test", then the
   *  return String will be "my test array".
   *
   *  @param key key of resource to return
   *  @param params Object[] array
   *  @return the value of the key from the resource bundle in given locale
   **/
   public String getString(String key, Object[] params) {
      String[] strParams;
      Object obj = null;

      // A null params array throws here; a null element reaches toString and throws
      // NullPointerException.
      strParams = new String[params.length];
      for(int i=0;i<params.length;i++) {
         obj = params[i];
         if(obj instanceof String)
            strParams[i] = (String)obj;
         else if(obj instanceof Date) {
            strParams[i] = _locale.formatDate( (Date)obj, BbLocale.Date.DEFAULT );
         }
         else if(obj instanceof Calendar) {
            Calendar cal = (Calendar)obj;
            strParams[i] = _locale.formatDate(cal.getTime(),BbLocale.Date.DEFAULT );
         }
         else if(obj instanceof User) {
            strParams[i] = _locale.formatName((User)obj, BbLocale.Name.DEFAULT);
         }
         else //Object.toString()
            strParams[i] = params[i].toString();
      }

      // The converted array goes to the String-varargs overload, which formats the text with
      // MessageFormat.
      return getString(key, strParams);
  }

  /**
   *  Key is a jsp traditional property key of a value in the resource bundle.
   *  Value is returned from the resource bundle in the given locale. Values
   *  in the {0} location will be replaced by the specified param. For
   *  example, if value = "my {0} string", and param = "test", then
   *  the return String will be "my test string".
   *
   *  @param key key of resource to return
   *  @param param String to insert
   *  @return the value of the key from the resource bundle in given locale 
   *          with the param inserted into the {0} position
   *          format of the stored string
   *  @see #getString(String, String[])
   **/
  public String getString(String key, String param) { 
    // Wrapping in an array makes the call use the varargs overload, so param fills {0}.
    return getString(key, new String[] { param });
  }


  /**
   *  Key is a traditional property key of a value in the resource bundle.
   *  Value is returned from the resource bundle in the given locale and
   *  formatted with MessageFormat, so the {0}, {1}, ... placeholders are
   *  replaced by the given params.
   *
   *  @param key key of resource to return
   *  @param params values to insert into the placeholders
   *  @return the value of the key from the resource bundle in given locale
   **/
  public String getString(String key, String... params) {
    // Goes through getString(key), so a missing key becomes the key itself, or the error text, and
    // is then used as the pattern.
    MessageFormat formatter = new MessageFormat(getString(key));
    return formatter.format(params);
  }
  
  /**
   *  Key is a traditional property key of a value in the resource bundle.
   *  Value is returned from the resource bundle in the given locale. Values
   *  in the {} locations will be replaced from the MessageArgList. Therefore,
   *  if value = "my { my_arg_key | dflt_value } array", and the MessageArgList
   *  contains an argument of "my_arg_key = [ override ]", then the return
   *  String will be "my override array".
   *
   *  @param key key of resource to return
   *  @param argsList message arguments to use to override default values in the resouce entry
   *  @return the value of the key from the resource bundle in given locale
   *  @deprecated Can replace all functionality with a simple String array parameter.
   *              Use getString(String key, String[] params) instead.
   **/
  @Deprecated
  public String getString(String key, MessageArgList argsList) {
    try {
      String sOldTemplate = getStringWithFallbackLocale(key, false);
      String sNewTemplate = replaceArgTags(sOldTemplate, argsList);

      // The locale is set before the pattern is applied, so number and date subformats in the
      // pattern use the bundle's locale.
      MessageFormat oMessageFormat = new MessageFormat("");
      oMessageFormat.setLocale(_locale.getLocaleObject());
      oMessageFormat.applyPattern(sNewTemplate);

      Object[] aobjArguments = argsList.getArgObjects();

      String sMessage = oMessageFormat.format(aobjArguments);

      return sMessage;
    }
    catch(BbResourceException e) {
      // Only a missing MessageArgList argument is caught here; a MissingResourceException cannot
      // reach this point because the fallback path ends in the key lookup.
      return "Error: Could not load message: " + key;
    }
  }

  
  /**
   *  Returns the ResourceBundle as a key-name Set.
   *
   *  @return the set of keys in the resource bundle
   **/
  public Set<String> getKeys()
  {
	Set<String> keys = new HashSet<String>();
	Enumeration<String> e = _bundle.getKeys();
	// The set includes keys the bundle inherits from parent bundles, since ResourceBundle.getKeys
	// enumerates them too.
	while(e.hasMoreElements()) { keys.add((String)e.nextElement()); }
	return keys;
  }

  
  public String getKey(String bundleValue)
  {
    // Throws ClassCastException unless the wrapped bundle is a BbPropertyResourceBundle.
    return ((BbPropertyResourceBundle)_bundle).getKey(bundleValue);
  }
  
  /**
   * Each {name} is swapped for the text listed under that name, with its outer characters removed,
   * processed the same way again, and wrapped in braces. Example: "a {x} b" with x = "[0]" gives
   * "a {0} b". A null template or list yields "".
   */
  private String replaceArgTags(String sOldTemplate, MessageArgList argsList) throws BbResourceException
  {
    StringBuilder sbNewTemplate = new StringBuilder ();
    int iStartIndex = 0;
    int iArgStartIndex = 0;
    int iArgEndIndex = 0;

    if (sOldTemplate != null && argsList != null)
    {
      while(iStartIndex < sOldTemplate.length())
      {
        iArgStartIndex = sOldTemplate.indexOf("{", iStartIndex);
        if (iArgStartIndex != -1)
        {
          sbNewTemplate.append(sOldTemplate.substring(iStartIndex, iArgStartIndex));

          // An unmatched "{" leaves -1 here, and the substring call below throws
          // StringIndexOutOfBoundsException.
          iArgEndIndex = sOldTemplate.indexOf("}", iArgStartIndex);

          String varName    = sOldTemplate.substring(iArgStartIndex + 1, iArgEndIndex);
          
          String argTag     = argsList.get(varName);

          if (argTag != null)
          {
            // Recursion has no depth guard, so arguments that refer to each other never end.
            String tmp = replaceArgTags(argTag.substring(1, argTag.length() - 1), argsList);

            argTag = "{" + tmp + "}";

            sbNewTemplate.append(argTag);
          }
          else
          {
            throw new BbResourceException("Argument " + varName + " not found in MessageArgList.");
          }
          // Text resumes just after the closing brace, so the whole tag is dropped from the copied
          // text.
          iStartIndex = iArgEndIndex + 1;
        }
        else
        {
          sbNewTemplate.append(sOldTemplate.substring(iStartIndex, sOldTemplate.length()));
          iStartIndex = sOldTemplate.length();
        }
      }
    }
    return sbNewTemplate.toString();
  }
  public String getBundleName() { 
    return _bundleName;
  }

  public void setBundleName(String name) { 
    _bundleName = name;
  }
  
}
