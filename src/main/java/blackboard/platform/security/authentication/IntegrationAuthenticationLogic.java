package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.integration.service.UserIntegrationManager;
import blackboard.platform.integration.service.UserIntegrationManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements integration-related logic for Authentication.
 */
public final class IntegrationAuthenticationLogic
{
  /*
   * Internal logger for the integration processing.
   */
  protected LogService _logger = null;

  /**
   * These two values must match the ones IntegrationAuthenticationModule sets, since each class
   * defines its own copy.
   */
  private static final String PASSWORD_AUTHENTICATION = "pass_auth";

  private static final String STATE_PARM = "integration-state";

  /**
   * Created eagerly when the class loads. Callers reach it through getInstance.
   */
  private static IntegrationAuthenticationLogic _instance = new IntegrationAuthenticationLogic();

  private IntegrationAuthenticationLogic()
  {
    super();

    try
    {
      _logger = LogServiceFactory.getInstance();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  protected static IntegrationAuthenticationLogic getInstance()
  {
    return _instance;
  }

  protected boolean isIntegrationDelegationEnabled()
  {
    boolean isIntegrationDelegationEnabled = false;
    try
    {
      // A PersistenceException counts as not integrated, so the normal login flow continues.
      isIntegrationDelegationEnabled = LmsIntegrationManagerExFactory.getInstance().isSystemIntegrated();
    }
    catch(PersistenceException pe)
    {
      // go ahead with normal flow
      _logger.logDebug("Unable to determine whether any integrations exist for authentication delegation: ", pe);
    }

    return isIntegrationDelegationEnabled;
  }

  /**
   * Returns true only when the named user exists locally and is owned by an integration. Every
   * lookup failure returns false.
   */
  protected boolean invokeIntegrationLogic(String userIdParamInRequest)
  {

    if (userIdParamInRequest == null)
    {
      return false; // user id is must for all the delegated user
    }
    // now check if the system has any LMS integrated
    if(!isIntegrationDelegationEnabled())
    {
      return false; // if no , then user needs to be authenticated using bb login
    }

    String userName = userIdParamInRequest;
    if (StringUtil.isEmpty(userName))
    {
      return false;
    }

    try
    {
      UserDbLoader userDbLoader = UserDbLoader.Default.getInstance();
      User user = userDbLoader.loadByUserName(userName);

      // User is not in Blackboard. Must be an external user
      if (null == user)
      {
        return false;
      }

      UserIntegrationManager intManager = UserIntegrationManagerFactory.getInstance();
      // Check to see if the current user exists in an integration
      return intManager.isUserOwnedByIntegration(user.getId());
    }
    catch (PersistenceException pe)
    {
      _logger.logDebug("Error processing authentication request: ", pe);
    }

    return false;
  }

  /**
   * Checks to see if this is an integrated request to authenticate requests to integrated users.
   *
   * @param request
   * @return true if this is an integrated and authenticated request using the user's password,
   * false otherwise
   */
  protected boolean isIntegratedRequestAuthenticate(HttpServletRequest request)
  {
    // IntegrationAuthenticationModule sets this request attribute during the same request when the
    // integration demands a password change.
    String errorMsg = (String)request.getAttribute(STATE_PARM);
    if (StringUtil.isEqual(errorMsg, PASSWORD_AUTHENTICATION))
    {
      return true;
    }
    return false;
  }

  protected BbResourceBundle getBundle()
  {
    return SecurityUtil.getBundle();
  }

}
