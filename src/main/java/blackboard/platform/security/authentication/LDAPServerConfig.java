package blackboard.platform.security.authentication;

import blackboard.platform.log.LogServiceFactory;

/**
 * Class to hide generic HttpAuthConfig object from LDAPAuthModule.
 * Each ldap server config also keeps track of its server number.
 *
 */
class LDAPServerConfig
{
  /**
   * Null only when built with the short constructors; every getter then returns null, false or the
   * default.
   */
  HttpAuthConfig _config = null;

  // Phase 1: Connect
  private static final String PROP_SERVER_URL              = "server_url";
  private static final String PROP_SERVER_SSL              = "server_ssl";

  // Phase 2: Search
  private static final String PROP_USE_PRIV_USER           = "use_priv_user";  
  private static final String PROP_PRIV_USER_FDN           = "user_fdn";
  private static final String PROP_PRIV_USER_PWD           = "user_pwd";
  private static final String PROP_BASE_SEARCH_FDN         = "base_search_fdn";
  private static final String PROP_USER_TAG                = "user_tag";
  private static final String PROP_DEREF_ALIASES           = "deref_aliases";
  private static final String PROP_LDAP_SERVER_ERROR_FATAL = "server_error_fatal";
  private static final String PROP_REFERRAL                = "referral";
  private static final String PROP_REFERRAL_LIMIT          = "referral_limit";
  private static final String PROP_LDAP_VERSION            = "ldap_version";
  private static final String PROP_CONTEXT_FACTORY         = "context_factory";
  private static final String PROP_TIMEOUT                 = "timeout";

  /**
   * Used when no factory class is configured or the configured one cannot be instantiated.
   */
  private static final LDAPAuthContextFactory DEFAULT_CONTEXT_FACTORY = new PasswordPolicyContextFactory();
  private static final int LDAP_VERSION = 3;
  private static final int DEFAULT_TIMEOUT = 60000; // 60 Seconds
  public static final String LDAP_SERVER_PROP_KEYS[] = {
    PROP_SERVER_URL,
    PROP_SERVER_SSL,
    PROP_USE_PRIV_USER,
    PROP_PRIV_USER_FDN,
    PROP_PRIV_USER_PWD,
    PROP_BASE_SEARCH_FDN,
    PROP_USER_TAG,
    PROP_DEREF_ALIASES,
    PROP_LDAP_SERVER_ERROR_FATAL,
    PROP_REFERRAL,
    PROP_REFERRAL_LIMIT,
    PROP_TIMEOUT,
    PROP_LDAP_VERSION,
    PROP_CONTEXT_FACTORY
  };
  /**
   * Numbering starts at 1 for configured servers; 0 means no number was assigned.
   */
  private int _serverNum = 0;
  private LDAPAuthContextFactory _contextFactory = DEFAULT_CONTEXT_FACTORY;

  public LDAPServerConfig()
  {
  }

  public LDAPServerConfig(int serverNum)
  {
    this();
    setServerNum(serverNum);
  }

  public LDAPServerConfig(HttpAuthConfig config, int serverNum)
  {
    this(serverNum);
    _config = config;
    if(null != _config)
    {
      // The property is expected to hold a Class object, not a class name; the cast is unchecked.
      Class<LDAPAuthContextFactory> clazz = (Class<LDAPAuthContextFactory>) _config.getProperty(PROP_CONTEXT_FACTORY);
      try
      {
        if(null != clazz)
          _contextFactory = clazz.newInstance();
      } catch (Throwable err) {
        LogServiceFactory.getInstance().logError("Unable to create authentication context factory "+clazz, err);
      }
    }
  }

  /**
   * getter for server number
   * @return server number
   */
  public int getServerNum()
  {
    return _serverNum;
  }

  /**
   * setter for server number
   * @param anInt server number
   */
  public void setServerNum(int anInt)
  {
    _serverNum = anInt;
  }

  /**
   * Retrieve the URL of the LDAP server this configuration set refers to
   * 
   * @return
   */
  public String getLdapServerURL()
  {
    if(null == _config)
      return null;
    // Required property; a missing value throws NullPointerException, and so does
    // urlHasQualifiers.
    return _config.getProperty(PROP_SERVER_URL).toString();
  }

  /**
   * Retrieve the SSL settings associated with this config
   * 
   * @return
   */
  public boolean getUseSSL()
  {
    if(null == _config)
      return false; 
    return (Boolean)_config.getProperty(PROP_SERVER_SSL);
  }

  /**
   * See whether the config specifies a preferred privileged user for searches
   * 
   * @return
   */
  public boolean getUsePrivilegedUserForSearch()
  {
    if(null == _config)
      return false;
    return (Boolean)_config.getProperty(PROP_USE_PRIV_USER);
  }

  /**
   * Retrieves the FDN of this config's privileged user
   * 
   * @return
   */
  public String getPrivilegedUserFDN()
  {
    if(null == _config)
      return null;
    return _config.getProperty(PROP_PRIV_USER_FDN).toString();
  }

  /**
   * Retrieves the password of this config's privileged user
   * 
   * @return
   */
  public String getPrivilegedUserPassword()
  {
    if(null == _config)
      return null;
    return _config.getProperty(PROP_PRIV_USER_PWD).toString();
  }

  /**
   * Retrieves the base FDN to start a search with the privileged user's identity
   * 
   * @return
   */
  public String getBaseSearchFDN()
  {
    if(null == _config)
      return null;
    return _config.getProperty(PROP_BASE_SEARCH_FDN).toString();
  }

  /**
   * Retrieves the key to use to look for the individual user
   * 
   * @return
   */
  public String getUserTag()
  {
    if(null == _config)
      return null;
    return _config.getProperty(PROP_USER_TAG).toString();
  }
  
  /**
   * Retrieves the alias dereferencing behavior specified for this config
   * 
   * @return
   */
  public String getDerefAliases()
  {
    if(null == _config)
      return null;
    return _config.getProperty(PROP_DEREF_ALIASES).toString();
  }
  
  /**
   * 
   * @return the LDAP error behavior
   */
  public boolean getLdapErrorFatal()
  {
    if(null == _config)
      return false;
    return (Boolean)_config.getProperty(PROP_LDAP_SERVER_ERROR_FATAL);
  }

  /**
   * @return the referral behavior indicated by the configuration
   */
  public String getReferral()
  {
    if(null == _config)
      return null;
    return _config.getProperty(PROP_REFERRAL).toString();
  }
  
  /**
   * @return the connection timeout indicated by the configuration, default value is 60000 ms
   */
  public String getTimeout()
  {
    if(null == _config)
      return null;
    Object timeout = _config.getProperty(PROP_TIMEOUT);    
    // A missing timeout falls back to 60000 ms; the value is passed on as a string.
    if(null == timeout) timeout = DEFAULT_TIMEOUT;
    return timeout.toString();
  }

  /**
   * @return the referral limit indicated by the configuration
   */
  public String getReferralLimit()
  {
    if(null == _config)
      return null;
    return _config.getProperty(PROP_REFERRAL_LIMIT).toString();
  }
  
  /**
   * @return the ldap version indicated by the configuration, default value is 3
   */
  public int getLdapVersion()
  {
    if(null == _config)
      return LDAP_VERSION;
    if ( null != _config.getProperty(PROP_LDAP_VERSION) && _config.getProperty(PROP_LDAP_VERSION).toString().trim().length() != 0 )
    {
      // A non-numeric value throws NumberFormatException; only null or blank values get the
      // default of 3.
      return Integer.parseInt(_config.getProperty(PROP_LDAP_VERSION).toString());
    } 
    else 
    {
      return LDAP_VERSION;
    }
  }
  
  public LDAPAuthContextFactory getContextFactory()
  {
    return _contextFactory;
  }

  @Override
  public String toString()
  {
    StringBuilder toStrBuf = new StringBuilder(super.toString() + " : ");
    
    toStrBuf.append("configuration : " + _config);
  
    return toStrBuf.toString();
  }

  public boolean urlHasQualifiers()
  {
    // The match is case-insensitive, so ".../DC=ex" also counts as having qualifiers.
    return getLdapServerURL().toLowerCase().contains("/dc=");
  }
}
