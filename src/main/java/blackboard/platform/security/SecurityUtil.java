package blackboard.platform.security;

import blackboard.data.Identifiable;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.authentication.BbSecurityException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Permission;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * A class that provides convenience methods to aid in assessing user
 * entitlements, plus hashing and signing helpers.
 * <p>
 * Permission checks are delegated to the installed
 * <code>SecurityManager</code>, if any.
 */
public class SecurityUtil
{
  /**
   * Used only by getDigest, so only getHashValue depends on it. MD5 yields 16 bytes, which become
   * 32 hex characters. Changing it changes every stored value and its length.
   */
  public static final String HASH_ALGORITHM = "MD5";

  private static final int HEX_RADIX = 16;  // for hex-based String tranformations
  /**
   * Shared digest created on first use. It is touched only inside the synchronized getDigest,
   * because a MessageDigest keeps state between calls.
   */
  private static MessageDigest _md;

  /**
   * Checks the specified permission. If a security manager exists, this method
   * calls <code>SecurityManager.checkPermission</code> with the Permission
   * argument.
   * <p>
   * If the requesting context is denied access to the permission, a
   * SecurityException will be thrown.
   * <p>
   * 
   * @param perm
   *            requested permission
   * @throws SecurityException
   *             if security manager denies permission to the current context
   */
  public static void checkPermission(Permission perm)
  {
    // A null permission is treated as granted, with no check made.
    if (perm == null)
    {
      return;
    }

    SecurityManager secMgr = System.getSecurityManager();

    // if no security manager, open access to permission
    if (secMgr == null)
    {
      return;
    }

    // Throws SecurityException on denial; no exception means access is granted.
    secMgr.checkPermission(perm);
  }

  /**
   * Provides a hex representation of the supplied bytes.
   * <p>
   * 
   * @param bytes
   *            the bytes to transform
   * 
   * @return a String containing the hex value for each byte
   */
  private static String getHexString(byte[] bytes)
  {
    // Two characters per byte, for example 16 digest bytes become 32 characters.
    char[] chars = new char[bytes.length * 2];

    for (int i = 0; i < bytes.length; i++)
    {
      // Low nibble goes into the second slot and high nibble into the first, so 0x3A becomes "3A".
      // Masking before the shift keeps the high nibble in 0-15 even for negative bytes: 0xAF &
      // 0xf0 = 0xA0, and 0xA0 >> 4 = 10.
      chars[i * 2 + 1] = getChar(bytes[i] & 0x0f);
      chars[i * 2] = getChar((bytes[i] & 0xf0) >> 4);
    }

    String ret = new String(chars);
    return (ret);
  }

  /**
   * Transforms the supplied nibble value into its upper-case hex digit.
   * <p>
   * 
   * @param intTest
   *            the value (0-15) to be converted
   * 
   * @return the hex digit character
   */
  private static char getChar(int intTest)
  {
    char chRet = '0';

    // Character.forDigit yields lower-case letters for 10-15, hence the upper-casing. Output from
    // getHashValue is therefore upper case, while calculateHash is lower case, so their strings
    // for the same bytes are not equal.
    chRet = Character.toUpperCase(Character.forDigit(intTest, 16));
    return chRet;
  }

  /**
   * Hashes the supplied input value against one of the supported algorithms and
   * returns the hex result, encoding the input as UTF-16LE.  See
   * <code>getHashValue(String,String)</code> for details.
   * <p>
   * 
   * @param input
   *            String input parameter to obfuscate
   * @return
   *            32-character ASCII MD5 hash
   */
  public static String getHashValue(String input)
  {
    // UTF-16LE takes two bytes per character, for example "A" becomes 41 00. The result therefore
    // differs from calculateHash, which hashes UTF-8 bytes of the same text.
    return getHashValue(input, "UTF-16LE");
  }

  /**
   * Hashes the supplied input value against one of the supported algorithms and
   * returns the hex result.  This method supports the following algorithms:
   * <p>
   * <ul>
   * <li> MD5
   * </ul>
   * <p>
   * 
   * @param input
   *            String input parameter to obfuscate
   * @param charSet
   *            the java-supported CharSet string name to encode the raw bytes in
   * @return
   *            32-character ASCII MD5 hash
   */
  public static String getHashValue(String input, String charSet)
  {
    // The digest is null for null input or an unsupported charset name, and that null is passed on
    // to the caller.
    byte[] digest = getDigest(input, charSet);

    if (digest == null)
    {
      return null;
    }

    return getHexString(digest);
  }

  /**
   * Generates a hashed binary array of the supplied data input. If null is
   * supplied, no results will be returned.
   * 
   * @param input
   *            the string to convert
   * @param charSet
   *            the java-supported CharSet string name to encode the raw bytes in
   * @return the byte array containing the hashed data.
   */
  private static synchronized byte[] getDigest(String input, String charSet)
  {
    // Created lazily under this method's lock, so only one instance is ever assigned.
    if (_md == null)
    {
      try
      {
        _md = MessageDigest.getInstance(HASH_ALGORITHM);
      }
      catch (NoSuchAlgorithmException nsa)
      {
        throw new RuntimeException("Unexpected exception", nsa);
      }
    }

    // Checked after the digest is created, so a missing algorithm surfaces as an exception even
    // for null input.
    if (input == null)
    {
      return null;
    }

    byte[] arrBytes;

    try
    {
      arrBytes = _md.digest(input.getBytes(charSet));
    }
    catch (Exception exc)
    {
      // An unsupported charset name is logged only at debug level, and the caller just sees null.
      LogServiceFactory.getInstance().logDebug("getDigest", exc);
      return null;
    }
    finally
    {
      // Reset runs on every path, so the shared digest starts empty for the next caller even after
      // a failure.
      _md.reset();
    }

    return arrBytes;
  }/* getdigest */

  /**
   * Determines if the current user possesses the requested entitlement.
   * <p>
   * This method gets the authenticated <code>User</code> and course context
   * associated with the current thread on which this call is executing, then
   * queries the user/course/entitlement relationships to determine if the user
   * is allowed.
   * <p>
   * If a user is not allowed, a <code>AccessException</code> is thrown, using
   * a default string message.
   * <p>
   * 
   * @param uid
   *            the entitlement uid to check
   * 
   * @throws AccessException
   *             if the current user lacks the requested entitlement
   */
  public static void checkEntitlement(String uid) throws AccessException
  {
    if (!userHasEntitlement(uid))
    {
      // The default denial message comes from the "common" bundle; the uid travels separately in
      // the exception.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
          "common");

      // use default accessdenied message using uid
      throw new AccessException(bundle.getString("common.accessdenied.text"),
          uid);
    }
  }/* checkEntitlement */

  /**
   * Determines if the current user possesses the requested entitlement. An
   * accessdenied message should be supplied.
   * <p>
   * This method gets the authenticated <code>User</code> and course context
   * associated with the current thread on which this call is executing, then
   * queries the user/course/entitlement relationships to determine if the user
   * is allowed.
   * <p>
   * If a user is not allowed, a <code>AccessException</code> is thrown.
   * <p>
   * 
   * @param uid
   *            the entitlement uid to check
   * @param errMsg
   *            the message to throw if the user is lacking the entitlement
   * 
   * @throws AccessException
   *             if the current user lacks the requested entitlement
   */
  public static void checkEntitlement(String uid, String errMsg)
      throws AccessException
  {
    if (!userHasEntitlement(uid))
    {
      throw new AccessException(errMsg, uid);
    }
  }/* checkEntitlement */

  /**
   * Determines if the current user possesses the requested entitlement in the
   * requested context.
   * <p>
   * This method gets the authenticated <code>User</code> and course context
   * associated with the current thread on which this call is executing, then
   * queries the user/course/entitlement relationships to determine if the user
   * is allowed.
   * <p>
   * If a user is not allowed in the context, a <code>AccessException</code>
   * is thrown, using a default string message.
   * <p>
   * 
   * @param uid
   *            the entitlement uid to check
   * @param context
   *            the id of the context to verify (e.g. course, organization)
   * 
   * @throws AccessException
   *             if the current user lacks the requested entitlement
   */
  public static void checkEntitlementInContext(String uid, Id context)
      throws AccessException
  {
    if (!userHasEntitlementInContext(uid, context))
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
          "common");

      // use default accessdenied message using uid
      throw new AccessException(bundle.getString("common.accessdenied.text"),
          uid);
    }
  }/* checkEntitlementInContext */

  /**
   * @param uid
   *            the entitlement uid to check
   * @param request
   *            standard http servlet request
   * @throws BbSecurityException
   *             if the current user lacks the requested entitlement
   */
  public static void requireEntitledUser(String uid, HttpServletRequest request)
      throws BbSecurityException
  {
    if (!userHasEntitlement(uid))
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
          "common");

      // Unlike checkEntitlement, this throws BbSecurityException carrying the request, not
      // AccessException.
      throw new BbSecurityException(bundle.getString("common.accessdenied.text"), request);
    }
  }

  /**
   * Determines if the current user possesses the requested entitlement.
   * <p>
   * 
   * @param entitlementUID
   *            The UID of the entitlement to check
   * 
   * @return true if the current user possessed the given entitlement.
   * 
   * @see #userHasEntitlement ( Entitlement)
   */
  public static boolean userHasEntitlement(String entitlementUID)
  {
    // Convenience overload that wraps the uid in a new Entitlement.
    return userHasEntitlement(new Entitlement(entitlementUID));
  }

  /**
   * Determines if the current user possesses the requested entitlement.
   * <p>
   * This method gets the authenticated <code>User</code> and course context
   * associated with the current thread on which this call is executing, then
   * queries the user/course/entitlement relationships to determine if the user
   * is allowed.
   * <p>
   * 
   * @param entitlement
   *            The Entitlement to check
   * 
   * @return true if the current user possessed the given entitlement.
   */
  public static boolean userHasEntitlement(Entitlement entitlement)
  {
    // Every entitlement check here delegates to the AccessManagerService returned by the factory,
    // which is looked up on each call.
    return getAccessManagerService().userHasEntitlement(entitlement);
  }

  /**
   * Determines if the user has the entitlement, in regards to the membership
   * object.
   * <p>
   * When two entitlement target types (e.g. Role, and AssignedBy) are used in a
   * single criteria, the criteria can evaluate to true if the user can fulfill
   * the target constraint for either of the two entitlement target types.
   * <p>
   * Example: A criteria is composed of a Role and AssignedBy constraint. Thus,
   * if a user satisfies either the Role constraint, or the AssignedBy
   * constraint, the criteria will evaluate to true.
   * 
   * @param user
   *            the user being validated
   * @param courseMembership
   *            The course membership containing the assignments to be used in
   *            the check.
   * @param entitlement
   *            the Entitlement to check
   * 
   * @return true if the specified user possesses the given entitlement
   */
  public static boolean userHasEntitlement(User user,
      CourseMembership courseMembership, Entitlement entitlement)
  {
    return getAccessManagerService().userHasEntitlement(user, courseMembership,
        entitlement);
  }

  /**
   * Determines if the current user has the entitlement, in regards to the
   * given object.
   * 
   * @param entitlement
   *            Entitlement object
   * @param obj
   *            target object for which acls are based
   * 
   * @return true if the current user possesses the given entitlement
   */
  public static boolean userHasEntitlement(Entitlement entitlement,
      Identifiable obj)
  {
    return getAccessManagerService().userHasEntitlement(entitlement, obj);
  }

  /**
   * Determines if the current user possesses the requested entitlements.
   * <p>
   * This method gets the authenticated <code>User</code> and course context
   * associated with the current thread on which this call is executing, then
   * queries the user/course/entitlement relationships to determine if the user
   * is allowed.
   * <p>
   * 
   * @param entitlementNames
   *            the entitlement uids to check
   * 
   * @return true if the current user possesses all of the requested
   *         entitlements
   */
  public static boolean userHasAllEntitlements(String[] entitlementNames)
  {
    return getAccessManagerService().userHasAllEntitlements(entitlementNames);
  }

  /**
   * Determines if the current user possesses any of the requested entitlements.
   * <p>
   * This method gets the authenticated <code>User</code> and course context
   * associated with the current thread on which this call is executing, then
   * queries the user/course/entitlement relationships to determine if the user
   * is allowed.
   * <p>
   * 
   * @param entitlementNames
   *            the entitlement uids to check
   * 
   * @return true if the current user possesses any of the requested
   *         entitlements
   */
  public static boolean userHasAnyEntitlements(String[] entitlementNames)
  {
    return getAccessManagerService().userHasAnyEntitlements(entitlementNames);
  }

  /**
   * Determines if the current user possesses the requested entitlement in the
   * requested context.
   * <p>
   * This method gets the authenticated <code>User</code> and course context
   * associated with the current thread on which this call is executing, then
   * queries the user/course/entitlement relationships to determine if the user
   * is allowed.
   * <p>
   * 
   * @param entitlementUid
   *            the entitlement uid to check for
   * @param targetContextId
   *            the id of the context to verify (e.g. course, organization)
   * 
   * @return true if the current user possesses the requested entitlement in the
   *         requested context, false if not.
   */
  public static boolean userHasEntitlementInContext(String entitlementUid,
      Id targetContextId)
  {
    return getAccessManagerService().userHasEntitlementInContext(
        entitlementUid, targetContextId);
  }

  /**
   * Determines if the current user possesses the specified entitlement in the
   * requested context.
   * <p>
   * This method gets the authenticated <code>User</code> and course context
   * associated with the current thread on which this call is executing, then
   * queries the user/course/entitlement relationships to determine if the user
   * is allowed.
   * <p>
   * 
   * @param entitlement
   *            the entitlement to verify for the current user
   * @param targetContextId
   *            the id of the context to verify (e.g. course, organization)
   * 
   * @return true if the current user possesses the requested entitlement in the
   *         requested context, false if not.
   */
  public static boolean userHasEntitlementInContext(Entitlement entitlement,
      Id targetContextId)
  {
    return getAccessManagerService().userHasEntitlementInContext(entitlement,
        targetContextId);
  }

  /**
   * Gets the security bundle from the current thread's bundle manager.
   * 
   * <p>
   * 
   * @return the BbResourceBundle
   */
  public static BbResourceBundle getBundle()
  {
    return BundleManagerFactory.getInstance().getBundle("security");

  }

  /**
   * Checks a given user, not the thread's current user.
   */
  public static Set<Id> getCourseIdsWithEntitlement(Id userId,
      Entitlement entitlement)
  {
    return getAccessManagerService().getCourseIdsWithEntitlement(userId,
        entitlement);
  }

  /**
   * Checks explicit user and course ids, not the thread's current user and course context.
   */
  public static boolean userHasEntitlement(Id userId, Id courseId,
      Entitlement entitlement)
  {
    return getAccessManagerService().userHasEntitlement(userId, courseId,
        entitlement);
  }

  private static AccessManagerService getAccessManagerService()
  {
    return AccessManagerServiceFactory.getInstance();
  }

  // Signing methods.
  
  /**
   * Calculates the INSECURE hash is based on the sum of the arguments for URL signing. 
   * DO NOT use this for new URL signing as it's insecure. This method should ONLY be used
   * for URLs that have historically been signed with this method.
   * @param data The added arguments
   * @param secretKey The secret key
   * @return The INSECURE hash
   * @throws SecurityException If there is an invalid algorithm
   */
  @Deprecated
  public static String calculateInsecureMac(String data, String secretKey)
  {
    // Only the decimal sum of the character codes is hashed, followed by the key. For example "ab"
    // gives 97+98=195, so the hash input is "195" plus secretKey. Any reordering of the same
    // characters gives the same sum.
    String dataValue = String.valueOf(calculateAsciiValue(data));
    return calculateHash(dataValue + secretKey);
  }

  /**
   * Calculates the hash of the arguments for URL signing.
   * 
   * @param data A map of argument name to argument value
   * @param secretKey The secret key
   * @return The hash
   * @throws SecurityException If there is an invalid algorithm
   */
  public static String calculateMac(Map<String, String> data, String secretKey)
  {
    // Build the string to hash: values ordered by their keys in US collation order
    
    //Get the data names in a list
   Set<String> argsKeySet = data.keySet();
   // Keys are copied into a list so they can be sorted without touching the map.
   List<String> argsKeys = new ArrayList<String>();
   for (String k : argsKeySet)
   {
      argsKeys.add(k);
   } 
   
   // Sort the key names in US collation order
   Collator coll = Collator.getInstance(Locale.US);
   // PRIMARY strength ignores case and accent differences, so "a" and "A" compare equal.
   // Collections.sort is stable, so such keys keep the map's iteration order.
   coll.setStrength(Collator.PRIMARY);
   Collections.sort(argsKeys, coll);
   
   // Build a string buffer to add all the sorted key values
   // together, then add the secret key
   
   StringBuilder dataValue = new StringBuilder();
   for (String key : argsKeys)
   {
       // Only values are joined, with no separator and no key names. For example {a=12, b=3}
       // builds "123", and a null value appends "null".
       dataValue.append(data.get(key));
   }

   // The secret key is appended after all values and before hashing.
   return calculateHash(dataValue + secretKey);  
  }
  
   
  /**
   * Returns the sum of the character values of the String
   * @param data The data to get the value for
   * @return An int of the summed character values
   */
  public static int calculateAsciiValue(String data)
  {
    // Plain int sum, for example "abc" gives 97+98+99=294. Null data throws NullPointerException.
    // The sum wraps past Integer.MAX_VALUE only for strings of tens of thousands of high-valued
    // characters.
    int total = 0;
    char[] charArray = data.toCharArray();
    for (char c : charArray)
    {
      total += c;
    }
    return total;
  }

  /**
   * Calculates an MD5 string for the input string.
   * @param data The data to hash
   * @return The hash
   * @throws SecurityException If there is an invalid algorithm
   */
  public static String calculateHash(String data)
  {
    byte[] bytes = null;
    try
    {
      // Java requires every runtime to support UTF-8, so the fallback below does not run in
      // practice.
      bytes = data.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      // Ignore, just try it without encoding
      bytes = data.getBytes();
    }

    MessageDigest md = null;
    try
    {
      // A fresh instance on each call, so no shared state or locking is needed, unlike getDigest.
      md = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException e)
    {
      // A missing algorithm becomes an unchecked SecurityException.
      throw new SecurityException("No such algorithm", e);
    }
    byte[] md5Bytes = md.digest(bytes);
    // Lower-case hex: MD5's 16 bytes become 32 characters.
    return convertBytesToHex(md5Bytes);
  }

  /**
   * Calculates a hash using the specified algorithm and a UTF-8 string.
   * @param value The string to hash
   * @param digestAlgorithm The algorithm to hash with
   * @return The hash
   * @throws UnsupportedEncodingException if UTF-8 isn't supported
   * @throws NoSuchAlgorithmException if the algorithm isn't supported
   */
  public static String calculateHash(String value, String digestAlgorithm) 
    throws UnsupportedEncodingException,
           NoSuchAlgorithmException
  {
    // A null value throws NullPointerException. Output length depends on the algorithm, for
    // example "SHA-256" gives 64 hex characters.
    byte[] utf8bytes = value.getBytes("UTF-8");
    byte[] crypographicHash = MessageDigest.getInstance(digestAlgorithm).digest(utf8bytes);
    return convertBytesToHex( crypographicHash );
  }
    
  private static String convertBytesToHex(byte[] data) 
  {
     // convert into a lower-case hex digest, so that all the characters in
     // the hash are printable.
     StringBuilder hexStrBuf = new StringBuilder();
     for (byte currByte: data) 
     {
       // convert the signed byte value to an unsigned int (0-255)
       int byteAsInt = currByte;
       // Maps signed bytes to 0-255, for example -1 becomes 255.
       if (byteAsInt < 0) 
       {
         byteAsInt += 256;
       }
       
       // get the string representing the number in hex (should be 1 or 2 chars)
       String tmpStr = Integer.toHexString(byteAsInt);
       // Pads single digits so every byte takes two characters, for example 10 gives "a", which
       // becomes "0a".
       if (tmpStr.length() == 1) 
       {
         hexStrBuf.append('0');
       }
       hexStrBuf.append(tmpStr);
     }
     return hexStrBuf.toString();
   }
  
}
