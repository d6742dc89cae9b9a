package blackboard.platform.impl;

import blackboard.base.InitializationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.License;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseDescriptor;
import blackboard.platform.LicenseException;
import blackboard.platform.LicenseExpiredException;
import blackboard.platform.LicenseKey;
import blackboard.platform.LicenseManager;
import blackboard.platform.LicenseNotFoundException;
import blackboard.platform.LicenseUtil;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.UnlicensedServerException;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.AnnotatedElement;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implementation of LicenseManager interface.
 * 
 * @see blackboard.platform.LicenseManager
 */
public final class LicenseManagerImpl implements LicenseManager
{
  private InputStream _licenseStream;

  /**
   * Maps component name to license. It is always ordered by LicenseComparator, in every
   * constructor and in the parser.
   */
  private TreeMap<String, License> _componentNameToLicense;

  /**
   * Product name as read from the license.xml file. It is also the source of _productNameKey.
   */
  private String _productNameInLicenseFile; // the name in the license.xml file

  private String _clientId;

  private String _productOwnedId;

  private String _key;

  /**
   * Product name with spaces replaced by underscores, used as the prefix for bundle string
   * lookups. Only init sets it, so it stays null in the value-based constructor and in the
   * no-stream path.
   */
  private String _productNameKey;

  /**
   * The next four fields are computed lazily from the build number and cached after the first
   * successful call.
   */
  private String _majorReleaseNumber;

  private String _buildNumber;

  private String _appPack;

  private String _updateName;
  
  /**
   * Creates a new LicenseManager from an InputStream representing target
   * license file initializes a LicenseManager (ie: reads the configuration
   * files for package licensing information)
   * 
   * @param licenseStream
   *          InputStream for licenseFile
   * @throws InitializationException
   */
  public LicenseManagerImpl(InputStream licenseStream, boolean validate) throws InitializationException
  {
    // The stream must be assigned before init, because init reads it and treats null as "no
    // license file".
    _licenseStream = licenseStream;
    init(validate);
  }

  /**
   * Creates a LicenseManager from the given values.
   * 
   * @param productName
   * @param clientId
   * @param productOwnedId
   * @param licenses
   * @param key
   */
  public LicenseManagerImpl(String productName, String clientId,
      String productOwnedId, License[] licenses, String key)
  {
    // Uses the same comparator as the parser, so listLicenses orders licenses the same way
    // whichever constructor built the manager.
    TreeMap<String, License> compToLicense = new TreeMap<String, License>(
        new LicenseComparator());
    for (License license : licenses)
    {
      // Licenses are keyed by component. A later license with an equal key under the comparator
      // replaces an earlier one.
      compToLicense.put(license.getComponent(), license);
    }
    _componentNameToLicense = compToLicense;
    _productNameInLicenseFile = productName;
    _productOwnedId = productOwnedId;
    _clientId = clientId;
    _key = key;
  }

  /**
   * initializes an instance of LicenseManager. NOTE: This is only guaranteed to
   * work if the license xml file internal structure is unchanged from the one
   * when this class was last changed
   * 
   * @param validate
   *          true to verify licenseManager is valid
   * 
   * @throws InitializationException
   */
  private void init(boolean validate) throws InitializationException
  {
    // With no stream the manager starts with no licenses and empty product fields. Every
    // isLicensed call then returns false, and every lookup throws LicenseNotFoundException.
    if (null == _licenseStream)
    {
      _componentNameToLicense = new TreeMap<String, License>(
          new LicenseComparator());
      _productNameInLicenseFile = "";
      _productOwnedId = "";
      _clientId = "";
      _key = "2EDF2958166561C5C08CD228E53BBCDC";
      return;
    }

    // parse the license file into this licenseManager
    LicenseFileParser.parseLicenseFile(_licenseStream, this);

    // Validation runs after parsing because the key check reads the fields the parser has just
    // filled in. When validate is false the key is not checked.
    if (validate && !LicenseUtil.isValidLicenseManagerKey(this))
    {
      throw new InitializationException(
          "License File is not valid, the keys are not correct");
    }

    try
    {
      // Example: "Learn System" gives "Learn_System".
      _productNameKey = StringUtil.replace(_productNameInLicenseFile, " ", "_");
    }
    catch (Exception e)
    {
      throw new InitializationException("Could not initialize product names.", e);
    }
  }

  /**
   * Returns the product name specified in the license.
   * 
   * @return String The product name specified in the license.
   */
  public String getProductName()
  {
    return _productNameInLicenseFile;
  }

  /**
   * Retuns the product owned ID that this license file associates with its
   * owner.
   * 
   * @return String Product owned ID
   */
  public String getProductOwnedId()
  {
    return _productOwnedId;
  }

  /**
   * Returns the client ID for this license file.
   * 
   * @return String Client ID
   */
  public String getClientId()
  {
    return _clientId;
  }

  /**
   * Returns the key for this license file.
   */
  public String getKey()
  {
    return _key;
  }

  /**
   * Returns a key assigned to the name of the product. Useful for producing
   * human-readable messages for the product name.
   * 
   * @return String Product name key.
   */
  public String getProductNameKey()
  {
    return _productNameKey;
  }

  // *************************************************************************
  //
  // Retrieve information about Licenses.

  /**
   * Returns true if a license for the specified component was found in the
   * license file and it is not expired.
   * 
   * @param componentName
   *          String Component name
   * @return boolean True if the component name has an non-expired license.
   */
  public boolean isLicensed(String componentName)
  {
    // A component is licensed only if it is present, not expired, carries a valid key and is valid
    // for this server. Any one failure gives false.
    License l = null;
    try
    {
      // An IllegalArgumentException during the lookup (the comparator parses component names) is
      // treated as "no license", so this method reports false rather than throwing.
      l = _componentNameToLicense.get(componentName);
    }
    catch (IllegalArgumentException ia)
    {
      // fall through
    }
    return (l == null || l.isExpired() || (!l.hasValidKey()) || (!l.isValidForThisServer())) ? false
        : true;
  }

  /**
   * Returns true if a license for the specified component was found in the
   * license file and it is not expired. Null components are considered
   * insufficiently licensed.
   * 
   * @param licenseComponentName
   *          The LicenseComponent you want to check the licensing status of.
   * @return boolean True if the component name has an non-expired license.
   */
  public boolean isLicensed(LicenseComponent licenseComponentName)
  {
    // A null component is treated as not licensed, with no exception.
    boolean isLicensed = false;

    if (licenseComponentName != null)
    {
      isLicensed = this.isLicensed(licenseComponentName.getId());
    }

    return isLicensed;
  }

  /**
   * Asserts that the license for the specified component exists, is not expired
   * and has not exceeded it units parameter.
   * 
   * @param componentName
   *          String Component name
   * @exception LicenseNotFoundException
   *              Thrown if no license for the component was found in the
   *              license file
   * @exception LicenseExpiredException
   *              Thrown if the license for the component was expired.
   * @exception UnlicensedServerException
   *              Thrown if the current server is not valid for the specified
   *              component.
   */
  public void assertIsLicensed(String componentName)
      throws LicenseNotFoundException, LicenseExpiredException,
      UnlicensedServerException
  {
    // Throws LicenseNotFoundException when the component is absent. Every other check is left to
    // the License itself.
    License l = lookupLicense(componentName);
    l.assertIsLicensed();
  }
  
  /**
   * Asserts that the license for the specified component exists, is not expired
   * and has not exceeded it units parameter.
   * 
   * @param component
   *          Component to denote which license.
   * @exception LicenseNotFoundException
   *              Thrown if no license for the component was found in the
   *              license file
   * @exception LicenseExpiredException
   *              Thrown if the license for the component was expired.
   * @exception UnlicensedServerException
   *              Thrown if the current server is not valid for the specified
   *              component.
   */
  public void assertIsLicensed(LicenseComponent component)
      throws LicenseNotFoundException, LicenseExpiredException,
      UnlicensedServerException
  {
    // A null component throws NullPointerException here, unlike the boolean variant, which returns
    // false.
    assertIsLicensed(component.getId());
  }

  /**
   * Asserts that the license for the specified component exists, is not expired
   * and has not exceeded it units parameter & throws a Runtime Exception.
   * 
   * @param componentName
   *          String Component name
   * 
   * @exception RuntimeBbServiceException
   *              Thrown if runtime exception exists, is not expired and/or has
   *              not exceeded it units parameter.
   */
  public void runtimeAssertIsLicensed(String componentName)
      throws RuntimeBbServiceException
  {

    try
    {
      assertIsLicensed(componentName);
    }
    catch (LicenseException licensingException)
    {
      // Wraps any checked license failure, so callers that cannot declare LicenseException still
      // fail.
      throw new RuntimeBbServiceException(licensingException);
    }
  }
  
  /**
   * Asserts that the license for the specified component exists, is not expired
   * and has not exceeded it units parameter & throws a Runtime Exception.
   * 
   * @param component
   *          Component to denote which license.
   * 
   * @exception RuntimeBbServiceException
   *              Thrown if runtime exception exists, is not expired and/or has
   *              not exceeded it units parameter.
   */
  public void runtimeAssertIsLicensed(LicenseComponent component)
      throws RuntimeBbServiceException
  {
	  runtimeAssertIsLicensed(component.getId());
  }
  
  /**
   * Asserts that the license for the specific annotation exists, is not expired
   * and has not exceeded it units parameter.
   * If atleast one license is invalid, an Exception will be thrown.
   * 
   * @param component {@link AnnotatedElement} to annotate certain code or methods
   * @exception LicenseNotFoundException
   *              Thrown if no license for the component was found in the
   *              license file
   * @exception LicenseExpiredException
   *              Thrown if the license for the component was expired.
   * @exception UnlicensedServerException
   *              Thrown if the current server is not valid for the specified
   *              component.
   */
  public void assertIsLicensed(AnnotatedElement component)
      throws LicenseNotFoundException, LicenseExpiredException,
      UnlicensedServerException
  {

    // With no LicenseKey annotation the method returns without throwing, so unannotated elements
    // count as licensed.
    LicenseKey ann = getLicenseKey(component);
    
    if (ann != null)
    {
      // In "any" mode the first license that passes ends the check. Failures are only logged at
      // debug level. If none passes, or the value list is empty, UnlicensedServerException is
      // thrown.
      if (ann.any())
      {
        for (String license : ann.value())
        {
          try
          {
            assertIsLicensed(license);
            return;
          }
          catch (Exception err)
          {
            LogServiceFactory.getInstance().logDebug(err.getMessage(), err);
          }
        }
        throw new UnlicensedServerException(
            "None of the licenses successfully passed for component "
                + component);
      }
      else
      {
        // In "all" mode the first failing license propagates its own exception unchanged. An empty
        // value list passes.
        for (String license : ann.value())
        {
          assertIsLicensed(license);
        }
      }
    }
  }

  /**
   * Verifies that the license for the specific annotation exists, is not expired
   * and has not exceeded it units parameter.
   * If atleast one license is invalid, false will be returned.
   * 
   * @param component {@link AnnotatedElement} to annotate certain code or methods
   * @return boolean true if the annotation is licensed false otherwise.
   */
  public boolean isLicensed(AnnotatedElement component)
  {
    // Starts as true, so an element without an annotation counts as licensed. This mirrors
    // assertIsLicensed.
    boolean ret = true;

    LicenseKey ann = getLicenseKey(component);

    if (ann == null)
    {
      return ret;
    }

    if (ann.any())
    {
      // In "any" mode the result starts as false, so an empty value list yields false. In "all"
      // mode an empty list yields true.
      ret = false;

      for (String license : ann.value())
      {
        if (isLicensed(license))
        {
          ret = true;
          break;
        }
      }
    }
    else
    {
      for (String license : ann.value())
      {        
        if (!isLicensed(license))
        {
          ret = false;
          break;
        }
      }
    }

    return ret;
  }

  /**
   * Asserts that the license for the specific annotation exists, is not expired
   * and has not exceeded it units parameter & throws a Runtime Exception.
   * If atleast one license is invalid, a RuntimeBbServiceException will be thrown.
   * 
   * @param component {@link AnnotatedElement} to annotate certain code or methods
   * @exception RuntimeBbServiceException
   *              Thrown if runtime exception exists, is not expired and/or has
   *              not exceeded it units parameter.
   */
  public void runtimeAssertIsLicensed(AnnotatedElement component)
      throws RuntimeBbServiceException
  {
    // Same rules as assertIsLicensed(AnnotatedElement), but failures arrive as
    // RuntimeBbServiceException.
    LicenseKey ann = getLicenseKey(component);

    if (ann != null)
    {
      if (ann.any())
      {
        for (String license : ann.value())
        {
          try
          {
            runtimeAssertIsLicensed(license);
            return;
          }
          catch (RuntimeBbServiceException err)
          {
            // Only RuntimeBbServiceException is caught, so any other runtime error ends the "any"
            // loop at once.
            LogServiceFactory.getInstance().logDebug(err.getMessage(), err);
          }
        }
        throw new RuntimeBbServiceException(
            "None of the licenses successfully passed for component "
                + component);
      }
      else
      {
        for (String license : ann.value())
        {
          runtimeAssertIsLicensed(license);
        }
      }
    }
  }
  
  /**
   * Returns the assigned LicenseKey annotations to the current element. If the license key
   * does not exist, return null.
   * 
   * @param component Annotated element to match against
   * @return the {@link LicenseKey} assigned to the element. If no key exists, null is returned.
   */
  private LicenseKey getLicenseKey(AnnotatedElement component)
  {
    // Get the component's License Key annotation
    LicenseKey ann = component.getAnnotation(LicenseKey.class);

    if (ann == null)
    {
      // A missing annotation is logged at debug level only, because callers treat it as licensed.
      LogServiceFactory.getInstance().logDebug(
          "Component " + component + " does not have a LicenseKey annotation.");
    }
    return ann;
  }

  /**
   * Returns expiration date on the named component's license.
   * 
   * @param componentName
   *          String Name of the component.
   * 
   * @exception LicenseNotFoundException
   *              Thrown if no license for the component was found.
   * 
   * @return Date expiration date
   */
  public Date getLicenseExpiration(String componentName)
      throws LicenseNotFoundException
  {
    License l = lookupLicense(componentName);
    // May be null: the parser maps an expiration of "never" to null.
    return l.getExpiration();
  }
  
  /**
   * Returns expiration date on the named component's license.
   * 
   * @param component
   *          LicenseComponent to key on.
   * 
   * @exception LicenseNotFoundException
   *              Thrown if no license for the component was found.
   * 
   * @return Date expiration date
   */
  public Date getLicenseExpiration(LicenseComponent component)
      throws LicenseNotFoundException
  {
    return getLicenseExpiration(component.getId());
  }

  /**
   * Returns the units parameter associated the named component's license.
   * 
   * @param componentName
   *          String Name of the component.
   * @param propertyName
   *          Name of the property in the units portion of the license.
   * @return Integer Units parameter associated with the component.
   * @exception LicenseNotFoundException
   *              Thrown if no license for the component was found.
   */
  public Integer getLicenseUnitsParameter(String componentName, String propertyName)
  throws LicenseNotFoundException
  {
    License l = lookupLicense(componentName);
    return l.getUnitsParameter(propertyName);
  }
  
  /**
   * Returns the units parameter associated the named component's license.
   * 
   * @param component
   *          LicenseComponent to key on.
   * @param propertyName
   *          Name of the property in the units portion of the license.
   * @return Integer Units parameter associated with the component.
   * @exception LicenseNotFoundException
   *              Thrown if no license for the component was found.
   */
  public Integer getLicenseUnitsParameter(LicenseComponent component, String propertyName)
  throws LicenseNotFoundException
  {    
    return getLicenseUnitsParameter(component.getId(), propertyName);
  }
  
  /**
   * Returns true if the named component's license is unlimied regarding the 
   * <code>propertyName</code>.
   * 
   * @param componentName
   *          String Name of the component.
   * @param propertyName
   *          Name of the property in the units portion of the license.
   * @return boolean True if the units parameter is unlimited.
   * @exception LicenseNotFoundException
   *              Thrown if no license for the component was found.
   */
  public boolean isLicenseUnitsParameterUnlimited(String componentName, String propertyName)
    throws LicenseNotFoundException
  {
    Integer val = this.getLicenseUnitsParameter(componentName, propertyName);
    // The parser stores "unlimited" as Integer.MAX_VALUE, so only that exact value counts as
    // unlimited. A missing units entry (null) gives false.
    return val==null ? false : val.intValue()==Integer.MAX_VALUE;
  }
  
  /**
   * Returns true if the named component's license is unlimied regarding the 
   * <code>propertyName</code>.
   * 
   * @param component
   *          LicenseComponent to key on.
   * @param propertyName
   *          Name of the property in the units portion of the license.
   * @return boolean True if the units parameter is unlimited.
   * @exception LicenseNotFoundException
   *              Thrown if no license for the component was found.
   */
  public boolean isLicenseUnitsParameterUnlimited(LicenseComponent component, String propertyName)
    throws LicenseNotFoundException
  {
    return isLicenseUnitsParameterUnlimited(component.getId(), propertyName);
  }
  
  /**
   * Returns the string value associated with parameter for the named
   * component's license.
   * 
   * @param componentName
   *          String Name of the component.
   * @param propertyName
   *          Name of the property in the parameter portion of the license.
   * @return String Parameter value
   * @exception LicenseNotFoundException
   *              Thrown if no license for the component was found.
   */
  public String getLicenseParameter(String componentName, String propertyName)
      throws LicenseNotFoundException
  {
    License l = lookupLicense(componentName);
    return l.getParameter(propertyName);
  }
  
  /**
   * Returns the string value associated with parameter for the named
   * component's license.
   * 
   * @param component LicenseComponent
   * @param propertyName
   *          Name of the property in the parameter portion of the license.
   * @return String Parameter value
   * @exception LicenseNotFoundException
   *              Thrown if no license for the component was found.
   */
  public String getLicenseParameter(LicenseComponent component, String propertyName)
      throws LicenseNotFoundException
  {
    return getLicenseParameter(component.getId(), propertyName);
  }

  /**
   * Look in the target license file for a license corresponding to the given
   * componentName
   * 
   * @param componentName
   *          String Component name
   * @return License The license
   * @throws LicenseNotFoundException
   *           Thrown if no license matches the given componentName
   */
  public License lookupLicense(String componentName)
      throws LicenseNotFoundException
  {
    // A missing entry throws instead of returning null, so callers of this method never get a null
    // License.
    License l = _componentNameToLicense.get(componentName);
    if (l == null)
    {
      throw new LicenseNotFoundException("License for component '"
          + componentName + "' not found.");
    }
    return l;
  }

  /**
   * Return an object that describes the license for a particular component (or
   * indicate that no such license exists).
   * 
   * @param componentName
   *          Name of component.
   * @return LicenseDescriptor for component.
   */
  public LicenseDescriptor lookupLicenseDescriptor(String componentName)
  {
    // Builds a descriptor from the name alone, without consulting this manager's licenses.
    return new LicenseDescriptor(componentName);
  }

  /**
   * Return a sorted array of Licenses from this LicenseManager.
   * 
   * @return an array of Licenses from this LicenseManager's licensed component
   *         set
   */
  public License[] listLicenses()
  {
    // Array order follows LicenseComparator, not the order of the file.
    return _componentNameToLicense.values().toArray(
        new License[_componentNameToLicense.size()]);
  }

  // *************************************************************************
  //
  // Inner Classes
  //
  // *************************************************************************

  /**
   * LicenseFileParser
   * 
   * Parses the target License file and creates License objects.
   */
  public static final class LicenseFileParser
  {
    /**
     * Parses inputLicenseFile and passes along the relevant data to the
     * licenseManager.
     * 
     * @param fileContent
     *          The content of the license file to initialize this License
     *          Manager from.
     * @param lm
     *          The License Manager to initialize.
     * @throws InitializationException
     */
    public static void parseLicenseFile(InputStream fileContent,
        LicenseManagerImpl lm) throws InitializationException
    {
      // Reads the root attributes and every license element, then fills in the manager's fields
      // only once the whole file has parsed. A failure part-way therefore leaves the manager's
      // fields untouched.
      Document doc = null;

      try
      {
        doc = XmlUtil.createDocFromInputStream(fileContent);

        if (doc == null)
        {
          throw new InitializationException(
              "Unable to create doc from license file");
        }
        // The comparator must match the one used by the constructors.
        TreeMap<String, License> licenses = new TreeMap<String, License>(
            new LicenseComparator());
        Element rootElem = doc.getDocumentElement();

        // getAttribute returns an empty string for an absent attribute, so these values are never
        // null.
        String productName = rootElem.getAttribute("product-name");
        String productOwnedId = rootElem
            .getAttribute("product-owned-id");
        String clientId = rootElem.getAttribute("client-id");
        String key = rootElem.getAttribute("key");

        // getElementsByTagName searches the whole document, so license elements are found at any
        // depth.
        NodeList list = doc.getElementsByTagName("license");
        for (int i = 0; i < list.getLength(); ++i)
        {
          if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
          {
            License next = elementToLicense((Element) list.item(i));
            licenses.put(next.getComponent(), next);
          }
        }
        // Assigned directly to the fields. This works because the parser is nested in the
        // manager's class.
        lm._componentNameToLicense = licenses;
        lm._productNameInLicenseFile = productName;
        lm._productOwnedId = productOwnedId;
        lm._clientId = clientId;
        lm._key = key;

      }
      catch (FileNotFoundException e)
      {
        throw new InitializationException("Can't find license file", e);
      }
      catch (IOException e)
      {
        throw new InitializationException("Exception while parsing license file", e);
      }
      catch (SAXException e)
      {
        throw new InitializationException("Exception while parsing license file", e);
      }
      catch (Exception e)
      {
        throw new InitializationException("Exception while parsing license file", e);
      }
    }

    /**
     * Takes an Element generated from the license file's
     * <license> tag and returns a License
     * 
     * @param element
     *          <license> element from the license file
     * @return License The License this element represents
     * @throws InitializationException
     */
    private static License elementToLicense(Element element)
        throws InitializationException
    {
      String componentName = element.getAttribute("component");
      String expirationStr = element
          .getAttribute("expiration");
      String key = element.getAttribute("key");
      Properties units = XmlUtil.getProperties(element,
          "units");
      Properties params = XmlUtil.getProperties(element,
          "param");
      // Empty allow-server-ip values and expiration attributes flow into the helpers below, which
      // apply the "any" and "never" rules.
      String[] serverIps = XmlUtil.getValueElementValues(element,
          "allow-server-ip");

      Date expirationDate = formatExpiration(expirationStr);
      Map<String, Integer> unitsHash = formatUnits(units);
      return new License(componentName, formatAllowedServers(serverIps),
          expirationDate, key, unitsHash, params);
    }

    /**
     * A single "any" entry, in any case, becomes null, meaning no server restriction. "any" listed
     * alongside other addresses stays a literal entry.
     */
    private static String[] formatAllowedServers(String[] serverIps)
    {
      if (serverIps.length == 1 && serverIps[0].equalsIgnoreCase("any"))
      {
        return null;
      }
      return serverIps;

    }

    /**
     * Returns a Date from a formatted string
     * 
     * @param expirationStr
     *          A string-represented Date that was read from the license
     *          file (See License.XmlDef.EXPIRATION_ATTR_FORMAT)
     * @return Date The date
     * @throws InitializationException
     *           on date format errors
     */
    private static Date formatExpiration(String expirationStr)
        throws InitializationException
    {
      // "never" (in any case) means no expiration and is stored as null. Any other value must
      // match the License date format, or initialization fails.
      if (expirationStr.equalsIgnoreCase("never"))
      {
        return null;
      }

      try
      {
        return (License.XmlDef.EXPIRATION_ATTR_FORMAT).parse(expirationStr);
      }
      catch (ParseException e)
      {
        throw new InitializationException("Bad format for date in license file: "
            + expirationStr, e);
      }
    }

    /**
     * Converts the units properties to a String, Integer mapping
     * 
     * @param props
     * @return Map of units
     * @throws InitializationException
     *           in case the property cannot be converted to an Integer
     */
    private static Map<String, Integer> formatUnits(Properties props)
        throws InitializationException
    {
      // Each units value must be "unlimited" (in any case) or an int. One bad value aborts loading
      // of the whole license file.
      Map<String, Integer> ret = new Hashtable<String, Integer>();
      for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements();)
      {
        String name = (String) e.nextElement();
        String valStr = (String) props.get(name);
        Integer val;
        if (valStr.equalsIgnoreCase("unlimited"))
        {
          // Integer.MAX_VALUE stands for unlimited. isLicenseUnitsParameterUnlimited relies on
          // this value.
          val = Integer.MAX_VALUE;
        }
        else
        {
          try
          {
            val = Integer.parseInt(valStr);
          }
          catch (NumberFormatException nfx)
          {
            throw new InitializationException("Illegal value '" + valStr
                + "' for units: " + name + " in license file.", nfx);
          }
        }
        ret.put(name, val);
      }
      return ret;
    }
  }

  /**
   * Get a string representation of the build number for this version of the
   * product.
   * 
   * @return The string representation of the build number for this version of
   *         the product.
   */
  public String getBuildNumber()
  {
    // Cached after the first successful lookup. A persistence failure is rethrown unchecked and
    // leaves the field null, so the next call tries again.
    if (_buildNumber == null)
    {
      try
      {
        _buildNumber = LicenseUtil.getBuildNumber();
      }
      catch (PersistenceException e)
      {
        throw new RuntimeException(e);
      }
    }
    return _buildNumber;
  }

  /**
   * Get the long (non-html) version of the product name.
   * 
   * @return The long (non-html) version of the product name.
   */
  public String getLongProductName()
  {
    return this.getString("product_name_long");
  }

  /**
   * Get the long (non-html) version of the product name, with a trademark
   * symbol (&trade;) appended to the end.
   * 
   * @return The long (non-html) version of the product name, with a trademark
   *         symbol (&trade;) appended to the end.
   */
  public String getLongProductNameTm()
  {
    // The build number is passed as the single message argument to the bundle string.
    String[] args = new String[1];
    args[0] = getBuildNumber();
    return this.getString("product_name_long.tm", args);
  }

  /**
   * Get the long (html) version of the product name.
   * 
   * @return The long (html) version of the product name.
   */
  public String getLongProductNameHtml()
  {
    String[] args = new String[1];
    args[0] = getBuildNumber();
    return this.getString("product_name_long_html", args);
  }

  /**
   * Get the long (html) version of the product name, with a trademark symbol
   * (&trade;) appended to the end.
   * 
   * @return The long (html) version of the product name, with a trademark
   *         symbol (&trade;) appended to the end.
   */
  public String getLongProductNameHtmlTm()
  {
    String[] args = new String[1];
    args[0] = getBuildNumber();
    return this.getString("product_name_long_html.tm", args);
  }

  /**
   * Get the major release number for this version of the product.
   * 
   * @return The major release number for this version of the product.
   */
  public String getMajorReleaseNumber()
  {
    if (_majorReleaseNumber == null)
    {
      // Derived from the build number. Its first call may trigger the build number lookup.
      _majorReleaseNumber = LicenseUtil
          .getMajorReleaseNumber(this.getBuildNumber());
    }
    return _majorReleaseNumber;
  }

  /**
   * Get the product family name (non-html).
   * 
   * @return The product family name (non-html).
   */
  public String getProductFamilyName()
  {
    return this.getString("product_family_name");
  }

  /**
   * Get the product family name (non-html) with a trademark symbol (&trade;)
   * appended to the end.
   * 
   * @return The product family name (non-html) with a trademark symbol
   *         (&trade;) appended to the end.
   */
  public String getProductFamilyNameTm()
  {
    return this.getString("product_family_name.tm");
  }

  /**
   * Get the product family name (html).
   * 
   * @return The product family name (html).
   */
  public String getProductFamilyNameHtml()
  {
    return this.getString("product_family_name_html");
  }

  /**
   * Get the product family name (html) with a trademark symbol (&trade;)
   * appended to the end.
   * 
   * @return The product family name (html) with a trademark symbol (&trade;)
   *         appended to the end.
   */
  public String getProductFamilyNameHtmlTm()
  {
    return this.getString("product_family_name_html.tm");
  }

  /**
   * Get the major update name for the this version of the product (eg. Update
   * 2).
   * 
   * @return The major update name for the this version of the product (eg.
   *         Update 2).
   */
  public String getUpdateName()
  {
    if (_updateName == null)
    {
      _updateName = LicenseUtil.getUpdateName(this.getBuildNumber());
    }

    return _updateName;
  }

  /**
   * Get the specific major update name for the this version of the product (eg.
   * 9.0 Update Release 02, Service Pack 13).
   * 
   * @return The specific major update name for the this version of the product
   *         (eg. 9.0 Update Release 02, Service Pack 13).
   */
  public String getUpdateNameLong()
  {
    // Two arguments, in this order: the major release number, then the app pack.
    String args[] = new String[2];
    args[0] = this.getMajorReleaseNumber();
    args[1] = this.getAppPack();

    return this.getString("update_name_long", args);
  }

  /**
   * Get the product family name with the update name - html.
   * 
   * @return The product family name with the update name - html.
   */
  public String getFamilyNameUpdateHtml()
  {
    String bundleName = "license_info";
    String keyStub = "family_name_update_html";

    // Reads from the fixed license_info bundle, not the product-specific strings that getString
    // uses.
    return BundleManagerFactory.getInstance().getBundle(bundleName)
        .getString(keyStub, this.getProductFamilyNameHtml(), this.getUpdateName());
  }

  /**
   * Get the application pack number for this version of the product (eg. A1).
   * 
   * @return The application pack number for this version of the product (eg.
   *         A1).
   */
  public String getAppPack()
  {
    if (_appPack == null)
    {
      _appPack = LicenseUtil.getAppPackNumber(this.getBuildNumber());
    }
    return _appPack;
  }

  /**
   * Convenience method to get string values.
   */
  private String getString(String keyStub)
  {
    // Bundle keys are resolved against _productNameKey. That key is only set when a license stream
    // was parsed.
    return LicenseUtil.getNameString(_productNameKey, keyStub);
  }

  /**
   * Convenience method to get string values with arguments.
   */
  private String getString(String keyStub, String[] args)
  {
    return LicenseUtil.getNameString(_productNameKey, keyStub, args);
  }

  /**
   * LicenseComparator
   * 
   * Compares two license components names. The ordering is handler order, then
   * alphabetical.
   * 
   */
  private static class LicenseComparator implements Comparator<String>,
      Serializable
  {

    private static final long serialVersionUID = 3256723987445921330L;

    /**
     * Orders by the components' handler order. Only when both orders are 0 does it fall back to
     * the names, so names whose handler orders are equal but non-zero compare as equal keys.
     */
    public int compare(String comp1, String comp2)
    {
      int i1 = LicenseComponent.fromExternalString(comp1).getHandlerOrder();
      int i2 = LicenseComponent.fromExternalString(comp2).getHandlerOrder();

      if (i1 == 0 && i2 == 0)
      {
        return comp1.compareTo(comp2);
      }
      return i1 - i2;
    }
  }
}
