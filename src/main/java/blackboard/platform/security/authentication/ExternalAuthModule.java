package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.platform.config.ConfigurationService;
import blackboard.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An AuthenticationModule implementation for an external module with an
 * Authentication SPI to plug into
 *
 */
public class ExternalAuthModule extends BaseAuthenticationModule
{
    private static final String WEBSERVER_AUTH_TYPE = "webserver";

    // Name of the external user request header property.
    public static final String REMOTE_USER_KEY   = "remote-user";

    // "user_account" is the property key for what to do when new accounts are detected.
    public static final String USER_ACCOUNT_MANAGEMENT_KEY  = "user_account";


    // These constants match the values defined in ExternalAccountManagementOption.
    public static final String USER_ACCOUNT_RECONCILE = 
      ExternalAccountManagementOption.USER_ACCOUNT_RECONCILE;
    public static final String USER_ACCOUNT_AUTO_POPULATE = 
      ExternalAccountManagementOption.USER_ACCOUNT_AUTO_POPULATE;
    public static final String USER_ACCOUNT_DENY = 
      ExternalAccountManagementOption.USER_ACCOUNT_DENY;

    // This is the key for getting a list of possible domains from which the user request
    // will be coming.
    public static final String ALLOWED_DOMAINS_KEY  = "allowed_domains";
    // The configured domains, comma separated in the configuration.
    protected List<String> _allowedDomains = null;
    
    
    public static final String AUTH_PROPS_DEF_KEY = "def_key";


    // Property keys of this module's authentication configuration.
    private static final String PROP_KEYS[] =
    {"impl", USER_ACCOUNT_MANAGEMENT_KEY, ALLOWED_DOMAINS_KEY, "def_key" };                                                                               
                             

    // Page to forward to if the external account needs to be reconciled.
    protected String _requestAuthUri = null;


    /**
     * Default constructor.
     */
    public ExternalAuthModule()
    {
    }



    /**
     * Initialize the module.
     * @param cfg configuration service
     */
    public void init(ConfigurationService cfg)
    {
       // isReconcileAccount reads _config, so the base initialization runs first.
       super.init( cfg );
       // Only reconcile mode gets a forward page. In other modes _requestAuthUri stays null, and
       // getRemoteUserUri finds no page for a remote user.
       if( isReconcileAccount() ) {
          _requestAuthUri = "reconcile-account.jsp";
       }
    }


    /**
     * By default we do not fall back to the Blackboard auth page when there is an error,
     * but this method can be overriden in a subclass to do just that.
     * @return boolean true if the Blackboard auth page should be used on error
     */
    public boolean getErrorFallbackToBb()
    {
        return false;
    }


    /**
     * Indicate if a fallback to the Blackboard auth page should occur if the user is not found.
     * @return boolean true if the fallback should be used when the user is not found
     */
    public boolean getUserNotFoundFallbackToBb()
    {
        return false;
    }


    /**
     * User account action registered for this AuthenticationModule.  See above for
     * constant values.
     * @return string User account action
     */
    public String getUserAccountAction()
    {
        // Without a configuration, every mode check below returns false.
        if( _config == null ) {
            return null;
        }
        return (String)_config.getProperty( USER_ACCOUNT_MANAGEMENT_KEY );
    }


    /**
     * Indicates if Blackboard user accounts should be associated and
     * reconciled with external accounts if they are found.
     * @return boolean is reconcile enabled
     */
    public boolean isReconcileAccount()
    {
        return USER_ACCOUNT_RECONCILE.equals( getUserAccountAction() );
    }

    /**
     * Indicates if Blackboard user accounts should be automatically
     * created when external ones are detected and they
     * need to be reconciled with the internal accounts.
     * @return boolean is auto populate enabled
     */
    public boolean isAutoPopulate()
    {
        return USER_ACCOUNT_AUTO_POPULATE.equals( getUserAccountAction() );
    }


    /**
     * Denies external users without a matching Blackboard user account entry
     * from having access.
     * @return boolean is deny enabled
     */
    public boolean isDeny()
    {
        return USER_ACCOUNT_DENY.equals( getUserAccountAction() );
    }


    /**
     * The module returns a constant string to identify itself in the
     * authentication system
     * @return type name for this AuthenticationModule
     */
    public String  getAuthType() { return WEBSERVER_AUTH_TYPE; }

    /**
     * Indicates that this module authenticates users externally.
     * @return true
     */
    public boolean isExternalAuth() { return true; }


    /**
     * Return the configured allowed domains.
     * @return List of domains
     */
    public List<String>  getAllowedDomains()
    {
        // Returns null until a configuration exists.
        if( _config == null ) {
            return null;
        }

        // The list is parsed once and then cached. An empty or missing value gives an empty list.
        // "a.edu,b.edu" gives [a.edu, b.edu], but tokens are not trimmed one by one, so "a.edu,
        // b.edu" keeps a leading space on the second.
        if( _allowedDomains == null ) {
            List<String> list = new ArrayList<String>();
            String domains = (String )_config.getProperty( ALLOWED_DOMAINS_KEY );
            if( StringUtil.notEmpty( domains ) ) {
                StringTokenizer stoke = new StringTokenizer( domains.trim(), "," );
                while( stoke.hasMoreTokens() ) {
                    list.add( stoke.nextToken() );
                }
            }
            _allowedDomains = list;
        }
        return _allowedDomains;
    }

    /**
     * This method allows the registration API to know which properties will
     * need to be populated for this add-in.  Subclasses should override this
     * method and provide their own constant array.
     * @see blackboard.platform.security.authentication.AuthenticationContext       */
    public String[] getPropKeys()
    {
        return PROP_KEYS;
    }



    /**
     * Bundle of functionality to do preliminary handling of  an external authentication
     * request.
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return String the authenticated Blackboard username
     * @throws BbSecurityException
     * @throws BbAuthenticationFailedException
     * @throws BbCredentialsNotFoundException
     */
    public String  doAuthenticate(HttpServletRequest request, HttpServletResponse response)
    throws BbSecurityException,BbAuthenticationFailedException,BbCredentialsNotFoundException
    {
        User      user = null;
        String userId = null;
        ExternalUserAccount externalAccount = null;

        // With the base validation, an empty remote user never gets past this call. The empty-user
        // branches below matter only for subclasses that accept one.
        String remoteUser = authenticate( request );

        boolean remoteUserHeaderSet = StringUtil.notEmpty( remoteUser );
        // put the remoteUser in the request (if it isn't there already)
        // to help debug issues related to this
        if (remoteUserHeaderSet) {
          // Stored under the fixed remote-user name, which getDoAuthenticateParams reads as its
          // attribute fallback.
          request.setAttribute("remote-user", remoteUser);
        }

        if( remoteUserHeaderSet ) {
            _logger.logDebug( "REMOTE_USER header is set in the request as: " + remoteUser );
        }


        // See if external account has been reconciled and user exists.
        if( remoteUserHeaderSet ) {
            // Any lookup failure is logged at debug level only and treated as no associated user,
            // so the flow continues as unassociated.
            try {
                externalAccount = new ExternalUserAccount( remoteUser );
                user = externalAccount.getAssociatedBbUser();
                // A user whose id is not set counts as not associated.
                if( user != null && user.getId().isSet() ) {
                    userId = (String)user.getUserName();
                }
            } catch( Exception e ) {
                _logger.logDebug("Failed to identify user associated with REMOTE_USER value in the request.",e );
            }
        }

        boolean remoteUserAlreadyAssociated = (remoteUserHeaderSet && user != null && StringUtil.notEmpty( userId ));

        if( remoteUserAlreadyAssociated ) {
            _logger.logDebug( "REMOTE_USER \"" + remoteUser + "\" is associated with Blackboard username \"" +
                              userId + "\"." );
        }

        // Get login form values if any
        Map<String, String> authParams = getDoAuthenticateParams( request );
        // A map that is present but empty counts as no form values.
        boolean  authParamsSet = (authParams != null && !authParams.isEmpty());

        // In reconcile mode the request must carry either the form fields or a remote user
        // header.  Otherwise, this request was not launched from the right place.
        if( isReconcileAccount() && ! authParamsSet ) {
            if( ! remoteUserHeaderSet ) {
                throw new RuntimeException(getBundle().getString("auth.impl.general.error"));
             }
        }

        // An already associated remote user must not come with login form values
        if (remoteUserAlreadyAssociated && authParamsSet) {
          throw new RuntimeException(getBundle().getString("auth.impl.invalid.request"));
        }


        // There is a corresponding account, and so now we can immediately return
        // the username.
        if( remoteUserAlreadyAssociated ) {
            return userId;
        }

        // We do not have a valid user account with the provided external access id,
        // and the user account option is 'deny'.
        if( isDeny() ) {
            throw new RuntimeException(getBundle().getString("auth.impl.external.deny"));
        }

        // This code block is the beginning of the reconcile account flow, and just before
        // the account is reconciled, we need to authenticate the password with the one
        // stored in the database.
        boolean credentialsAreValid = false;
        // The password check is delegated to the base module; an empty result means the
        // credentials did not pass.
        if( isReconcileAccount() && remoteUserHeaderSet && authParamsSet ) {
            userId = super.doAuthenticate( request, response );
            credentialsAreValid = StringUtil.notEmpty( userId );
        }

        // valid credentials are necessary for reconciling an external account
        // with the database.
        if( isReconcileAccount() && remoteUserHeaderSet && credentialsAreValid ) {
            try {
                externalAccount = new ExternalUserAccount( remoteUser, userId );
                externalAccount.associateWithBbUser();
             } catch( Exception e ) {
                 String errorDesc = getBundle().getString( "auth.external.reconcile.error" );
                 _logger.logError( errorDesc, e );
                 if( externalUserAccountExceptionShouldBeRuntime() ) {
                     throw new RuntimeException( errorDesc );
                 }
                 throw new BbSecurityException( errorDesc );
             }

        }

        // userId reaching this point comes only from the base password check. It is null in create
        // mode and whenever that check did not run.
        return userId;
    }


    /**
     * @return String
     * @throws BbSecurityException
     */
    protected String authenticate( HttpServletRequest request )
    throws BbSecurityException
    {
        // A rejected value is logged, then rethrown as a checked or unchecked exception according
        // to externalUserAccountExceptionShouldBeRuntime.
        String remoteUser = getRemoteUser( request );

        try {
            validateRemoteUser( remoteUser );
            return remoteUser;
        } catch( BbSecurityException bse ) {
            String errorDesc = getBundle().getString( "auth.external.invalid.remote.user" );
            _logger.logInfo( errorDesc + ":" + remoteUser, bse );
            if( externalUserAccountExceptionShouldBeRuntime() ) {
                throw new RuntimeException( errorDesc );
            }

            throw bse;
        }

    }


    /**
     * Subclasses should override this to provide additional validation.
     * @param remoteUser
     * @throws BbSecurityException
     */
    protected void validateRemoteUser( String remoteUser )
    throws BbSecurityException
    {
        if( StringUtil.isEmpty( remoteUser )) {
            throw new BbSecurityException( getBundle().getString( "auth.external.no.remote.user" ) );
        }
    }


    /**
     * Adds the remote user from the request parameters or attributes to the
     * inherited authentication parameters.
     */
    protected Map<String, String> getDoAuthenticateParams( HttpServletRequest request )
    {
        // A null map from the base class stays null and gets no remote user. The request parameter
        // takes precedence over the attribute, and a null value is never put.
        Map<String, String> authParams = super.getDoAuthenticateParams( request );
        if( authParams != null ) {
            String remoteUserParam =  request.getParameter( REMOTE_USER_KEY );
            if( StringUtil.isEmpty( remoteUserParam ) ) {
                remoteUserParam =  (String)request.getAttribute( REMOTE_USER_KEY );
            }
            _logger.logDebug( getClass().getName() + " : getDoAuthenticateParams : remoteUserParam=" + remoteUserParam );
            if( remoteUserParam != null ) {
                authParams.put( REMOTE_USER_KEY, remoteUserParam );
            }
        }
        return authParams;
    }

    /**
     * Get the remote user from the request.
     * @param request HttpServletRequest
     * @return String
     */
    public String getRemoteUser( HttpServletRequest request )
    {
        // Normally, the request would provide a non-null value by request.getRemoteUser().
        // Otherwise fall back to the header and then to a request attribute.
        String remoteUser = request.getRemoteUser();
        // Sources are tried in order: the container's remote user, then the header named by
        // getRemoteUserKey, then an attribute of that name. An empty result from all of them
        // becomes null.
        if( StringUtil.isEmpty( remoteUser ) ) {
            remoteUser = request.getHeader( getRemoteUserKey() );
            if( StringUtil.isEmpty( remoteUser ) ) {
                remoteUser = (String)request.getAttribute( getRemoteUserKey() );
            }
            if( StringUtil.isEmpty( remoteUser ) ) {
                remoteUser = null;
            }
        }
        return remoteUser;
    }


    /**
     * Subclasses override this to read a different header and attribute name, as the Shibboleth
     * module does.
     */
    protected String getRemoteUserKey()
    {
        return REMOTE_USER_KEY;
    }


    /**
     * Returns the URI to forward the authentication request to.
     */
    protected String getRequestAuthenticateUri( HttpServletRequest request, HttpServletResponse response )
    throws IOException, SecurityException, FileNotFoundException, PersistenceException
    {
    	// getRemoteUserUri throws instead of returning null, so this check only matters for
    	// overrides that return null.
    	String authUri = getRemoteUserUri( request, response );
        if ( authUri == null )
        {
            String errorDesc = getBundle().getString("auth.impl.forwarding.failure");
            _logger.logDebug( errorDesc +
            "  The system was unable to discover the appropriate login page for this authentication request.");
            throw new SecurityException(errorDesc);
        }

    	return authUri;
    }


    /**
     * This method configures the URI to return depending on the remote user in the
     * request.  Without a remote user it falls back to the Blackboard authentication
     * page if getErrorFallbackToBb or getUserNotFoundFallbackToBb returns true.
     * @return String
     */
    protected String getRemoteUserUri( HttpServletRequest request, HttpServletResponse response )
    throws IOException, SecurityException, FileNotFoundException, PersistenceException
    {
        String uri = null;

        String remoteUser = getRemoteUser( request );
        if( remoteUser != null && remoteUser.length() > 0 ) {
            // Deny mode refuses any remote user here, without an association lookup.
            if( isDeny() ) {
                throw new SecurityException( getBundle().getString("auth.impl.external.deny") );
            }
            // _requestAuthUri is only set in reconcile mode, so check it before use.

            if( StringUtil.notEmpty( _requestAuthUri ) ) {
        	   // Resolves to /reconcile-account.jsp, the only value init assigns.
        	   uri = "/" + _requestAuthUri;
            }
        }
        else if( getErrorFallbackToBb() || getUserNotFoundFallbackToBb() ) {
            // there is no remote user and so fall back to the first page
            // of Blackboard authentication.
            uri = super.getRequestAuthenticateUri( request, response );
        }

        // No page is found, and this throws, for a remote user outside reconcile mode, or for a
        // request with no remote user when neither fallback is enabled.
        if( uri == null ) {
            String errorDesc = getBundle().getString("auth.impl.forwarding.failure");
            _logger.logDebug( errorDesc +
            "  The system was unable to discover the appropriate login page for this authentication request.");
            throw new SecurityException(errorDesc);
        }


        return uri;
    }


    public boolean suppressFirstLoadError( HttpServletRequest request )
    {
        return false;
    }


    /**
     * Return true to throw a RuntimeException instead of a checked exception
     * when the external user account cannot be handled.
     * @return boolean true if the exception should be a RuntimeException
     */
    protected boolean externalUserAccountExceptionShouldBeRuntime()
    {
        // Subclasses return true to have remote-user and reconcile failures raised as unchecked
        // exceptions.
        return false;
    }

}
