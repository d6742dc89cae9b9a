package blackboard.platform.integration.provider;

import blackboard.platform.integration.service.IntegrationContext;

/// <summary>
/// Represents a base interface that is implemented by a service provider in order to support a
/// particular way of integrating into a system.
/// This interface is implemented by all top level interfaces
/// (for example: <see cref="AnnouncementProvider"/>) that expose specific functionality in the
/// LMS application in order to correctly format the LMS system
/// </summary>
public interface IntegrationProvider
{
  /// <summary>
  /// Populates the provider with the service context that represents the data that the provider is serving,
  /// the LMS application Id and the URL components required to connect to the LMS application.
  /// </summary>  
  void initializeProvider(IntegrationContext context);
  
  /**
   * These constants name the provider interfaces in this package. They are passed to
   * IntegrationExtension.getProviderId to pick the provider id for one kind of operation.
   */
  public enum ProviderType {
    Announcement,
    Authentication,
    ContentSystem,
    Navigation,
    Migration,
    Portlet,
    Support;
  }
}
