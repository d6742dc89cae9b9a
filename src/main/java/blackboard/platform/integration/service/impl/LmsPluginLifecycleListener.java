/*
 * Reacts to plugin extensions being registered. When the extension is an integration extension,
 * every integration of its connector types whose stored connector version differs from the
 * extension's has its tab modules updated and its version saved as the extension's. Any failure is
 * wrapped in an IntegrationException.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.extension.service.ExtensionRegistry;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.provider.IntegrationExtension;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.LmsIntegrationDbPersister;
import blackboard.platform.integration.service.LmsIntegrationManagerEx;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.integration.service.LmsTabModuleManager;
import blackboard.platform.integration.service.LmsTabModuleManagerFactory;
import blackboard.platform.plugin.PluginLifecycleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LmsPluginLifecycleListener implements PluginLifecycleListener
{
  public static final String EXTENSION_POINT = "blackboard.platform.lmsPluginLifecycleListener";
  public void eventRegisterExtension(String extensionPoint, String extensionId)
  {
    // Events for any other extension point are ignored.
    if (!"blackboard.platform.integration.integrationExtension".equals(extensionPoint))
    {
      return;
    }

    ExtensionRegistry extSvc = ExtensionRegistryFactory.getInstance();
    IntegrationExtension integrationExtension = (IntegrationExtension) extSvc.getExtension(extensionId);

    /**
     * Get a list of integrations for this connector type where the version is not
     * the same as the current version. For each of those integrations, we need to update
     * the tab modules and if successful update the version to the current version.
     */
    try
    {
      // Integrations are updated one by one, so a failure stops at that integration and leaves
      // later ones at their old version.
      updateIntegrations(integrationExtension);
    }
    catch (Exception e)
    {
      throw new IntegrationException(e);
    }
  }

  private void updateIntegrations(IntegrationExtension integrationExtension) throws PersistenceException, ValidationException
  {
    List<LmsIntegration> outOfDateIntegrations = getOutOfDateIntegrations(integrationExtension);
    for (LmsIntegration integration : outOfDateIntegrations)
    {
      updateIntegration(integration);
    }
  }

  /**
   * A mismatch in either direction counts as out of date. Example: extension version 3 with
   * integrations at 2, 3 and 4 returns the ones at 2 and 4.
   */
  List<LmsIntegration> getOutOfDateIntegrations(IntegrationExtension integrationExtension)
  {
    LmsIntegrationManagerEx lmsIntMgr = LmsIntegrationManagerExFactory.getInstance(false);
    int connectorVersion = integrationExtension.getConnectorVersion();
    Set<String> connectorTypes = integrationExtension.getConnectorTypes();
    List<LmsIntegration> result = new ArrayList<LmsIntegration>();
    for (String connectorType : connectorTypes)
    {
      List<LmsIntegration> integrations = lmsIntMgr.getIntegrationsByConnectorType(connectorType);
      for (LmsIntegration integration : integrations)
      {
        if (integration.getConnectorVersion() != connectorVersion)
        {
          result.add(integration);
        }
      }
    }
    return result;
  }

  /**
   * The version is set only after updateModules returns, so if the module update throws, the old
   * version stays stored and the integration is found as out of date again on the next
   * registration. The new version comes from the extension looked up by this integration's
   * connector type.
   */
  void updateIntegration(LmsIntegration integration) throws PersistenceException, ValidationException
  {
    LmsTabModuleManager tabModuleMgr = LmsTabModuleManagerFactory.getInstance();
    tabModuleMgr.updateModules(integration);
    IntegrationExtension integrationExtension = IntegrationUtils.getIntegrationExtensionForConnectorType(integration.getConnectorType());
    integration.setConnectorVersion(integrationExtension.getConnectorVersion());
    LmsIntegrationDbPersister.Default.getInstance().persist(integration);
  }
}
