package blackboard.platform.security.authentication;

import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.StringUtil;


import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Class for storing relevant LDAP context information through the lifetime of LDAP transactions. Each bind must be
 * unbound by caller to the appropriate unbind() method.
 *
 */
public class LDAPAuthContext
{
  /**
   * JNDI factory class named in the environment so that InitialLdapContext builds an LDAP context
   * rather than the platform default.
   */
  private static final String LDAP_DIRECTORY_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
  private static final String LDAP_DEREF_ALIASES = "java.naming.ldap.derefAliases";
  private static final String LDAP_REFERRAL_LIMIT = "java.naming.ldap.referral.limit";
  /**
   * Vendor-specific key read by the JNDI LDAP provider; its value is a string of milliseconds, so
   * "60000" waits one minute for the socket to open.
   */
  private static final String LDAP_CONNECT_TIMEOUT = "com.sun.jndi.ldap.connect.timeout";

  private final LDAPServerConfig _config;
  private final String _strLdapServerURL;
  /**
   * Null whenever no bind is live; searchUser relies on that to reject calls made before a bind or
   * after unbind.
   */
  private LdapContext _ctxLdapDir;
  private final LDAPAuthErrorHandler _errorHandler;

  private static final String LDAP_AREA = "LDAPAuth:";
  /**
   * Set once in the constructor; exposed through getLogger so error handlers can log through the
   * same service.
   */
  private LogService _logger = null;

  /**
   * Base constructor.
   * 
   * @param config the config object
   * @param strLdapServerURL valid URL to a Directory, in LDAP_DIRECTORY_CONTEXT_FACTORY's desired format
   */
  public LDAPAuthContext(LDAPServerConfig config, String strLdapServerURL)
  {
    // A null handler means authentication failures during bindWithUser are rethrown and surface as
    // BbBindException.
    this(config, strLdapServerURL, null);
  }

  /**
   * Creates a new context with an LDAPAuthErrorHandler
   * @param config the config object.
   * @param strLdapServerURL see above
   * @param handler a callback to process authentication errors
   */
  public LDAPAuthContext(LDAPServerConfig config, String strLdapServerURL, LDAPAuthErrorHandler handler)
  {
    _config = config;
    _strLdapServerURL = strLdapServerURL;
    _errorHandler = handler;
    _ctxLdapDir = null;
    _logger = LogServiceFactory.getInstance();
  }

  /**
   * Unbinds the context when it is garbage collected.
   */
  @Override
  protected void finalize()
  {
    // Ensures a context the caller forgot to release is still closed eventually; callers should
    // not rely on it, since collection timing is not guaranteed.
    unbind();
  }

  /**
   * Prepare the directory context to be bound anonymously. In the case of failure, throw an exception.
   * 
   * @param bUseSSL - whether to use SSL protocol to bind.
   * @param derefAliases - the alias dereferencing behavior.
   * @param referral - the referral directive.
   * @param referralLimit - the referral limit.
   * @param timeout - the connection timeout in ms.
   * @throws BbBindException
   */
  public void bindAnonymously(boolean bUseSSL, String derefAliases, String referral,
      String referralLimit, String timeout) throws BbBindException
  {
    // Get rid of any old binds, close prior connections.
    unbind();
    // No credentials are added to this environment, so the context opens with the provider's
    // anonymous defaults.
    Hashtable<String, String> env = initializeBind(bUseSSL, derefAliases, referral, referralLimit, timeout);
    // get a reference to LDAP directory context with anonymous bind
    try {
      // Both catch blocks wrap the failure in the same BbBindException, so callers cannot tell a
      // naming error from any other failure.
      _logger.logDebug(LDAP_AREA + "Getting initial context.");
      // context returned, bind success
      _ctxLdapDir = new InitialLdapContext(env, null);
    } catch (NamingException e) {
      _logger.logDebug(LDAP_AREA + "Naming exception binding anonymously", e);
      throw new BbBindException(SecurityUtil.getBundle().getString("auth.impl.ldap.anonymous.bind.general.exception"), e);
    } catch (Exception e) {
      _logger.logDebug(LDAP_AREA + " exception binding anonymously", e);
      throw new BbBindException(SecurityUtil.getBundle().getString("auth.impl.ldap.anonymous.bind.general.exception"), e);
    }
  }

  /**
   * Prepare the directory context to be bound with the specified user. Any previous bind is released first. In the
   * case of failure, throws exception.
   * 
   * @param bUseSSL whether to use SSL protocol to bind
   * @param fdnUser fully-qualified distinguished name of user to search as
   * @param pwd user's password
   * @param derefAliases - the alias dereferencing behavior.
   * @param referral - the referral directive.
   * @param referralLimit - the referral limit.
   * @param timeout - the connection timeout in ms.
   * @throws BbBindException
   */
  public void bindWithUser(boolean bUseSSL, String fdnUser, String pwd, String derefAliases, 
      String referral, String referralLimit, String timeout) throws BbBindException
  {
	  // The DN is logged at debug level; the password is never written to the log.
	  _logger.logDebug(LDAP_AREA+"Bind with user:" +fdnUser);

    // Get rid of any old binds, close prior connections.
    unbind();
    Hashtable<String, String> env = initializeBind(bUseSSL, derefAliases, referral, referralLimit, timeout);

    try
    {
      // An empty password would make the server perform an unauthenticated bind, so it is refused.
      if (StringUtil.isEmpty(pwd)) throw new AuthenticationException("Empty password");
      // The context first opens with the shared environment only; the user's credentials are
      // applied afterwards and take effect on reconnect.
      _ctxLdapDir = new InitialLdapContext(env, null);
      try
      {
        // set security level to 'simple' to attempt bind as the given user
        _ctxLdapDir.addToEnvironment("java.naming.security.authentication", "simple");

        // set user stuff
        _ctxLdapDir.addToEnvironment("java.naming.security.principal", fdnUser);
        _ctxLdapDir.addToEnvironment("java.naming.security.credentials", pwd);
        // Reconnect sends the bind with the new principal and credentials; a wrong password
        // surfaces here as AuthenticationException.
        _ctxLdapDir.reconnect(null);
      } catch (AuthenticationException err) {
        // With no handler the error falls through to the outer NamingException catch and becomes a
        // BbBindException; a handler may swallow it, leaving the context open and the bind treated
        // as successful, or throw its own BbBindException.
        if (null == _errorHandler) throw err;
        _errorHandler.handleAuthenticationException(this, err);
      }

    } catch (NamingException e) {
      _logger.logDebug(LDAP_AREA+"Naming exception binding with user", e);
      // Any other naming failure, including a failed initial connect, ends here; the partly opened
      // context is left for the next unbind.
      throw new BbBindException(SecurityUtil.getBundle().getString("auth.impl.ldap.bind.general.exception"), e);
    }
  }

  /**
   * Initializes the hash table with relevant naming env parameters for opening an LDAP connection.
   * 
   * @param bUseSSL
   * @param derefAliases
   * @param referral
   * @param referralLimit
   * @param timeout
   * @return
   */
  private Hashtable<String, String> initializeBind(boolean bUseSSL, String derefAliases, String referral,
      String referralLimit, String timeout)
  {
    // hashtable for environment construction
    Hashtable<String, String> env = new Hashtable<String, String>(10);

    // tell the JNDI service to load the LDAP security provider
    env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_DIRECTORY_CONTEXT_FACTORY);
    // tell the JNDI service to use the specified LDAP directory as the
    // provider root context
    env.put(Context.PROVIDER_URL, _strLdapServerURL);
    // tell the JNDI service whether to dereference aliases
    env.put(LDAP_DEREF_ALIASES, derefAliases);
    // tell the JNDI service how to handle referrals
    env.put(Context.REFERRAL, referral);
    // set the referral limit
    env.put(LDAP_REFERRAL_LIMIT, referralLimit);
    // set the timeout for the opening of a connection (in ms)
    env.put(LDAP_CONNECT_TIMEOUT, timeout);

    // if use setting was specified
    if (bUseSSL)
    {
      // set the JNDI authentication protocol to ssl
      _logger.logDebug(LDAP_AREA+"Using SSL.");
      // Only the protocol changes for SSL; the URL given by the caller is used unchanged, so its
      // port must suit SSL.
      env.put(Context.SECURITY_PROTOCOL, "ssl");

      // the SunJSSE security provider that speaks the protocol is built into the JDK
    }
    
    // Every value is put into a Hashtable, which rejects nulls, so all five string arguments must
    // be non-null or this throws NullPointerException.
    return env;
  }

  /**
   * Unbinds the subject LDAP connection. Any searches, etc. will be invalidated.
   */
  public void unbind()
  {
    // Safe to call repeatedly; it does nothing once the context has been cleared.
    if (_ctxLdapDir != null)
    {
      try {
        // A failure to close is logged and otherwise ignored; the reference is still dropped
        // below.
        _ctxLdapDir.close();
      } catch (NamingException e) {
        _logger.logError(LDAP_AREA + "Using SSL : "+e.getMessage());
      }
      _ctxLdapDir = null;
    }
  }

  /**
   * Escapes the characters that have a special meaning in an LDAP search filter value (RFC 4515).
   * 
   * @param value the raw value
   * @return the escaped value, or null if the value is null
   */
  private static String escapeFilterValue(String value)
  {
    if (value == null)
    {
      return null;
    }
    // Sized to the input length as a starting capacity; each escaped character adds two more, e.g.
    // "a*b" becomes "a\2ab".
    StringBuilder escaped = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        // Backslash must be escaped as well, otherwise a value containing it could form an escape
        // sequence of its own.
        case '\\':
          escaped.append("\\5c");
          break;
        case '*':
          escaped.append("\\2a");
          break;
        case '(':
          escaped.append("\\28");
          break;
        case ')':
          escaped.append("\\29");
          break;
        // NUL is escaped so the value cannot end early once it is encoded into the search filter.
        case '\0':
          escaped.append("\\00");
          break;
        default:
          escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * Search for bound user, returning the fully-qualified path to the user as described by the LDAP directory tree (not
   * where they are posited in the context).
   * 
   * @param strSearchCtx the distinguished name of the folder to start searching in
   * @param bSubTree if true, iterate through subtrees; else just return first level members
   * @param strUserTag the attribute to use for indexing users
   * @param strUser
   * @return the fully-qualified search
   * @throws BbNotInitializedException if not initialized previously with a bind operation
   * @throws BbNotFoundException if the user cannot be found.
   * @throws BbContextException if the directory could not be searched.
   */
  public String searchUser(String strSearchCtx, boolean bSubTree, String strUserTag, String strUser)
      throws BbNotInitializedException, BbNotFoundException, BbContextException
  {
    if (_ctxLdapDir == null)
    {
      throw new BbNotInitializedException(SecurityUtil.getBundle().getString("auth.impl.ldap.unbound"));
    }

    // Only the user value is escaped; the attribute name comes from configuration and is inserted
    // as given. With tag "uid" and user "a(b" the filter is "(uid=a\28b)".
    String strSearchFilter = "(" + strUserTag + "=" + escapeFilterValue(strUser) + ")";
    SearchControls searchCtls = new SearchControls();
    // Subtree scope searches every level under the base; one-level scope only the base's direct
    // children.
    searchCtls.setSearchScope(bSubTree ? SearchControls.SUBTREE_SCOPE : SearchControls.ONELEVEL_SCOPE);

    try
    {
      // search over the subtree (if specified) from the given root
      // with the supplied filter and controls
      NamingEnumeration<SearchResult> answer = _ctxLdapDir.search(strSearchCtx, strSearchFilter, searchCtls);

      // Throw BbNotFoundException if user not found, otherwise do nothing

      if (!answer.hasMore())
      {
        // Only the first match is used; any further entries with the same attribute value are
        // ignored.
        throw new BbNotFoundException(SecurityUtil.getBundle().getString("auth.impl.ldap.search.404"));
      }

      SearchResult sr = answer.next();
      // Search result names are relative to the search base, so the base is appended at the end to
      // form a full DN.
      String searchDN = StringUtil.notEmpty(sr.getName()) ? sr.getName() : "";
      _logger.logDebug(LDAP_AREA+" : found fully-qualified user DN: " + searchDN);

      // Some directory servers return distinguished names with parts enclosed in quotation marks.
      // The quotes are removed, otherwise an invalid name exception is encountered when
      // rebinding with the DN to verify the user password. If no quotes, then search DN has not changed.

      if (StringUtil.notEmpty(searchDN) && searchDN.indexOf("\"") > - 1)
      {
        // Every double quote is removed, including any that belong to a value.
        searchDN = StringUtil.replace(searchDN, "\"", "");
        _logger.logDebug(LDAP_AREA+" : found and removed quotes from fully-qualified user DN.");
      }

      // An empty base means the relative name is already complete, e.g. "cn=jo" with base
      // "ou=people" gives "cn=jo,ou=people".
      return StringUtil.isEmpty(strSearchCtx) ? searchDN : (searchDN + "," + strSearchCtx);

    } catch (PartialResultException e) {
      // The partial result exception might be returned even if a "throw" referral directive is
      // specified; if referrals are suppressed for any reason, it is likely the case that the
      // searched-for entry was not found due to a referral encounter while searching.
      _logger.logDebug(LDAP_AREA+"Partial Results Exception", e);
      throw new BbNotFoundException(SecurityUtil.getBundle().getString("auth.impl.ldap.search.404") + "  "
          + SecurityUtil.getBundle().getString("auth.impl.ldap.referral.nofollow"));
    } catch (NamingException e) {
      // Inability to retrieve the information is allowed to propagate up through this function.
      _logger.logError("Error searching for LDAP user " + strUser, e);
      // The original NamingException is logged here but not attached to the thrown exception.
      throw new BbContextException(SecurityUtil.getBundle().getString("auth.impl.ldap.search.error"));
    }

  }

  /**
   * Getter for the server config object.
   * 
   * @return A customer LDAP server config object.
   */
  public LDAPServerConfig getServerConfig()
  {
    return _config;
  }

  
  public LogService getLogger() {
	// Exposes the logger to LDAPAuthErrorHandler implementations, which receive this context.
	return _logger;
}
  
  /**
   * Getter for the LDAPContext
   * 
   * @return A reference to the underlying LDAPContext.
   */
  public LdapContext getLdapContext() 
  {
    // Null when no bind is live; handlers may use this to inspect or reuse the connection.
    return _ctxLdapDir;
  }
}
