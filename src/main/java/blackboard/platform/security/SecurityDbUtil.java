package blackboard.platform.security;

import blackboard.data.registry.RegistryEntry;
import blackboard.db.DbUtil;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.UnsetContextException;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.persist.EntitlementDbLoader;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility functions for enterprise database access of the Security module.
 */
public class SecurityDbUtil
{
  /**
   * Name of the security resource bundle.
   */
  private final static String BUNDLE_KEY = "security";

  /**
   * Retrieves the EntitlementDbLoader.
   * 
   * @return The EntitlementDbLoader.
   */
  public static EntitlementDbLoader getEntitlementDbLoader()
  {
    // Wraps the checked PersistenceException in an unchecked one, so callers of this getter need
    // no throws clause.
    try
    {
      return EntitlementDbLoader.Default.getInstance();
    }
    catch (PersistenceException pe)
    {
      throw new PersistenceRuntimeException(pe);
    }
  }

  /**
   * Get the title of the software product.
   * @return the long product name, or "Blackboard" if none is available
   */
  public static String getSoftwareTitle(HttpServletRequest req)
  {
    String softwareTitle = null;
    ContextManager ctxMgr = null;

    // The request's context is bound only for the license lookup; the finally block releases it
    // whether the lookup succeeds or throws.
    try
    {
      ctxMgr = ContextManagerFactory.getInstance();
      ctxMgr.setContext(req);
      softwareTitle = LicenseManagerFactory.getInstance().getLongProductName();
    }
    catch (Exception exc)
    {
      // Any failure, including one from the license lookup, is reported with the same generic
      // bundle message, and the original exception is not chained.
      throw new RuntimeException(BundleManagerFactory.getInstance().getBundle(
          BUNDLE_KEY).getString("security.context.mgr.unavailable"));
    }
    finally
    {
      /*
       * Release the context, if previously set
       */
      if (ctxMgr != null)
      {
        // ctxMgr is still null only if ContextManagerFactory.getInstance itself threw, so there is
        // nothing to release then.
        ctxMgr.releaseContext();
      }
    }

    // Fallback when the license manager returns no long product name.
    if (softwareTitle == null)
    {
      softwareTitle = "Blackboard";
    }

    return softwareTitle;
  }

  /**
   * Reads the portal_direct_entry registry entry.
   * @return true if portal direct entry is enabled
   */
  public static boolean getPortalDirectEntry()
  {
    // A missing registry key means disabled. Other persistence errors are logged and also read as
    // disabled. Anything else, including a runtime exception from the lookup, becomes a
    // RuntimeException.
    try
    {
      RegistryEntry regEntry = SystemRegistryEntryDbLoader.Default
          .getInstance().loadByKey("portal_direct_entry");
      String strPortalDirectEntry = regEntry.getValue();
      return (DbUtil.ynToBoolean(strPortalDirectEntry));
    }
    catch (KeyNotFoundException ke)
    {
      return (false);
    }
    catch (PersistenceException pe)
    {
      LogServiceFactory.getInstance().logError("Unexpected exception", pe);
      return false;
    }
    catch (Exception exc)
    {
      throw new RuntimeException(BundleManagerFactory.getInstance().getBundle(
          BUNDLE_KEY).getString("security.context.mgr.unavailable"));
    }
  }

  /**
   * Check if guest access is allowed.
   * @return true if guest access is allowed
   */
  public static boolean getGuestAllowed()
  {
    // Unlike getSoftwareTitle, this reads whatever context is already bound to the thread and
    // never sets or releases one.
    ContextManager ctxMgr = null;

    try
    {
      /*
      * Establish context with Database
      */
      ctxMgr = ContextManagerFactory.getInstance();
      Context ctx = ctxMgr.getContext();
      // With no context there is no database access, so guest access is reported as not allowed
      // rather than failing.
      if (ctx == null)
      {
        return false;
      }

      SystemRegistryEntryDbLoader sysRegLoader = SystemRegistryEntryDbLoader.Default.getInstance();
      RegistryEntry registryEntry = sysRegLoader.loadByKey("ovr_allow_guest");

      if (registryEntry == null)
      {
        return false;
      }

      return DbUtil.ynToBoolean(registryEntry.getValue());
    }
    catch (Exception exc)
    {
      throw new RuntimeException(BundleManagerFactory.getInstance().getBundle(
          BUNDLE_KEY).getString("security.context.mgr.unavailable"));
    }
  }

  /**
   * Helper method to determine whether user creation is allowed, based on the value of the
   * user_creation registry entry.
   *
   * @return true if user creation is allowed
   */
  public static boolean getCreateAccountAllowed()
  {
    // Same pattern as getGuestAllowed, but an unset context gets its own message.
    ContextManager ctxMgr = null;

    try
    {
      /*
      * Establish context with Database
      */
      ctxMgr = ContextManagerFactory.getInstance();
      Context ctx = ctxMgr.getContext();
      if (ctx == null)
      {
        return false;
      }

      SystemRegistryEntryDbLoader sysRegLoader = SystemRegistryEntryDbLoader.Default.getInstance();
      RegistryEntry registryEntry = sysRegLoader.loadByKey("user_creation");

      if (registryEntry == null)
      {
        return false;
      }

      return DbUtil.ynToBoolean(registryEntry.getValue());
    }
    catch (UnsetContextException uce)
    {
      throw new RuntimeException(BundleManagerFactory.getInstance().getBundle(
          BUNDLE_KEY).getString("security.context.unset"));
    }
    catch (Exception exc)
    {
      throw new RuntimeException(BundleManagerFactory.getInstance().getBundle(
          BUNDLE_KEY).getString("security.context.mgr.unavailable"));
    }
  }

  /**
   * Determines if a user is allowed to retrieve their password if they've forgotten it.
   * @return True if allowed
   */
  public static boolean getRetrievePasswordAllowed()
  {
    ContextManager ctxMgr = null;
    Context ctx = null;

    try
    {
      /*
      * Establish context with Database
      */
      ctxMgr = ContextManagerFactory.getInstance();
      ctx = ctxMgr.getContext();

      // A missing context or registry entry means retrieval is not allowed.
      if (ctx == null)
      {
        return false;
      }

      SystemRegistryEntryDbLoader sysRegLoader = SystemRegistryEntryDbLoader.Default.getInstance();
      RegistryEntry registryEntry = sysRegLoader.loadByKey("inst_lost_password_ind");

      if (registryEntry == null)
      {
        return false;
      }

      return DbUtil.ynToBoolean(registryEntry.getValue());
    }
    catch (Exception exc)
    {
      throw new RuntimeException(BundleManagerFactory.getInstance().getBundle(
          BUNDLE_KEY).getString("security.context.mgr.unavailable"));
    }
  }

  /**
   * Gets the url to send users to if they've forgotten their password.
   *
   * @return the configured url, or null if there is no context or no registry entry.
   */
  public static String getForgotPasswordUrl()
  {
    ContextManager ctxMgr = null;
    Context ctx = null;

    try
    {
      /*
      * Establish context with Database
      */
      ctxMgr = ContextManagerFactory.getInstance();
      ctx = ctxMgr.getContext();

      // This method returns null, not false or an empty string, when there is no context or no
      // entry, so callers must check for null.
      if (ctx == null)
      {
        return null;
      }

      SystemRegistryEntryDbLoader sysRegLoader = SystemRegistryEntryDbLoader.Default.getInstance();
      RegistryEntry registryEntry = sysRegLoader.loadByKey("url_to_request_password");

      if (registryEntry == null)
      {
        return null;
      }

      // The registry value is returned as loaded, without conversion.
      return registryEntry.getValue();
    }
    catch (Exception exc)
    {
      throw new RuntimeException(BundleManagerFactory.getInstance().getBundle(
          BUNDLE_KEY).getString("security.context.mgr.unavailable"));
    }
  }

}
