/*
 * Static helpers that link requests and role id strings to the branding services. A theme lookup
 * finds the user's primary portal role, asks the branding manager for the branding matching host
 * name and role, then asks the theme manager for that branding's theme. A failure on this path
 * falls back to a null role or a null theme rather than propagating. Role id strings from forms
 * pass through returnSafeRoleId, where a null Id means "no role" to BrandController.
 */
package blackboard.platform.branding;

import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.common.Theme;
import blackboard.platform.branding.service.BrandingManager;
import blackboard.platform.branding.service.BrandingManagerFactory;
import blackboard.platform.branding.service.ThemeManager;
import blackboard.platform.branding.service.ThemeManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.StringUtil;

import javax.servlet.ServletRequest;

public class BrandingUtil
{
    /**
     * Sentinel string exchanged with the front end for "no role"; returnSafeRoleId turns it back
     * into a null Id.
     */
    public static final String NULL_ROLE = "NULL"; // For iterating through roles no hassle; the NULL 'RoleId' is
                                                   // NULL_ROLE to the front end.

    public static String getLocalizedMessage(String key, String... args)
    {
        BundleManager bundleMgr = BundleManagerFactory.getInstance();
        BbResourceBundle _bundle = bundleMgr.getBundle("branding");
        // The varargs fill the key's placeholders in the "branding" bundle message.
        String message = _bundle.getString(key, args);
        return message;
    }

    /**
     * Gets the name of the current brands theme
     *
     * @param request
     * @return String
     */
    public static String getCurrentBrandThemeName(ServletRequest request)
    {
        return getCurrentBrandThemeName(request, null);
    }

    /**
     * Gets the name of the current brands theme
     *
     * @param request
     * @param userId
     * @return String
     */
    public static String getCurrentBrandThemeName(ServletRequest request, Id userId)
    {
        PortalRole userRole = null;
        // An unset or null user id skips the database lookup, so the theme is chosen by host name
        // alone.
        if (userId != null && userId.isSet())
        {
            try
            {
                // A failed lookup is swallowed, so the theme still resolves from the host with no
                // role.
                userRole = PortalRoleDbLoader.Default.getInstance().loadPrimaryRoleByUserId(userId);
            }
            catch (PersistenceException e)
            {
                // user role remains null
            }
        }

        Theme currentTheme = getCurrentBrandTheme(request.getServerName(), userRole);
        String themeName = "Unknown";

        if (currentTheme != null)
        {
            themeName = currentTheme.getName();
        }
        else
        {
            // A null theme, whether no match or a logged failure, is shown as the localized
            // unknown-theme label.
            BundleManager bundleMgr = BundleManagerFactory.getInstance();
            BbResourceBundle _bundle = bundleMgr.getBundle("branding");
            themeName = _bundle.getString("theme.name.unknown");

        }

        return themeName;
    }

    /**
     * Get Current Brand Theme
     *
     * @param serverName
     * @return Theme
     */
    public static Theme getCurrentBrandTheme(String serverName)
    {
        return getCurrentBrandTheme(serverName, null);
    }

    /**
     * Get Current Brand Theme
     *
     * @param serverName
     * @param userRole
     * @return Theme
     */
    public static Theme getCurrentBrandTheme(String serverName, PortalRole userRole)
    {
        final String methodSignature = "getCurrentBrandTheme( String serverName )";
        try
        {
            BrandingManager brandingManager = BrandingManagerFactory.getInstance();

            Branding branding = brandingManager.getBrandingByHostNameAndRole(serverName, userRole);

            ThemeManager themeManager = ThemeManagerFactory.getInstance();
            // Any exception in these three steps is caught below, logged with the method label,
            // and turned into a null result.
            return themeManager.getThemebyBrandingId(branding.getId());
        }
        catch (Exception e)
        {
            LogServiceFactory.getInstance().logError(methodSignature + ": " + "Cannot get Current Brand Theme ", e);
            return null;
        }
    }

    /**
     * Get safe Role by Id
     *
     * @param strId
     * @return Id
     * @throws PersistenceException
     */
    public static Id returnSafeRoleId(String strId) throws PersistenceException
    {
        // Example: null, "" and "NULL" all yield null; any other string becomes a PortalRole-typed
        // Id through the persistence manager, which may throw PersistenceException.
        if (StringUtil.notEmpty(strId) && !NULL_ROLE.equals(strId))
        {
            BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            Id roleId = bbPm.generateId(PortalRole.DATA_TYPE, strId);
            return roleId;
        }
        return null;
    }

}
