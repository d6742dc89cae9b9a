package blackboard.platform.integration.service;

import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.PaletteItem;
import blackboard.data.navigation.PaletteItemControl;
import blackboard.persist.Id;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.portlet.IntegratedModuleCacheData;
import blackboard.platform.integration.portlet.PortletDataElement;
import blackboard.platform.integration.provider.AuthenticationProvider;
import blackboard.platform.integration.provider.IntegrationExtension;
import blackboard.platform.integration.provider.PortletProvider;
import blackboard.platform.integration.provider.SupportProvider;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.portal.servlet.PortalUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class IntegrationUtils
{
  /**
   * Cookie fields are joined with ";" and cookies with ",". No field is escaped, so a name, value,
   * domain or path that contains either delimiter makes the string ambiguous.
   */
  static final String SEMI_DELIMITER = ";";
  static final String COMMA_DELIMITER = ",";
  private static final String INTEGRATION_LOG_NAME = "integration";

  /**
   * The extension point from which classes will be loaded.
   */
  public static final String INTEGRATION_EXTENSION_POINT = "blackboard.platform.integration.integrationExtension";

  /**
   * Gets the current user id
   * @return Blackboard user id
   */
  public static Id getCurrentUserId()
  {
    return ContextManagerFactory.getInstance().getContext().getUserId();
  }

  /**
   * Serializes user cookies into a string
   * @param userId The user-id
   * @param integrationId The integration-id
   * @param request The HTTP servlet request
   * @return Serialized cookies into a string. Returns empty string if there are no cookies.
   */
  public static final String getCookieString(final Id userId, final Id integrationId, final HttpServletRequest request)
  {
    final StringBuilder cookieString   = new StringBuilder();
    final AuthenticationProvider authProvider  = LmsProviderFactory.getAuthenticationProvider(integrationId);
    // The userId is passed where AuthenticationProvider expects a provider id. The current URL
    // lets the provider limit cookies to this request's domain and path.
    final Set<Cookie>                 cookies       = authProvider.getCookies(userId, UrlUtil.calculateFullUrl(request, ""));

    // A null cookie set gives an empty string. An empty but non-null set also gives an empty
    // string, because the loop never runs.
    if (null == cookies)
      return cookieString.toString();

    int index = 0;
    for (final Cookie cookie : cookies)
    {
      cookieString.append(cookie.getName());
      cookieString.append(IntegrationUtils.SEMI_DELIMITER);
      cookieString.append(cookie.getValue());
      cookieString.append(IntegrationUtils.SEMI_DELIMITER);
      // A cookie with no domain or path set is written as the text "null" in that field.
      cookieString.append(cookie.getDomain());
      cookieString.append(IntegrationUtils.SEMI_DELIMITER);
      cookieString.append(cookie.getPath());

      // A comma is written between cookies only, never after the last. For example, with 3 cookies
      // the index runs 0 to 2, and commas follow indices 0 and 1.
      if (index++ < cookies.size() - 1)
        cookieString.append(IntegrationUtils.COMMA_DELIMITER);
    }

    return cookieString.toString();
  }
  
  /**
   * Serializes user cookies into a string
   * @param userId The user-id
   * @param tabId The tab-id
   * @param request The HTTP servlet request
   * @return Serialized cookies into a string. Returns empty string if there are no cookies.
   * @throws Exception Problem getting LMS integration
   */
  public static String getCookieStringWithTabId(final Id userId, final Id tabId, final HttpServletRequest request) throws Exception
  {
    Id integrationId = null;
    
    // Any failure here, including a null integration, is logged and turned into a null return.
    // Callers must tell null apart from the empty no-cookie string.
    try
    {
      final LmsIntegrationManagerEx manager = LmsIntegrationManagerExFactory.getInstance();
      final LmsIntegration integration = manager.getIntegrationByTabId(tabId);
      integrationId = integration.getId();
    }
    catch (final Exception e)
    {
      LogServiceFactory.getInstance().logError("getMyFeatures: Can't get LMS integration for tab id: " + tabId.toString(), e);
      return null;
    }
    
    return IntegrationUtils.getCookieString(userId, integrationId, request);
  }
  
  /**
   * Get a list of PaletteItemControl for tab id 
   * @param tabId Tab Id
   * @param req request
   * @param forIndex not used
   * @return List of PaletteItemControl for MyFeature Portlet
   * @throws Exception error thrown by MyFeatures PortletProvider
   */
  public static List<PaletteItemControl> getMyFeatures(final Id tabId, final HttpServletRequest req, final boolean forIndex) throws Exception
  {
    final LmsIntegrationManagerEx manager = LmsIntegrationManagerExFactory.getInstance();
    final LmsIntegration integration = manager.getIntegrationByTabId(tabId);
    final Id integrationId = integration.getId();
    
    // A failure to look up the integration here is thrown to the caller, unlike the module-id
    // overload, which logs it and returns null.
    final List<PaletteItemControl> realPicList = rawGetMyFeatures(integrationId, req);
    // The items are copied into a new list, so the caller gets a list of its own that it may
    // change.
    final List<PaletteItemControl> picList = new ArrayList<PaletteItemControl>();
        
    for (PaletteItemControl pic : realPicList)
    {
      picList.add(pic);
    }

    return picList;
  }
  
  /**
   * Get a list of PaletteItemControl for module id
   * @param moduleId Module id
   * @param req request
   * @return List of PaletteItemControl for MyFeature Portlet
   * @throws Exception error thrown by MyFeatures PortletProvider
   */
  public static List<PaletteItemControl> getMyFeatures(final Id moduleId, final HttpServletRequest req) throws Exception
  {
    Id integrationId = null;
    
    try
    {
      // This logs and returns null on lookup failure, while the tab-id overload lets the exception
      // out. The log text says "tab id" although the value is a module id.
      integrationId = ModuleLmsIntegrationDbLoader.Default.getInstance().getLmsIntegrationIdByModuleId(moduleId);
    }
    catch (final Exception e)
    {
      LogServiceFactory.getInstance().logError("getMyFeatures: Can't get LMS integration for tab id: " + moduleId.toString(), e);
      return null;
    }
    
    return rawGetMyFeatures(integrationId, req);
  }
  
  /**
   * Get a list of PaletteItemControl
   * @param integrationId Integration id
   * @param req request
   * @return List of PaletteItemControl for MyFeature Portlet
   * @throws Exception error thrown by MyFeatures PortletProvider
   */
  private static List<PaletteItemControl> rawGetMyFeatures(final Id integrationId, final HttpServletRequest req) throws Exception
  {
    // The per-request cache is passed to the provider so that data fetched for other portlet types
    // can be reused.
    final HashMap<String, IntegratedModuleCacheData> cache = PortalUtil.getCachedData(req);

    final List<PortletDataElement> rawPicList = LmsProviderFactory.getPortletProvider(integrationId).getPortalData(PortletProvider.PortletType.MySettings, cache);
    final List<PaletteItemControl> picList = new ArrayList<PaletteItemControl>();

    // A null result from the provider is treated as no items and gives an empty list, not null.
    if (null != rawPicList)
    {
      for (final PortletDataElement pde : rawPicList)
      {
        final PaletteItem pi = new PaletteItem();
        
        pi.setIsEnabled(true);
        pi.setType(PaletteItem.Type.HREF);
        pi.setLabel(pde.getDisplayText());
        pi.setUrl(pde.getLinkUrl());
        
        try
        {
          final PaletteItemControl pic = PaletteItemControl.createInstance(pi);
          // The availability and access checks run only when a request exists. With a null request
          // every item that was built is kept.
          if (req != null &&
            (!pic.isAvailable() || !pic.userHasAccess(req)))
          {
            continue;
          }
          // The icon is set only after the access check, so items that are skipped are never given
          // an icon.
          pic.setDefaultIcon(pde.getLinkIcon());
          picList.add(pic);
        }
        catch(final Exception e)
        {
          LogServiceFactory.getInstance().logError("getMyFeatures: Can't create PaletteItemControl", e);
        }
      }
    }

    return picList;
  }
  
  /**
   * Returns the Integration Log. The integration log is where module trace information is sent.
   * @return Log object that writes to the Integration log channel.
   */
  public static Log getIntegrationLog()
  {
    return LogServiceFactory.getInstance().getConfiguredLog(IntegrationUtils.INTEGRATION_LOG_NAME);
  }

  /**
   * Returns the full set of supported connectors. The collection will be returned as 
   * {connector type => connector name} Current only the connector type will be used - 
   * but having the name around for debugging is just nice.
   * @return Collection of supported connectors for this core version.
   */
  public static Map<String, String> getAllSupportedConnectors()
  {
    final Map<String, String> supportedTargetSystems = new HashMap<String, String>();

    // Add addons
    for (final IntegrationExtension thisExtension : getIntegrationConnectors())
    {
      final Set<String> connectorTypes = thisExtension.getConnectorTypes();
      
      for (final String connectorType : connectorTypes)
      {
        // Connector types with an empty name are left out. When two extensions give the same type,
        // the one read later overwrites the earlier.
        if (StringUtil.isEmpty(thisExtension.getConnectorName(connectorType)))
          continue;
        
        supportedTargetSystems.put(connectorType, thisExtension.getConnectorName(connectorType));
      }
    }
    
    return supportedTargetSystems;
  }

  
  public static boolean isNavItemSupported(final Id integrationId, final NavigationItem ni)
  {
    final NavigationItemFeature nif = NavigationItemFeature.fromNavigationItem(ni);
    
    // A handle that is not in the enum is always allowed.
    if (null == nif) return true; // not a feature item.
    
    if (nif.isOnlyExternalLms())
    {
      // These items show only when an external LMS integration exists. No provider is asked about
      // them.
      if (null == integrationId) return false; // there is no external lms, so fail.  
      return true;
    }
    
    // An item listed here with no feature and no external-only flag is always hidden.
    if (!nif.isSupported()) return false;
    
    // This point is reached only for items with a feature, and integrationId may be null here.
    final SupportProvider provider = LmsProviderFactory.getSupportProvider(integrationId);
    
    return provider.isFeatureSupported(nif.getFeature());
  }
  
  // Maps navigation item handles to the support feature they depend on.
  private static enum NavigationItemFeature {
    admin_course_archive_course(null, false),
    admin_course_course_quotas(null, false),
    admin_course_course_recycler(null, false),
    admin_course_list_actions(null, false),
    admin_course_statistics(null, false),
    admin_course_template_option(null, false),
    cp_enroll_users(null, false),
    cp_unenroll_users(null, false),

    user_roles(null, true),
    cp_course_role_modify(null, true),
    
    user_properties(SupportProvider.Feature.AdminEditUser, false),
    admin_course_course_properties(SupportProvider.Feature.AdminEditCourse, false),
    admin_add_course_properties(SupportProvider.Feature.AdminAddCourse, false),
    my_inst_personal_edit(SupportProvider.Feature.UserEditPersonalInformation, false),
    my_inst_personal_change_password(SupportProvider.Feature.ChangeUserPassword, false),
    password_modify(SupportProvider.Feature.ChangeUserPassword, false),
    cp_password_modify(SupportProvider.Feature.ChangeUserPassword, false),
    cp_modify_user(SupportProvider.Feature.AdminEditUser, false);
    
    private final SupportProvider.Feature _supportFeature;
    private final boolean _onlyExternalLms;
    
    private NavigationItemFeature(final SupportProvider.Feature supportFeature, final boolean onlyExternalLms)
    {
      this._supportFeature = supportFeature;
      this._onlyExternalLms = onlyExternalLms;
    }
    
    public boolean isSupported() { return null != this._supportFeature; }
    public SupportProvider.Feature getFeature() { return this._supportFeature; }
    public boolean isOnlyExternalLms() { return this._onlyExternalLms; }
    
    public static final NavigationItemFeature fromNavigationItem(final NavigationItem ni)
    {
      // Both an unknown handle (IllegalArgumentException) and a null handle (NullPointerException)
      // fall through to null.
      try { return NavigationItemFeature.valueOf(ni.getInternalHandle()); }
      catch(final Exception ex) { }
      
      return null;
    }
  }
  
  /**
   * Returns the integration extension for the connector type or throws an exception if there is no
   * such thing.
   * @param integratedConnectorType The type of connector that is being asked for.
   * @return The instance of the code that implements the extension.
   * @throws IntegrationException If there is no match for this connector.
   */
  public static IntegrationExtension getIntegrationExtensionForConnectorType(final String integratedConnectorType)
  {
    // This returns the first extension that lists the type, ignoring case, so the order of
    // registration decides which one wins when types clash. A null argument throws
    // NullPointerException.
    final Collection<IntegrationExtension> integrationExtensions = IntegrationUtils.getIntegrationConnectors();
    
    for (final IntegrationExtension thisExtension : integrationExtensions)
    {
      final Set<String> connectorTypes = thisExtension.getConnectorTypes();
    
      for (final String connectorType : connectorTypes)
      {
        if (integratedConnectorType.equalsIgnoreCase(connectorType))
          return thisExtension;
      }
    }
    
    // This logs an error before throwing, so an unknown connector leaves an error log entry even
    // when the caller expects the failure.
    LogServiceFactory.getInstance().logError("Failed to find the connector:" + integratedConnectorType);
    throw new IntegrationException("Failed to find the connector: " + integratedConnectorType);
  }
  
  /**
   * Returns the full collection of connectors in the system as exposed by this wrapper.
   * @return The collection of connector implementations.
   */
  public static Collection<IntegrationExtension> getIntegrationConnectors()
  {
    return ExtensionRegistryFactory.getInstance().getExtensions(INTEGRATION_EXTENSION_POINT); 
  }
  
  /**
   * Returns true if there is a connector in the system that supports the given connector type.
   * @param connectorType The connector type in question.
   * @return True if the connector is supported, false otherwise.
   */
  public static boolean isConnectorTypeSupported(String connectorType)
  {
    // Every exception, a null type included, becomes false. The lookup's error log is followed
    // here by an info entry.
    try
    {
      getIntegrationExtensionForConnectorType(connectorType);
      return true;
    }
    catch (final Exception ex)
    {
      LogServiceFactory.getInstance().logInfo("Failed to find the connector:" + connectorType, ex);
      return false;
    }
  }
}
