/*
 * Computes and checks license keys as uppercase hex MD5 digests of a canonical text built from a
 * license's fields, and a manager key from the manager's product fields plus each license's
 * computed key. createSignedLicense and createSignedLicenseManager stamp freshly computed keys,
 * while the isValid methods recompute and compare ignoring case. Units, parameters, IPs and
 * licenses are sorted before hashing, so equal content gives the same key whatever the map or
 * array order. It also splits build-number strings and looks up localized product names in the
 * license_info bundle.
 */
package blackboard.platform;

import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.impl.LicenseManagerImpl;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

public class LicenseUtil 
{
  // hash algorithm
  private static final String HASH_ALGORITHM = "MD5";
  
  // formatting radix
  private static final int HEX_RADIX = 16;
  
  public static final String DEFAULT_PRODUCT_NAME_KEY = "Blackboard_Learning_System";

  public static LicenseManager createSignedLicenseManager(LicenseManager lm)
  {
    License[] licenses = new License[lm.listLicenses().length];
    for (int i = 0; i < lm.listLicenses().length; i++) {
      licenses[i] = createSignedLicense(lm.listLicenses()[i]);
    }
      
    // The manager key is computed from the original manager, but it rehashes each license from its
    // fields, so it matches the one computed over the new signed licenses.
    return new LicenseManagerImpl(lm.getProductName(), lm.getClientId(),
                                  lm.getProductOwnedId(), licenses,
                                  calculateLicenseManagerKey(lm));
  }
  
  public static License createSignedLicense(License l)
  {
    return new License(l, calculateLicenseKey(l));
  }
  
  public static boolean isValidLicenseKey(License l)
  {
    // A null stored key makes equalsIgnoreCase return false, so the license is reported invalid.
    return calculateLicenseKey(l).equalsIgnoreCase(l.getKey());
  }

  public static boolean isValidLicenseManagerKey(LicenseManager lm)
  {
    return calculateLicenseManagerKey(lm).equalsIgnoreCase(lm.getKey());
  }
  
  private static String calculateLicenseManagerKey(LicenseManager lm)
  {
    StringBuilder sbForHash = new StringBuilder();

    // concatenate fields to create license manager's hash value
    sbForHash.append(lm.getProductName()+"|");
    sbForHash.append(lm.getClientId()+"|");
    sbForHash.append(lm.getProductOwnedId()+"|");
    
    License[] licenses = lm.listLicenses();
    
    // sort licenses by component; a later duplicate component replaces an earlier one
    SortedMap<String, License> licensesSM = new TreeMap<String, License>();
    
    if (licenses != null) {
        for (License license : licenses) {
            // Keying by component sorts the licenses and keeps only the last one of any duplicated
            // component.
            licensesSM.put(license.getComponent(), license);
        }
    }
    
    for (Iterator<License> itr = licensesSM.values().iterator(); itr.hasNext(); ) {
      License l = itr.next();
      // For example, product P, client C, owned id O and one license web.email hashing to K give
      // P|C|O|web.email:K| before the digest; null fields appear as the text null.
      sbForHash.append(l.getComponent()+":"+calculateLicenseKey(l)+"|");
    }
    
    return getHashValue(sbForHash.toString());
  }
  
  private static String calculateLicenseKey(License l)
  {
    StringBuilder sbForHash = new StringBuilder();

    // concatenate fields to create license's hash value, component first
    sbForHash.append(l.getComponent()+"|");
    
    // For example, component web.email, no expiration, units users=100, no params and null IPs
    // give web.email|never|unit:users:100|allow-server-ip:any|.
    String expirationStr = (l.getExpiration() == License.NO_EXPIRATION) ? "never" :
        License.XmlDef.EXPIRATION_ATTR_FORMAT.format(l.getExpiration());
    sbForHash.append(expirationStr+"|");
    
    // keys are sorted so that the serialization is deterministic
    Iterator<String> itr = new TreeSet<String>(l._unitProps.keySet()).iterator();
    while (itr.hasNext()) {
    	String nextUnitName = itr.next();
    	Integer nextUnitVal = (Integer)l._unitProps.get(nextUnitName);
    	String nextUnitValStr = nextUnitVal.equals(License.UNLIMITED_UNITS) ?
    	    License.UNLIMITED_UNITS_STRING : String.valueOf(nextUnitVal.intValue());
        sbForHash.append("unit:"+nextUnitName+":"+nextUnitValStr+"|");
    }

    itr = new TreeSet(l._params.keySet()).iterator();
    while (itr.hasNext()) {
        String nextParamName = (String)itr.next();
        String nextParamVal = (String)l._params.get(nextParamName);
        sbForHash.append("param:"+nextParamName+":"+nextParamVal+"|");
    }
    
    // a null allowed-ips list means any server IP
    TreeSet<String> allowedIps = new TreeSet<String>();
    // A null array hashes exactly like an array holding only the any value, and duplicate IPs
    // collapse in the set.
    if (l._allowedIps == null) {
        allowedIps.add(License.XmlDef.ALLOW_SERVER_IP_VALUE_ATTR_ANY);
    } else {
        for (String ip : l._allowedIps) {
            allowedIps.add(ip);
        }
    }
    for (itr = allowedIps.iterator(); itr.hasNext(); ) {
        String ipAddr = (String)itr.next();
        sbForHash.append("allow-server-ip:"+ipAddr+"|");
    }
    
    return getHashValue(sbForHash.toString());
  }

  
  public static String getHexString(byte[] bytes)
  {
      // Each byte becomes two uppercase hex digits, high nibble first, so a 16-byte digest yields
      // 32 characters.
      char[] chars = new char[2 * bytes.length];

      for (int i = 0; i < bytes.length; i++) {
	      chars[2 * i + 1] = getChar((bytes[i] & 0x0F));
	      // Masking before the shift keeps sign extension out: byte -1 gives (0xF0)>>4 = 15 and
	      // 0x0F = 15, so FF.
	      chars[2 * i] = getChar((bytes[i] & 0xF0) >> 4);
      }

      String ret = new String(chars);

      return ret;
  }

  private static char getChar(int intTest)
  {
    char chRet = '0';

    // forDigit returns lowercase letters for 10 to 15, so the result is uppercased; the starting
    // '0' is always overwritten.
    chRet = Character.toUpperCase(Character.forDigit(intTest,HEX_RADIX));
    return chRet;
  }

  /**
   * Being static synchronized, calls run one at a time on the LicenseUtil class lock. A null
   * input, a missing digest algorithm or a missing UTF-8 encoding each return null.
   */
  public static synchronized String getHashValue(String input)
  {
      if (input == null) return null;

      MessageDigest md = null;

      try {
    	  md = MessageDigest.getInstance(HASH_ALGORITHM);
      }
      catch (NoSuchAlgorithmException nsa) {
    	  return null;
      }

      String output;
      try {
  	    output = getHexString(md.digest(input.getBytes("UTF-8")));
      }
      catch (UnsupportedEncodingException uee) {
    	  return null;
      }

      return output;
  }

  public static String getBuildNumber() throws PersistenceException
  {
    SystemRegistryEntryDbLoader sl = SystemRegistryEntryDbLoader.Default.getInstance();
    return sl.loadByKey("release_number").getValue();
  }
  
  public static String getMajorReleaseNumber(String buildNumber)
  {
    // For example, build 9.1.40071.3 gives 9; a string with no dot makes substring(0, -1) throw.
    int firstDot = buildNumber.indexOf(".");
    String majorNumber = buildNumber.substring(0, firstDot);
    return majorNumber;
  }
  
  public static String getAppPackNumber(String buildNumber)
  {
    int firstDot = buildNumber.indexOf(".");
    // For 9.1.40071.3 the remainder is 1.40071.3, giving 1; fewer than two dots makes the second
    // substring throw.
    String temp = buildNumber.substring(firstDot+1);
    int secondDot = temp.indexOf(".");
    String appPackNumber = temp.substring(0,secondDot);
    return appPackNumber;
  }
  
  public static String getUpdateName(String buildNumber)
  {
    String updateName = getMajorReleaseNumber(buildNumber) + "." +
                        getAppPackNumber(buildNumber);
    return updateName;
  }

  public static String getNameString(String productNameKey, String keyStub)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("license_info");
    // For example, product key X and stub name look up X.name and fall back to
    // DEFAULT_PRODUCT_NAME_KEY.name.
    return bundle.getStringWithFallback(productNameKey + '.' + keyStub,
                                        DEFAULT_PRODUCT_NAME_KEY + '.' + keyStub);
  }
  
  public static String getNameString(String productNameKey, String keyStub, String[] args)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("license_info");
    return bundle.getStringWithFallback(productNameKey + '.' + keyStub,
                                        DEFAULT_PRODUCT_NAME_KEY + '.' + keyStub,
                                        args);
  }
}
