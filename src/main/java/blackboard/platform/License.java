/*
 * Holds one license's component id, allowed server IPs, expiration, key, unit counts and string
 * parameters, and answers whether it has expired, whether it runs on this server and whether its
 * key matches. Null marks the open cases: a null expiration never expires and a null IP array
 * allows any server. Key checks go through LicenseUtil, which rehashes these fields and compares
 * the result with the stored key. The serialize methods write the same fields either as Properties
 * entries or as a license XML fragment whose tag names, reserved values and date formats come from
 * the nested XmlDef.
 */
package blackboard.platform;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

public final class License {
  // pre-defined static data.
  public static final Date NO_EXPIRATION = null;
  /**
   * A unit value equal to this is written as the word unlimited, and as NULL for the db property,
   * instead of the number, both when serializing and when hashing a key.
   */
  public static final Integer UNLIMITED_UNITS = Integer.MAX_VALUE;
  public static final String UNLIMITED_UNITS_STRING = "unlimited";
  public static final String UNLIMITED_UNITS_DB_STRING = "NULL";
  public static final String[] ALLOW_ANY_SERVER_IP = null;

  // license data
  protected String _component;
  protected String[] _allowedIps;
  protected Date _expiration;
  protected String _key;
  /**
   * LicenseUtil reads this map and _params directly, so every entry feeds the license key hash;
   * getUnitsParameter returns null for a name that is absent.
   */
  protected Map<String, Integer> _unitProps;
  protected Properties _params;

  // license constructor uses component enum
  public License(LicenseComponent component, String[] allowedIps, Date expiration,
                 String key, Map<String, Integer> unitProps, Properties params)
  {
    this(component.getId(), allowedIps, expiration, key, unitProps, params);
  }

  // constructor allows for arbitrary component ids (as strings)
  public License(String component,
                 String[] allowedIps,
                 Date expiration,
                 String key,
                 Map<String, Integer> unitProps,
                 Properties params)
  {
    _component = component;
    _allowedIps = allowedIps;
    _expiration = expiration;
    _key = key;
    _unitProps = unitProps;
    _params = params;
  }

  /**
   *  @deprecated use the constructor taking a java.util.Map instead.
   */
  @Deprecated
  public License(String component, String[] allowedIps, Date expiration,
                 String key, Hashtable<String, Integer> unitPropsHash,
                 Properties params)
  {
    // The cast is needed to pick the Map constructor, because with a Hashtable argument the most
    // specific overload would be this constructor itself.
    this(component, allowedIps, expiration, key,
         (Map<String, Integer>)unitPropsHash, params);
  }

  // Copies the given license, replacing its key
  License(License l, String key)
  {
    // The new license shares the source's IP array, unit map and Properties references instead of
    // copying them, so later changes to one show in the other; only the key differs.
    _component = l._component;
    _allowedIps = l._allowedIps;
    _expiration = l._expiration;
    _key = key;
    _unitProps = l._unitProps;
    _params = l._params;
  }

  // public API
  public String getComponent()
  {
    return _component;
  }

  public String[] getAllowedIps()
  {
    return _allowedIps;
  }

  public Date getExpiration()
  {
    return _expiration;
  }

  public String getKey()
  {
    return _key;
  }

  /**
   * @arg propertyName units parameter name
   * @return parameter unit value or <b>NULL</b>.
   */
  public Integer getUnitsParameter(String propertyName)
  {
    Integer ret = _unitProps.get(propertyName);
    return ret;
  }

  public String getParameter(String name)
  {
    return _params.getProperty(name);
  }

  public boolean isExpired()
  {
      // A license counts as expired only when its expiration is strictly before the current time,
      // so an expiration equal to the current instant still passes.
      if (_expiration == NO_EXPIRATION) {
          return false;
      }
      return (_expiration.before(new Date()));
  }
    
  public boolean hasValidKey()
  {
      return LicenseUtil.isValidLicenseKey(this);
  }

  public void assertHasValidKey()
            throws BadLicenseKeyException
  {
    if (!hasValidKey()) {
        throw new BadLicenseKeyException(
            "License for component '" + _component + "' has a bad key.");
    }
  }

  public boolean isValidForThisServer()
  {
    // A null array allows every server, while an empty array matches nothing and falls through to
    // false.
    if (_allowedIps == ALLOW_ANY_SERVER_IP) {
      return true;
    }
    for (String ip : _allowedIps) {
      if (matchesLocalServer(ip)) {
        return true;
      }
    }
    return false;
  }

  public void assertIsLicensed()
            throws LicenseExpiredException,
                   UnlicensedServerException
  {
    // Expiry is checked first, so a license that has expired and is also on the wrong server
    // reports the expiry.
    if (isExpired()) {
      throw new LicenseExpiredException(
          "License for component '" + _component + "' has expired.");
    } else if (!isValidForThisServer()) {
      throw new UnlicensedServerException(
          "License for component '" + _component + "' is not " +
          "valid on this server.");
    }
  }

  // private
  private boolean matchesLocalServer(String ip)
  {
    try {
    
      // The candidates are what the local host's address string resolves to; an
      // UnknownHostException prints its trace and gives false.
      InetAddress local = InetAddress.getLocalHost();

      InetAddress[] allLocalAddresses = InetAddress.getAllByName(local.getHostAddress());
      
      for (InetAddress allLocalAddresse : allLocalAddresses) {
          if (allLocalAddresse.getHostAddress().equals(ip)) {
              return true;
          }
      }
    
    } catch (UnknownHostException e) {
      e.printStackTrace();
    }
    
    return false;
  }

  /**
   * @arg namePrefix prepended as-is to every property name; null means no prefix
   */
  public void serializeAsProperties(Properties p, String namePrefix)
  {
      // fill a properties by name prefix
      namePrefix = ((namePrefix == null) ? "" : namePrefix);

      p.setProperty(namePrefix+"component", _component);
      p.setProperty(namePrefix+"key", _key);

      Set<String> unitKeys = _unitProps.keySet();
      for(String unitName : unitKeys)
      {
          Object unitValue = _unitProps.get(unitName);
          // For example, prefix lic. and unit users=50 give lic.units.users=50 and
          // lic.units-db.users=50, while an unlimited users unit gives unlimited and NULL.
          if(unitValue.equals(UNLIMITED_UNITS))
          {
              p.setProperty(namePrefix+"units."+unitName, UNLIMITED_UNITS_STRING);
              p.setProperty(namePrefix+"units-db."+unitName, UNLIMITED_UNITS_DB_STRING);
          }
          else
          {
              p.setProperty(namePrefix+"units."+unitName, unitValue.toString());
              p.setProperty(namePrefix+"units-db."+unitName, unitValue.toString());
          }
      }

      // Parameter keys are cast to String, so the Properties must hold only String keys; they come
      // out in hashtable order.
      Enumeration<?> paramKeys = _params.keys();
      while (paramKeys.hasMoreElements()) {
          String paramName = (String)paramKeys.nextElement();
          String paramValue = _params.getProperty(paramName);
          p.setProperty(namePrefix+"param."+paramName, paramValue);
      }
  }

  public String serializeAsXml(String lineSeparator)
  {
    StringBuilder b = new StringBuilder();
    b.append("  <license component=\"" + _component + "\""+lineSeparator);
    
    // Output dates use the GMT format, whereas LicenseUtil hashes expirations with the EST
    // EXPIRATION_ATTR_FORMAT.
    String expirationStr = (_expiration == NO_EXPIRATION) ? "never" :
        XmlDef.LICENSE_CREATION_EXPIRATION_ATTR_FORMAT.format(_expiration);
    b.append("           expiration=\"" + expirationStr + "\"" + lineSeparator);
    b.append("           key=\"" + _key + "\">" + lineSeparator);

    Set<String> unitNames = _unitProps.keySet();
    for (String nextUnitName : unitNames) {
    	Integer nextUnitVal = _unitProps.get(nextUnitName);
    	String nextUnitValStr = nextUnitVal.equals(UNLIMITED_UNITS) ? UNLIMITED_UNITS_STRING : String.valueOf(nextUnitVal.intValue());
    	b.append("    <"+XmlDef.UNITS+" "+XmlDef.NAME_ATTR+"=\""+nextUnitName+"\" "+
            "value"+"=\""+nextUnitValStr+"\"/>"+lineSeparator);
    }

    Enumeration<?> paramKeys = _params.keys();
    while (paramKeys.hasMoreElements()) {
    	String nextParamName = (String)paramKeys.nextElement();
    	String nextParamVal = (String)_params.get(nextParamName);
    	b.append("    <"+XmlDef.PARAM+" "+XmlDef.NAME_ATTR+"=\""+nextParamName+"\" "+
         "value"+"=\""+nextParamVal+"\"/>"+lineSeparator);
    }
    
    // any IP is signaled by a null array.
    if (_allowedIps == ALLOW_ANY_SERVER_IP) {
        b.append("    <"+XmlDef.ALLOW_SERVER_IP+" "+
                 "value"+"=\""+XmlDef.ALLOW_SERVER_IP_VALUE_ATTR_ANY+"\"/>"+
                 lineSeparator);
    } else {
        // Each allowed IP becomes its own element in array order; an empty array writes no
        // allow-server-ip elements.
        for (String ip : _allowedIps) {
            b.append("    <"+XmlDef.ALLOW_SERVER_IP+" "+
                     XmlDef.VALUE_ATTR+"=\""+ip+"\"/>"+
                     lineSeparator);
        }
    }
    
    b.append("  </"+XmlDef.LICENSE+">"+lineSeparator);
    
    return b.toString();
  }

  public static final class XmlDef
  {
    public static final String BLACKBOARD_LICENSES = "blackboard-licenses";
    public static final String PRODUCT_NAME_ATTR = "product-name";
    public static final String CLIENT_ID_ATTR = "client-id";
    public static final String PRODUCT_OWNED_ID_ATTR = "product-owned-id";
    public static final String LICENSE = "license";
    public static final String COMPONENT_ATTR = "component";
    public static final String EXPIRATION_ATTR = "expiration";
    public static final String KEY_ATTR = "key";

    public static final String ALLOW_SERVER_IP = "allow-server-ip";
    public static final String PARAM = "param";
    public static final String UNITS = "units";
    public static final String NAME_ATTR = "name";
    public static final String VALUE_ATTR = "value";

    // reserved attribute values
    public static final String UNITS_VALUE_ATTR_UNLIMITED = UNLIMITED_UNITS_STRING;
    public static final String EXPIRATION_ATTR_NEVER = "never";
    public static final String ALLOW_SERVER_IP_VALUE_ATTR_ANY = "any";

    /**
     * Dates written by serializeAsXml use this pattern in GMT, set in the static block below.
     */
    public static final SimpleDateFormat LICENSE_CREATION_EXPIRATION_ATTR_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    public static final SimpleDateFormat EXPIRATION_ATTR_FORMAT;
    
    static {
      LICENSE_CREATION_EXPIRATION_ATTR_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
      // LicenseUtil formats expirations with this EST format when hashing, so changing its pattern
      // or zone changes the computed key of every expiring license.
      EXPIRATION_ATTR_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
      EXPIRATION_ATTR_FORMAT.setTimeZone(TimeZone.getTimeZone("EST"));
    }
  }

}
