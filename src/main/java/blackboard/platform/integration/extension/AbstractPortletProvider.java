/*
 * Gives portlet providers a base in which fetching portal data and listing supported portlet types
 * both throw an IntegrationException until a subclass overrides them.
 */
package blackboard.platform.integration.extension;

import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.portlet.IntegratedModuleCacheData;
import blackboard.platform.integration.portlet.PortletDataElement;
import blackboard.platform.integration.provider.PortletProvider;

import java.util.List;
import java.util.Map;

/**
 * An abstract implementation of the Portlet provider.
 * Note: This will throw an IntegrationException if not overridden
 * 
 * @see blackboard.platform.integration.provider.PortletProvider
 */
public abstract class AbstractPortletProvider extends AbstractIntegrationProvider implements PortletProvider
{
    /**
     * @see blackboard.platform.integration.provider.PortletProvider#getPortalData(blackboard.platform.integration.provider.PortletProvider.PortletType, java.util.Map)
     */
    @Override
    public List<PortletDataElement> getPortalData(PortletType portletType, Map<String, IntegratedModuleCacheData> cachedData)
    {
        // The portletType and the cachedData map are not read before the exception.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.PortletProvider#getSupportedPortletTypes()
     */
    @Override
    public List<PortletType> getSupportedPortletTypes()
    {
        // No empty list is returned here, so a subclass must override this if callers ask which
        // types it supports.
        throw new IntegrationException("Method not implemented");
    }
}
