package blackboard.platform.security.authentication;

import blackboard.base.BbEnum;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;

/**
 * An enumerated type for the currently supported values of
 * the user_account authentication control property for
 *  external authentication.
 *
 */
public final class ExternalAccountManagementOption extends BbEnum
{
    // The following values need to match the contents of the
    // user_account drop down in the authentication configuration.
    // The key for this property value needs to be aligned with the 
    // other required authentication property entries.
    public static final String AUTH_PROPS_KEY_USER_ACCOUNT = "user_account";
    /**
     * These are the values stored under user_account, and each constant below is built from one of
     * them.
     */
    public static final String USER_ACCOUNT_RECONCILE = "reconcile";
    public static final String USER_ACCOUNT_AUTO_POPULATE = "create";
    public static final String USER_ACCOUNT_DENY = "deny";

    // Referred to as ExternalAccountManagementOption.CREATE, etc.
    public static final ExternalAccountManagementOption CREATE = 
       new ExternalAccountManagementOption(USER_ACCOUNT_AUTO_POPULATE);
    public static final ExternalAccountManagementOption DENY = 
       new ExternalAccountManagementOption(USER_ACCOUNT_DENY);
    public static final ExternalAccountManagementOption RECONCILE = 
       new ExternalAccountManagementOption(USER_ACCOUNT_RECONCILE);



    /**
     * The constructor is private, so CREATE, DENY and RECONCILE are the only instances.
     */
    private ExternalAccountManagementOption(String enumFieldName)
    {
        super(enumFieldName);
    }

    public static ExternalAccountManagementOption[] getValues()
    {
        return (ExternalAccountManagementOption[])
          BbEnum.getValues(ExternalAccountManagementOption.class);
    }

    public static ExternalAccountManagementOption fromFieldName( String fieldNameString ) 
    	throws IllegalArgumentException
    {
        return (ExternalAccountManagementOption) BbEnum.fromFieldName(fieldNameString, 
                                                                 ExternalAccountManagementOption.class);
    }
    

    /**
     * @return the option configured in the installed authentication configuration
     */
    public static ExternalAccountManagementOption getInstalledInstance()
    {
      // The error message is fetched first so that it can be both logged and thrown.
      BundleManager bundleMgr = BundleManagerFactory.getInstance();
      BbResourceBundle bundle = bundleMgr.getBundle ("security");
      String ERROR = bundle.getString ("external_actmgmt.error");
      ExternalAccountManagementOption option = null;
      HttpAuthConfig authConfig = null;
      
      try {
        authConfig = HttpAuthConfig.getInstalledInstance();
      } catch(Exception e) {
        LogServiceFactory.getInstance().logError(ERROR, e);
      }
      
      // A configuration that fails to load is logged, then reported as an unchecked exception with
      // the same localized message.
      if (authConfig == null) {
        throw new RuntimeException (ERROR);
      }
      
      String strOption = (String)authConfig.getProperty (AUTH_PROPS_KEY_USER_ACCOUNT);
      // An absent or unknown user_account value is left to fromFieldName, which declares
      // IllegalArgumentException.
      option = fromFieldName(strOption);
      return option;
      
    }

    public boolean isReconcile()
    {
    	return ( RECONCILE.equals( this ) );
    }
    
    public boolean isDeny()
    {
    	return DENY.equals( this );
    }
    
    public boolean isCreate()
    {
    	return CREATE.equals( this );
    }
}
