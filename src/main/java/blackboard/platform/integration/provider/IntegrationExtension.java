package blackboard.platform.integration.provider;

import java.util.Set;

/**
 * One extension can serve several connector types, and getConnectorTypes lists the ones that will
 * match target systems.
 */
public interface IntegrationExtension
{
  public String getProviderId(final IntegrationProvider.ProviderType providerType);
  
  /**
   * What connectors does this extension implement?  This is the collection that actually are used for target systems.
   * @return Set of connector type values.
   */
  public Set<String> getConnectorTypes();
  
  /**
   * Get the name of the given addon.
   * @param connectorType The target system of the addon.
   * @return The name of the addon, in the current locale.
   */
  public String getConnectorName(final String connectorType);
  
  // only needs to do something if an integration plugin has 'data' that we might allow the
  // end user to change but would like to force a re-read.
  public void flushConnectorCache();
  
  // to determine if this object is from the current version's codebase or
  // a later version that might have slightly (hopefully backwards-compatible) changes
  public Version getVersion();
  
  /**
   * This enum has only one constant so far, so getVersion can currently return nothing but
   * Version1 or null.
   */
  public static enum Version {
    Version1;
  }

  public int getConnectorVersion();

}
