package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.config.ConfigurationService;
import blackboard.util.Base64Codec;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides functionality for authenticating a user from credentials specified in
 * LDAP Parameters.
 *
 */
public class LDAPAuthModule extends BaseAuthenticationModule  implements IUserPassAuthModule
{
  // LDAP Params
  private static final String LDAP_AUTH_TYPE = "ldap";
  /**
   * Property whose value must equal the number of server sub-configurations, checked in init.
   */
  private static final String PROP_NUM_SERVERS = "num_servers";
  private static final String PROP_LDAP_USER_NOT_FOUND_FALLBACK  = "user_not_found_fallback_to_bb";  
  private static final String PROP_LDAP_ERROR_FALLBACK           = "error_fallback_to_bb"; 
  public static final String LDAP_PROP_KEYS[] = {
      "impl",
      "use_challenge",
      PROP_NUM_SERVERS,
      PROP_LDAP_USER_NOT_FOUND_FALLBACK,
      PROP_LDAP_ERROR_FALLBACK
  };

  private final Vector<LDAPServerConfig> _vLdapServer = new Vector<LDAPServerConfig>();

  /**
   * Initialize the module with the configuration service passed down.
   *
   * 
   */
  @Override
  public void init(ConfigurationService cfg)
  {
    // get default auth type for this module
    setAuthTypeDisplayStr(HttpAuthConfig.getDisplayAuthType(getAuthType()));

    try {
      // make sure number of servers entered is sane
      int _numServers = getNumServers();
      // On error the exception is only logged, so the module remains with no servers and
      // authenticate then rejects every login.
      if (_numServers <= 0) {
        throw(new BbInsufficientArgs(getBundle().getString("auth.impl.ldap.min.num.servers")));
      }
      
      // set the names of the servers and their basedns
      ArrayList<HttpAuthConfig> serverConfigs = _config.getSubConfigs();
      Iterator<HttpAuthConfig> cfgIterator = serverConfigs.iterator();
      
      HttpAuthConfig config;
      int _numServerConfigs = serverConfigs.size();
      
      // A count mismatch aborts registration of all servers, not just the extra ones.
      if (_numServerConfigs != _numServers) {
         throw(new BbInsufficientArgs(getBundle().getString("auth.impl.ldap.extra.servers")));
      }
            
      int serverNum = 0;
      while (cfgIterator.hasNext()) {
        config = cfgIterator.next();
        // Servers are numbered from 1 in configuration order, which is also the order authenticate
        // tries them.
        serverNum++;
        LDAPServerConfig ldapServerConfig = new LDAPServerConfig(config, serverNum); 
        _vLdapServer.addElement(ldapServerConfig);
      }   
    }
    catch (BbInsufficientArgs e)
    {
      _logger.logError(getClass().getName() + " : init : configuration error -> ", e);
    }
    // validate the configuration

    try
    {
      validateConfig();
    } catch (BbInsufficientArgs e)
    {
      // log errors
      _logger.logError(getClass().getName() + " : init : " + e.getLocalizedMessage(), e);
    }
  }
  
  /**
   * This method returns whether the module has been configured to have all unauthenticateable
   * usernames used against local ACI in the case of LDAP search error.
   */
  public boolean getErrorFallbackToBb() {
    if(null == _config)
      return false;

    // Unboxing assumes the property is present; a missing value throws NullPointerException.
    return (Boolean)_config.getProperty(PROP_LDAP_ERROR_FALLBACK);
  }
  
  /**
   * This method returns whether the module has been configured to test unauthentication
   * usernames against local Bb logins.
   * 
   */
  public boolean getUserNotFoundFallbackToBb() {
    if(null == _config)
      return false;

    return (Boolean)_config.getProperty(PROP_LDAP_USER_NOT_FOUND_FALLBACK);
  }

  /**
   * Use the given factory to create an LDAPAuthContext with the appropriate parameters.
   * Failure is indicated by BbSecurityException.
   *
   * @param config
   * @param ldapServerUrl
   * @return
   * @throws BbSecurityException
   */
  protected LDAPAuthContext createAuthContext(LDAPServerConfig config, String ldapServerUrl) throws BbSecurityException {
    // The factory is chosen per server, so each server may produce a different context type.
    return config.getContextFactory().createAuthContext(config, ldapServerUrl);
  }

  /**
   * Authenticate the user as specified in the input parameters against the list of
   * defined LDAP servers. Sequence of operations:
   *  1. Attempt to connect to the server at the specified parameters
   *  2. Bind with privileged user's credentials, if specified
   *  3. Search the LDAP directory tree for the distinguished name of the user, as described in the login attempt
   *  4. Given the result of the search, attempt to bind with the user FDN, using the credentials provided during login
   *  5. If bind success, then authentication success; otherwise failure
   *
   * @param userName
   * @param password
   * @param sessionStub
   * @param useChallenge
   * @param isSecondary
   * @return the user's name, if successful
   */
  @Override
  protected String authenticate(String userName, String password, SessionStub sessionStub, boolean useChallenge,
      boolean isSecondary) 
    throws BbAuthenticationFailedException, BbSecurityException 
  {
    // if using challenge, do not allow other record-tracking actions to proceed
    if (useChallenge) {
      throw new BbSecurityException(getBundle().getString("auth.impl.ldap.md5.enabled"));
    }

    _logger.logDebug(getClass().getName() + " : authenticating user " + userName);
    // if either of the entry fields was left blank, don't even include
    // the login event in the record; punt this user with a simple failure 
    if ((StringUtil.isEmpty(userName)) || (StringUtil.isEmpty(password)))
    {
      throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"));
    }
    
    // Secondary logins arrive encoded as UTF-16LE; primary logins arrive as LATIN1.
    String encoding = isSecondary ? "UTF-16LE" : "LATIN1";
    
    // A decoding failure yields an empty string, which the next check rejects as invalid
    // credentials.
    String clearPassword = decodeBase64( password, encoding );
      
    // if user's password could not be decoded, punt this user
    if ((clearPassword == null) || (StringUtil.isEmpty(clearPassword)))
    {
      throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"));
    }

    // Save the config in case there is an exception and we want to log info about it
    LDAPServerConfig cfg = null;

    // Empty when init failed; checked here so the loop below always runs at least once.
    if (_vLdapServer.size() == 0) {
      throw new BbSecurityException(getBundle().getString("auth.impl.ldap.min.num.servers"));
    }

    // These three flags are used after the loop to choose between success, fallback and failure.
    boolean bInitialBindSucceeded = false;
    boolean bUserFound = false;
    boolean bLdapError = false;
    LDAPAuthContext ctx = null;
    LDAPAuthContext ctxUser = null;
    String strUserLdapURL = null;
    
    // For each server defined, attempt to connect and bind with proper credentials
    for (ListIterator<LDAPServerConfig> li = _vLdapServer.listIterator(); li.hasNext();) {
      cfg = li.next();

      try {
        // Create the context for this server
        ctx = createAuthContext(cfg, cfg.getLdapServerURL());
        
        // bind with the privileged user or anonymously
        if (cfg.getUsePrivilegedUserForSearch()) {
          // A failed bind throws BbBindException, caught by the outer handler, and the next server
          // is tried.
          ctx.bindWithUser(cfg.getUseSSL(), cfg.getPrivilegedUserFDN(), cfg.getPrivilegedUserPassword(),
              cfg.getDerefAliases(), cfg.getReferral(), cfg.getReferralLimit(), cfg.getTimeout());
        } else {
          ctx.bindAnonymously(cfg.getUseSSL(), cfg.getDerefAliases(), cfg.getReferral(), cfg.getReferralLimit(), cfg.getTimeout());
        }

        // if we got this far, we have connected (anonymously or through priv account)
        bInitialBindSucceeded = true;

        try {
          // Search from the root of the URL when it already includes qualifiers
          String baseSearchFDN = cfg.urlHasQualifiers() ?  "" : cfg.getBaseSearchFDN();
          
          /*      Search the attributes for the user entry that maps to the username submitted
           *      Throws exceptions upon failure, otherwise assume success */
          String strUserFDN = ctx.searchUser(baseSearchFDN, true, cfg.getUserTag(), userName);

          bUserFound = true;
          strUserLdapURL = cfg.getLdapServerURL();

          // Append any specified qualifiers to the distin. name found for the user
          if (cfg.urlHasQualifiers()) {
            // For example, a result of "cn=jo" with base "dc=ex,dc=com" gives
            // "cn=jo,dc=ex,dc=com".
            strUserFDN = strUserFDN + "," + cfg.getBaseSearchFDN();
          } else {
            // With no DN in the URL, the user's DN goes into the URL path of the second context.
            strUserLdapURL += "/" + strUserFDN;
          }

          // now check the given password against the one from the LDAP server
          try {
            //Create a new context so that its url is in the form protocol://host:port/user_dn
            ctxUser = createAuthContext(cfg, strUserLdapURL);
            // This bind checks the user's password; only if it succeeds does the loop reach the
            // break that ends it.
            ctxUser.bindWithUser(cfg.getUseSSL(), strUserFDN, clearPassword,
                cfg.getDerefAliases(), cfg.getReferral(), cfg.getReferralLimit(), cfg.getTimeout());
            //We need to unbind here AND in the finally clause below for the case where a 
            //PasswordExpiredBindException is thrown.
            ctxUser.unbind();
            ctxUser = null;
          } catch (PasswordExpiredBindException e) {
              // Checked before BbBindException because it is a subclass; the other order would
              // report an expired password as bad credentials.
              throw new PasswordExpiredException(getBundle().getString("auth.impl.password.expired"), e);            
          } catch (BbBindException e) {
            throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"), e);
          } finally {
            if(ctxUser != null) {
              ctxUser.unbind();
              ctxUser = null;
            }
            
            // unbind the original context
            ctx.unbind();
            ctx = null;          
          } // try/catch
          
        } catch (BbAuthenticationFailedException e) {
          // Probably something like an expired password, rethrow the exception
          throw e;
        } catch (BbNotInitializedException e) {
          // Reached only if no bind is live; counted as a directory error rather than an unknown
          // user.
          bLdapError = true;
          bUserFound = false;
          if(cfg.getLdapErrorFatal()) {
            String errorDesc = getBundle().getString("auth.impl.ldap.search.error");
            _logger.logDebug(errorDesc, e);
            throw new BbSecurityException(errorDesc);
          }
          continue;
        } catch (BbNotFoundException e) {
          // Continue onto the next server
          continue;
        } catch (BbContextException e) {
          // Error searching directory. The config option determines if this is just logged
          // or if it is thrown.
            bLdapError = true;
          if(cfg.getLdapErrorFatal()) {
            // Fatal mode stops the whole login at the first server that fails its search;
            // otherwise the next server is tried.
            throw new BbSecurityException("Error searching for user: "+ e.getMessage());
          }
          continue;
        } catch (Exception e) {
          // There may be a problem in fact searching the directory. Allow to bubble up
          String errorDesc = getBundle().getString("auth.impl.general.error");
          _logger.logDebug(errorDesc, e);
          // Any unexpected failure ends the login at once, with no fallback and no further
          // servers.
          throw new BbSecurityException(errorDesc);
        } finally {
          // Unbind the context
          if(ctx != null) {
            ctx.unbind();
            ctx = null; 
          }
        }
        // If we get here, the user was found and the password was accepted.
        break;
      } catch (BbBindException e) {
        // Error connecting to server. Continuing to the next server to try is OK
        _logger.logDebug(getClass().getName() + " : Error connecting (BbBindException).");
        // Connection failures count as errors, so error fallback rather than user-not-found
        // fallback decides the result.
        bLdapError = true;
        bUserFound = false;
      } finally {
        // Unbind the context
        if(ctx != null) {
          ctx.unbind();
          ctx = null; 
        }
      }
    }
    
    // If the user was not found on any server, decide whether to fall back to the local login
    if(!bUserFound) {
      // Errors take precedence: if any server failed, the error fallback setting decides even when
      // another server reported the user as not found.
      if(bLdapError) {
        // error occurred with ldap and fallback should be used

        if(getErrorFallbackToBb()) {
          return super.authenticate(userName, password, sessionStub, useChallenge, isSecondary);
        } 

        throw new BbSecurityException(getBundle().getString("auth.impl.ldap.exception.general"));

      } else if(bInitialBindSucceeded) {

        // user not found, fallback is OK
        if(getUserNotFoundFallbackToBb()) {
          return super.authenticate(userName, password, sessionStub, useChallenge, isSecondary);
        }

        throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"));
      }
    }
    
    if (userName != null) {
      // The name is lower-cased both for the lookup and the returned value, so stored user names
      // must be lower case.
      userName = userName.toLowerCase();
      try {
        UserDbLoader userDbLoader = UserDbLoader.Default.getInstance();
        // The user must also exist locally; a user known only to LDAP is rejected as invalid
        // credentials.
        userDbLoader.loadByUserName(userName);
      } catch (Exception e) {
        throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"), e);
      } 
    }

    return userName;

  }

  @Override
  public User getUserFromUsernamePassword(String username, String password) throws PersistenceException,
      BbSecurityException
  {
    try {
      // The password is encoded as UTF-16LE and flagged secondary, so authenticate decodes it
      // back unchanged, whatever characters it holds.
      String validatedUsername = authenticate(username, encodeBase64(password), null, false, true);
      if(validatedUsername == null)
        return null;
      User user = blackboard.persist.user.UserDbLoader.Default.getInstance().loadByUserName(validatedUsername);
      return user;
        
    } catch (KeyNotFoundException e) {
      // User does not exist.
      return null;
    } catch (BbAuthenticationFailedException e) {
      // Authentication failed
      return null;
    }
  }

  /**
   * Remote users are not supported by this module; always throws.
   * @param request
   * @return
   * @throws BbSecurityException
   */
  public String getRemoteUser(HttpServletRequest request)
    throws BbSecurityException
  {
    throw new BbSecurityException(getBundle().getString("auth.impl.ldap.no.remote.user"));
  }

  /**
   * get number of ldap servers in configuration
   * @return number of servers to look for
   */
  public int getNumServers()
  {
    if (null == _config) {
      return 0;
    }
    // Assumes the property holds an Integer; a missing value throws NullPointerException.
    return ((Integer) _config.getProperty(PROP_NUM_SERVERS)).intValue();
  }

  /**
   * base64 decoder for passwords passed in from web login page
   * 
   * @param enc
   * @return
   */
  private String decodeBase64(String enc, String encoding)
  {
    String result;
    try {
      result = Base64Codec.decode(enc, encoding);
    } catch (Exception e ) {
      result = "";
    }
    
    
    return result;

  }
  /**
   * BASE64 Encoder in UTF-16LE format
   *
   * @param enc
   * @return
   */
  private String encodeBase64(String enc)
  {
    String result;
    try {
      // An encoding failure yields an empty string, which authenticate then rejects as invalid
      // credentials.
      result = Base64Codec.encode(enc, "UTF-16LE");
    } catch (Exception e ) {
      result = "";
    }
    return result;
  }
  
  @Override
  public String getAuthType()
  {

    return LDAP_AUTH_TYPE;
  }

  /**
   * Overrides base class for private property keys
   */
  @Override
  public String[] getPropKeys()
  {
    return LDAP_PROP_KEYS;
  }
}
