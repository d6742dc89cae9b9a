/*
 * Holds the security module's English message texts as key and text pairs for Java's standard
 * resource bundle lookup. getContents hands the whole table to the ListResourceBundle machinery,
 * which resolves keys against it. getInstance loads the bundle once by its fully qualified base
 * name and keeps it in a static field, so later callers share one instance. Some texts carry a {0}
 * placeholder that a caller fills in with a value such as a user key or a hash algorithm name.
 */
package blackboard.platform.security;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Resource bundle for the security module.
 */
public class SecurityResources extends ListResourceBundle
{

  /**
   * Starts null and is set on the first getInstance call; every later call returns this same
   * bundle.
   */
  private static ListResourceBundle _instance;
  
  public static ListResourceBundle getInstance()
  {
    if (_instance == null)
    {
      // Looked up with the JVM default locale; the cast requires the resolved bundle to be a
      // ListResourceBundle.
      _instance = (ListResourceBundle) ResourceBundle.getBundle(
          "blackboard.platform.security.SecurityResources");
    }
    return _instance;
  }
  
    
  /**
   * Each row is {key, text}; a key missing here makes ResourceBundle.getString throw
   * MissingResourceException.
   */
  final static Object[][] _objContents = { 
      {"security.panic", "The authentication subsystem has suffered an " +
       "unidentifiable, fatal error."},
      {"security.exception", "An error occurred in the authentication module."},
      {"security.invalid.session", "This request is not associated with " +
       "a valid session."},
      {"auth.mgr.no.provider", "No authentication providers have been " +
       "configured. Using default CampusAuthenticationModule."},
      {"auth.mgr.no.config", "Could not initialize HttpAuthManager. No " +
       "configuration data found. Using default CampusAuthenticationModule."},
      {"auth.mgr.class.not.found", "The specified implementation class " +
       "could not be found. Please check AccessManager.properties. Using " +
       "default CampusAuthenticationModule."},
      {"auth.mgr.illegal.access", "The specified implementation class could " +
       "not be instantiated; no public constructor is defined. Using " +
       "default CampusAuthenticationModule."},
      {"auth.mgr.instantiation", "The specified implementation class could " +
       "not be instantiated; an error occurred. Using default " +
       "CampusAuthenticationModule."},
      {"auth.mgr.invalid.key", "The user key {0} is invalid."},
      {"auth.mgr.invalid.hash", "The specified hash algorithm is not " +
       "supported: {0}"},
      {"auth.mgr.guest.disabled", "Guest access is not allowed on this " +
       "system."},
      {"auth.mgr.unknown.user", "The specified user does not exist in the " +
       "system."},
      {"auth.mgr.disabled.user", "The specified user is disabled. Please " +
       "contact the system administrator."},
      {"auth.impl.no.credentials", "No authentication credentials were " +
       "provided with the request."},
      {"auth.impl.invalid.credentials", "Could not login. You have not " +
       "provided valid authentication credentials."},
      {"auth.impl.invalid.username", "Could not login. The specified user " +
       "name does not exist in the system."},
      {"auth.impl.invalid.password", "Could not login. The specified " +
       "password is incorrect."},
      {"auth.impl.unsupported.authtype", "The requested authentication " +
       "method is unsupported."},
      {"auth.impl.illegal.authstring", "The provided authorization string " +
       "cannot be processed. It is too long."},
      {"auth.external.reconcile", "We could not match your external account " +
       "to your Blackboard account.  Please take a moment to login to your " +
       "Blackboard account, so that we may connect the two accounts."}
    };

    /*
     * @see java.util.ListResourceBundle#getContents()
     */
    @Override
    public Object[][] getContents()
    {
      // Returns the shared static array itself, so a caller that changes a row changes it for
      // every user of this class.
      return (_objContents);
    }
}
