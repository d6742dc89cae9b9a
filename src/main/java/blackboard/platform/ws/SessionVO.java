package blackboard.platform.ws;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.util.UuidFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Stores the data for a webservice session, a login through a webservice client.
 */
public class SessionVO implements Serializable
{
  /**
   * Serial versionUID.
   */
  private static final long serialVersionUID = 4396541322788376401L;

  /**
   * Static logger.
   */
  private static final WebserviceLogger LOG = WebserviceLogger.getInstance();

  /**
   * The id of the session;
   */
  private String uniqueId;

  /**
   * The user name of the session.
   */
  private String userName;
  /**
   * The user id.
   */
  private String userId;

  /**
   * The type of login.
   */
  private String loginType;

  /**
   * Optional tool identifier.
   */
  private String toolIdentifier;

  /**
   * The client vendor.
   */
  private String clientVendorId;
  /**
   * The client program.
   */
  private String clientProgramId;

  /**
   * The signature is a MAC of the contents of this VO
   */
  private String signature;

  /**
   * When the login occurred.
   */
  private long loginTime;

  /**
   * When the session expires.
   */
  private long endTime = 0L;

  /**
   * Last modified date for the session.
   */
  private Calendar lastModified;

  /**
   * The id in the Db of the session.
   */
  private String wsSessionId;

  /**
   * Client SDK versions, keyed by service name.
   */
  private final HashMap<String, Long> clientSDKVersions = new HashMap<String, Long>();


  /**
   * Created lazily; null and empty are kept distinct, and getExtensions reports null until
   * something is added.
   */
  private HashMap<String, String> extensions;

  /**
   * True if the session was created from a ticket.
   */
  private boolean createdFromTicket = false;
  
  
  /**
   * The password used to login to the session.
   */
  private String password;


  /**
   * Derive a possible split character for client vendor id provided values.
   *
   * @param key
   * @return a valid split char which is not inside the key
   */
  private char getSplitChar(String key)
  {
    // The separator is the first candidate that does not occur in the key, so the receiver can
    // split on the leading character; "a=b" gets '/' and becomes "/a=b/value".
    final char[] splitChars = new char[]
    {
        '=', '/', ':', ';', '!', '~', '`', '-', '_', '+', '@'
    };
    for (char splitChar : splitChars)
    {
      if (key.indexOf(splitChar) == -1)
      {
        return splitChar;
      }
    }

    // A space is used only if the key holds all eleven candidates, and then the first split at a
    // space inside the key gives a wrong pair.
    return ' ';  // basically no valid char found, bummer
  }

  /**
   * Return an array of key-value pairs. Each is a String. The first character is a special split
   * character, which also separates the key from the value.
   *
   * @return an array.
   */
  public String[] getClientSDKVersions()
  {
    final Set<String> keys = clientSDKVersions.keySet();
    final Iterator<String> i = keys.iterator();

    final String versions[] = new String[keys.size()];
    int index = 0;
    while (i.hasNext())
    {
      final String key = i.next();
      final char splitChar = getSplitChar(key);
      // Only the key is checked for the separator; the value may contain it, and because the
      // reader splits with limit 2 the value stays whole.
      versions[index++] = splitChar + key + splitChar + clientSDKVersions.get(key);
    }
    return versions;
  }

  /**
   * Take an array of strings and format into version info.
   *
   * @param versions array of version strings like '=serviceName=version'
   */
  public void setClientSDKVersions(String[] versions)
  {
    for (String version : versions)
    {
      // An empty string throws StringIndexOutOfBoundsException, and a non-numeric version throws
      // NumberFormatException; only a missing separator is logged and skipped.
      final char splitChar = version.charAt(0);
      // Regex metacharacters among the candidates, such as '+' and '`', must be escaped for split
      // to work; "+" alone is an invalid pattern.
      final String[] parts = version.substring(1).split("" + splitChar, 2);
      if (parts.length != 2)
      {
        LOG.logError("Invalid version returned '" + version + "'");
      }
      else
      {
        clientSDKVersions.put(parts[0], Long.valueOf(parts[1]));
      }
    }
  }

  /**
   * Get current possibly null list of extensions
   *
   * @return a string array extension list
   */
  public String[] getExtensions()
  {
    if (extensions == null)
    {
      return null;
    }

    final Set<String> keys = extensions.keySet();
    final Iterator<String> i = keys.iterator();
    final String[] theExtensions = new String[keys.size()];
    int index = 0;
    while (i.hasNext())
    {
      final String key = i.next();
      final char splitChar = getSplitChar(key);
      theExtensions[index++] = splitChar + key + splitChar + extensions.get(key);
    }
    return theExtensions;
  }

  /**
   * Set the array in object form either adding or replacing the key/value pairs.
   *
   * @param theExtensions array of extension strings
   */
  public void setExtensions(String[] theExtensions)
  {
    // This only adds or replaces entries; keys missing from the input are kept, and none are ever
    // removed.
    if (theExtensions == null || theExtensions.length == 0)
    {
      return;
    }

    if (extensions == null)
    {
      extensions = new HashMap<String, String>();
    }

    for (String theExtension : theExtensions)
    {
      final char splitChar = theExtension.charAt(0);
      final String[] parts = theExtension.substring(1).split("" + splitChar, 2);
      if (parts.length != 2)
      {
        // Only the log text says "version"; this path handles extensions.
        LOG.logError("Invalid version returned '" + theExtension + "'");
      }
      else
      {
        extensions.put(parts[0], parts[1]);
      }
    }
  }


  /**
   * Add a extension key value to this object. This method is more efficient than
   * the array driven setter.
   *
   * @param key extension name
   * @param value extension value, normally a string
   */
  public void addExtension(String key, String value)
  {
    if (extensions == null)
    {
      extensions = new HashMap<String, String>();
    }
    extensions.put(key, value);
  }


  /**
   * Find the extension value associated with the key.
   *
   * @param key to search for
   * @return value stored in extension under that key, else null
   */
  public String findExtension(String key)
  {
    return extensions == null ? null : extensions.get(key);
  }




  /**
   * Create a session with a new unique id.
   *
   */
  public SessionVO()
  {
    // Colons are replaced, presumably because they clash with ':' as the separator in toString.
    uniqueId = UuidFactory.createUuid().replace(":", "_");
  }

  /**
   * Public constructor.
   *
   * @param defaultLifeSeconds number of seconds before the session expires
   */
  public SessionVO(long defaultLifeSeconds)
  {
    this();
    justExtendLifetime(defaultLifeSeconds);
  }

  /**
   * Get the id.
   * @return unique id
   */
  public String getUniqueId()
  {
    return uniqueId;
  }

  /**
   * Set the id string.
   *
   * @param uniqueId random id string identifying the session uniquely
   */
  public void setUniqueId(String uniqueId)
  {
    this.uniqueId = uniqueId;
  }

  /**
   * Return the user name for this session.
   *
   * @return the user name associated with session
   */
  public String getUserName()
  {
    return userName;
  }

  /**
   * Set the user name.
   *
   * @param username for session login for authn
   */
  public void setUserName(String username)
  {
    this.userName = username;
  }

  /**
   * Return the tool identifier associated with the server session.
   *
   * @return the tool identifier
   */
  public String getToolIdentifier()
  {
    return toolIdentifier;
  }

  /**
   * Set the tool identifier.
   *
   * @param toolIdentifier the tool that the session represents
   */
  public void setToolIdentifier(String toolIdentifier)
  {
    this.toolIdentifier = toolIdentifier;
  }


  /**
   * Get the client vendor ID.
   * @return the client vendor ID
   */
  public String getClientVendorId()
  {
    return clientVendorId;
  }


  /**
   * Set the client vendor ID.
   *
   * @param clientVendorId  the client vendor ID
   */
  public void setClientVendorId(String clientVendorId)
  {
    this.clientVendorId = clientVendorId;
  }


  /**
   * Get the client program ID.
   * @return the client program id
   */
  public String getClientProgramId()
  {
    return clientProgramId;
  }

  /**
   * Set the client program ID.
   *
   * @param clientProgramId  the client program id
   */
  public void setClientProgramId(String clientProgramId)
  {
    this.clientProgramId = clientProgramId;
  }

  /**
   * Get the signature for the login.
   *
   * @return the MAC signature for the session
   */
  public String getSignature()
  {
    return signature;
  }

  /**
   * Set the signature for the login.
   *
   * @param signature the MAC signature for the session.
   */
  public void setSignature(String signature)
  {
    this.signature = signature;
  }

  /**
   * Get the login time for the session.
   * @return the time when the session was initiated.
   */
  public long getLoginTime()
  {
    return loginTime;
  }

  /**
   * Set the login time for the session.
   *
   * @param loginTime the time when the session was initiated.
   */
  public void setLoginTime(long loginTime)
  {
    this.loginTime = loginTime;
  }


  /**
   * Set the client version of the service names Client SDK.
   *
   * @param serviceName the service name
   * @param version The version for the service.
   */
  public void setClientWebServiceVersion(String serviceName, long version)
  {
    clientSDKVersions.put(serviceName, Long.valueOf(version));
    // sign writes to the server cache; setClientSDKVersions does not sign, so callers must sign
    // afterwards.
    sign();
  }

  /**
   * Save this session here and now
   */
  public void saveTransientSession()
  {
    silentSign();
    WebserviceContext.saveSession(this, true);
  }

 /**
   * Return the client version of the service names Client SDK.
   *
   * @param serviceName the service name
   * @return The version for the service. 0 if it does not exist.
   */
  public long getClientWebServiceVersion(String serviceName)
  {
    final Long version = clientSDKVersions.get(serviceName);
    if (version == null)
    {
      return 0;
    }
    return version.longValue();
  }

  /**
   * Re-state the lifetime of the session. Does not exceed 24 hours in living. Signs the session
   * after setting the new limit.
   *
   * @param seconds
   *          number of seconds to live
   */
  public void extendLifetime(long seconds)
  {
    justExtendLifetime(seconds);
    sign();
  }

  /**
   * Just call the update of endTime.
   *
   * @param seconds life of session in seconds
   */
  private void justExtendLifetime(long seconds)
  {
    final long now = System.currentTimeMillis();
    if(endTime == 0)
    {
      endTime = now;
    }
    // The first call starts from now; later calls add to the current end time, and the total is
    // capped at 24 hours from now. Example: an end 23h away plus 2h gives 25h, which is clipped to
    // 24h.
    endTime += (seconds * 1000);
    // Adjust to be inside 24 hours;
    final long max = now + (86400 * 1000);
    if (endTime > max)
    {
      endTime = max;
    }
  }

  /**
   * Sign this session without writing the cache. Use 
   * {@link #saveTransientSession} to write a new server-side
   * session and cache it with just a single call.
   */
  public void silentSign()
  {
    this.signature = generateMac();
  }

  /**
   * Signs the session with a MAC, and stores on the server side.
   *
   * @see #silentSign()
   */
  private void sign()
  {
    silentSign();
    WebserviceContext.saveSession(this, false);
  }

  /**
   * Test if MAC in this object is fresh.
   *
   * @return true if the signature matches and the session has not expired
   */
  public boolean validate()
  {
    // The MAC covers identity, timing, SDK versions and extensions, but not signature, password,
    // lastModified, wsSessionId or createdFromTicket.
    final String mac = generateMac();
    final boolean isValid = mac.equals(signature);
    if (isValid)
    {
      final long now = System.currentTimeMillis();
      // An expired session with a valid MAC is destroyed as a side effect; a session with a bad
      // MAC is only rejected.
      if (endTime < now)
      {
        WebserviceContext.destroySession(this);
        return false;
      }
    }
    return isValid;
  }

  /**
   * Generate a MAC for the login info.
   *
   * @return the MAC
   */
  private String generateMac()
  {
    final StringBuilder data = new StringBuilder();
    // Fields are joined with no delimiter, so different field splits can give the same text; a
    // null field appends "null".
    data.append(uniqueId).append(userName).append(userId)
        .append(loginType)
        .append(toolIdentifier).append(clientVendorId).append(clientProgramId)
        .append(loginTime).append(endTime);

    // Iterate in a consistent order.
    final Set<String> sdkKeySet = clientSDKVersions.keySet();

    if (sdkKeySet != null)
    {
      final List<String> sdkKeys = new ArrayList<String>();
      for (final String s : sdkKeySet)
      {
        sdkKeys.add(s);
      }
      // Keys are sorted because HashMap order is unspecified, and the MAC must be the same on
      // every node.
      Collections.sort(sdkKeys);
      String key;
      Object value;
      for (final Iterator<String> iter = sdkKeys.iterator(); iter.hasNext();)
      {
        key = iter.next();
        value = clientSDKVersions.get(key);
        data.append(key);
        data.append(value);
      }
    }

    // Iterate extensions in a consistent order.
    final Set<String> extensionKeySet = extensions == null ? null : extensions.keySet();
    if (extensionKeySet != null)
    {
      final List<String> extensionKeys = new ArrayList<String>();
      for (final String s : extensionKeySet)
      {
        extensionKeys.add(s);
      }
      Collections.sort(extensionKeys);
      String key;
      String value;
      for (final Iterator<String> iter = extensionKeys.iterator(); iter.hasNext();)
      {
        key = iter.next();
        value = extensions.get(key);
        data.append(key);
        data.append(value);
      }
    }

    final String mac = WebserviceConfiguration.getMac(data.toString());
    return mac;
  }

  /**
   * Return the end time for the login session.
   *
   * @return end time
   */
  public long getEndTime()
  {
    return endTime;
  }

  /**
   * Sets the end time for the login session.
   *
   * @param endTime end time
   */
  public void setEndTime(long endTime)
  {
    // This does not re-sign, so validate fails until sign or silentSign runs.
    this.endTime = endTime;
  }

  /**
   * General purpose output.
   * 
   * @return the important fields of the session
   */
  @Override
  public String toString()
  {
    return "{" + uniqueId + ":" + (userName == null ? "-" : userName) + ":" + clientVendorId
        + ":" + clientProgramId + "}";
  }

  /**
   * Get the user id.
   * @return the user id
   */
  public String getUserId()
  {
    return userId;
  }

  /**
   * Set the user ID.
   *
   * @param rawId the raw user id
   */
  public void setUserId(String rawId)
  {
    this.userId = rawId;
  }

  /**
   * Return the session type.
   *
   * @return stored type of this session
   */
  public String getLoginType()
  {
    return loginType;
  }

  /**
   * Set the login type. It is part of the MAC.
   *
   * @param loginType the login type
   */
  public void setLoginType(String loginType)
  {
    this.loginType = loginType;
  }

  /**
   * Date the record of this session was last modified.
   *
   * @return when this session was last modified
   */
  public Calendar getLastModified()
  {
    return lastModified;
  }

  /**
   * Record the date this session was last modified.
   *
   * @param lastModified when this session was last modified
   */
  public void setLastModified(Calendar lastModified)
  {
    this.lastModified = lastModified;

  }

  /**
   * Return the database id of the session as an Id.
   *
   * @return the id of db id of the {@link WsSession} this {@link SessionVO} represents.
   */
  public Id getWsSessionId()
  {
    if (wsSessionId == null)
    {
      return null;
    }
    try
    {
      return Id.generateId(WsSession.DATA_TYPE, wsSessionId);
    }
    catch (PersistenceException e)
    {
      LOG.logError("Failed to generate Id from " + wsSessionId, e);
      return null;
    }
  }

  /**
   * Record the id of the wsSession we are representing.
   *
   * @param wsSessionId id of {@link WsSession}
   */
  public void setWsSessionId(Id wsSessionId)
  {
    // A null id throws NullPointerException; there is no way to clear the field through this
    // setter.
    this.wsSessionId = wsSessionId.toExternalString();
  }

  public boolean isCreatedFromTicket()
  {
    return createdFromTicket;
  }

  public void setCreatedFromTicket(boolean createdFromTicket)
  {
    this.createdFromTicket = createdFromTicket;
  }


  public String getPassword()
  {
      return password;
  }


  public void setPassword(String password)
  {
      this.password = password;
  }

}
