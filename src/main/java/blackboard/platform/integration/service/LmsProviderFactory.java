package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.extension.NullSupportProvider;
import blackboard.platform.integration.provider.AnnouncementProvider;
import blackboard.platform.integration.provider.AuthenticationProvider;
import blackboard.platform.integration.provider.ContentSystemProvider;
import blackboard.platform.integration.provider.IntegrationExtension;
import blackboard.platform.integration.provider.IntegrationProvider;
import blackboard.platform.integration.provider.MigrationProvider;
import blackboard.platform.integration.provider.NavigationProvider;
import blackboard.platform.integration.provider.PortletProvider;
import blackboard.platform.integration.provider.SupportProvider;
import blackboard.platform.integration.service.impl.IntegrationContextImpl;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

/**
 * Provides the integration providers registered for an integration's connector type.
 *
 */
public class LmsProviderFactory
{

  /**
   * Provides a user-facing provider for announcement links for the specified integration.
   *
   * @param integrationId
   * @return
   */
  public static AnnouncementProvider getAnnouncementProvider(Id integrationId)
  {
    // Like the other typed getters, throws IntegrationException when the integration id is
    // unknown, and returns null when the connector registers no announcement provider.
    return (AnnouncementProvider)getProviderImpl(integrationId, IntegrationProvider.ProviderType.Announcement);
  }

  /**
   * Provides an authentication provider for the specified integration.
   *
   * @param integrationId
   * @return
   */
  public static AuthenticationProvider getAuthenticationProvider(Id integrationId)
  {
    return (AuthenticationProvider)getProviderImpl(integrationId, IntegrationProvider.ProviderType.Authentication);
  }
  
  /**
   * Provides a user-facing portlet provider for the specified integration.
   *
   * @param integrationId
   * @return
   */
  public static PortletProvider getPortletProvider(Id integrationId)
  {
    return (PortletProvider)getProviderImpl(integrationId, IntegrationProvider.ProviderType.Portlet);
  }
  
  /**
   * Provides a user-facing navigation provider for the specified integration.
   *
   * @param integrationId
   * @return
   */
  public static NavigationProvider getNavigationProvider(Id integrationId)
  {
    return (NavigationProvider)getProviderImpl(integrationId, IntegrationProvider.ProviderType.Navigation);
  }

  /**
   * Provides a user-facing support provider for the specified integration. Falls back to a
   * NullSupportProvider if the integration cannot be found.
   *
   * @param integrationId
   * @return
   */
  public static SupportProvider getSupportProvider(Id integrationId)
  {
    SupportProvider supportProvider;
    try
    {
      // Only IntegrationException is caught here; a null result from a connector with no support
      // provider is still returned as null.
      supportProvider = (SupportProvider) getProviderImpl(integrationId,
                                                          IntegrationProvider.ProviderType.Support);
    } catch (IntegrationException ie)
    {
      // A missing integration is logged at info level and replaced with a NullSupportProvider, so
      // callers always receive a non-null provider in that case.
      LogServiceFactory.getInstance().logInfo("Connector cannot be found - Feature is not supported by default. ", ie);
      supportProvider = new NullSupportProvider();
    }
    return supportProvider;
  }

  /**
   * Provides the content system provider for the specified integration
   *
   * @param integrationId
   * @return
   */
  public static ContentSystemProvider getContentSystemProvider(Id integrationId)
  {
    return (ContentSystemProvider)getProviderImpl(integrationId, IntegrationProvider.ProviderType.ContentSystem);
  }

  /**
   * Provides the migration provider for the specified integration
   *
   * @param integrationId
   * @return
   */
  public static MigrationProvider getMigrationProvider(Id integrationId)
  {
    return (MigrationProvider)getProviderImpl(integrationId, IntegrationProvider.ProviderType.Migration);
  }

  /**
   * Resolves the connector's extension; a null id selects the hidden integration instead.
   */
  private static IntegrationExtension getExtension(Id lmsIntegrationId)
  {
    LmsIntegration integration = getLmsIntegration(lmsIntegrationId);
    return IntegrationUtils.getIntegrationExtensionForConnectorType(integration.getConnectorType());
  }

  /**
   * The tail is appended to "blackboard.platform.integration.", so a tail "x" resolves to
   * extension id "blackboard.platform.integration.x".
   */
  private static IntegrationProvider loadProvider(String extensionIdTail)
  {
    if(StringUtil.isEmpty(extensionIdTail)) // filter out defaults with no extension
      return null;
    String extensionId = "blackboard.platform.integration." + extensionIdTail;
    return (IntegrationProvider)ExtensionRegistryFactory.getInstance().getExtension(extensionId);
  }

  /**
   * Steps run in order: find the connector extension, load the provider it names, then initialize
   * it with this integration's context.
   */
  private static IntegrationProvider getProviderImpl(Id integrationId,
                                                     IntegrationProvider.ProviderType type)
  {
    String extensionIdTail = getExtension(integrationId).getProviderId(type);
    IntegrationProvider provider = loadProvider(extensionIdTail);
    return initializeProvider(integrationId, provider);
  }

  /**
   * Each returned provider is initialized with a context bound to the requested integration id; a
   * null provider is passed through unchanged.
   */
  private static IntegrationProvider initializeProvider(Id integrationId,
                                                        IntegrationProvider integrationProvider)
  {
    if(null != integrationProvider)
      integrationProvider.initializeProvider(new IntegrationContextImpl(integrationId));
    return integrationProvider;
  }

  private static LmsIntegration getLmsIntegration(Id lmsIntegrationId)
  {
    LmsIntegrationManager lmsIntMgr = LmsIntegrationManagerFactory.getInstance();
    LmsIntegration integration;
    // A null id yields the hidden integration; if none is configured, IntegrationException is raised.
    if(null == lmsIntegrationId) //a hidden integration will be requested if this is null
    {
      integration = lmsIntMgr.getHiddenIntegration();
      if(null == integration)
        throw new IntegrationException("Could not find hidden integration");
    }
    else
    {
      integration = lmsIntMgr.getIntegrationById(lmsIntegrationId);
      // An explicit id is checked for existence, raising IntegrationException with the
      // external id.
      if(null == integration)
        throw new IntegrationException("Could not find integration "+lmsIntegrationId.toExternalString());
    }
    return integration;
  }

}
