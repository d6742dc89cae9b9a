package blackboard.platform.integration.extension;

import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.provider.IntegrationExtension;
import blackboard.platform.integration.provider.IntegrationProvider;

import java.util.Set;

/**
 * An abstract implementation of the IntegrationExtension interface.
 * Note: This will throw an IntegrationException if not overridden
 * 
 * @see blackboard.platform.integration.provider.IntegrationExtension
 */
public abstract class AbstractIntegrationExtension implements IntegrationExtension
{
    /**
     * Returns the id of the integration provider associated
     * with the specified ProviderType. All subclasses that implement an extension
     * for any ProviderType other than Announcement, ContentSystem or Migration must override this method.
     * 
     * @param providerType - the ProviderType whose provider id should be returned
     * @return null if providerType is Announcement, ContentSystem or Migration; otherwise, all subclasses
     *         must return the provider id
     * @see blackboard.platform.integration.provider.IntegrationExtension#getProviderId(blackboard.platform.integration.provider.IntegrationProvider.ProviderType)
     */
    @Override
    public String getProviderId(IntegrationProvider.ProviderType providerType)
    {
        // A null providerType makes this switch throw NullPointerException before any case is
        // checked.
        switch(providerType)
        {
            // These three types fall through to return null, so extensions without those providers
            // need not override this method.
            case Announcement:
            case ContentSystem:
            case Migration:
                return null;
            default:
                // Every other type fails here; subclasses must handle their own types and delegate
                // the rest to this method.
                throw new IntegrationException("Method not implemented");
        }
    }

    /**
     * @see blackboard.platform.integration.provider.IntegrationExtension#getConnectorTypes()
     */
    @Override
    public Set<String> getConnectorTypes()
    {
        // Each concrete extension must override this; the default has no connector types to
        // report.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.IntegrationExtension#getConnectorName(java.lang.String)
     */
    @Override
    public String getConnectorName(String connectorType)
    {
        // Unlike getConnectorTypes, returning null from an override is allowed; the AS extension
        // does so.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.IntegrationExtension#flushConnectorCache()
     */
    @Override
    public void flushConnectorCache()
    {
    }

    /**
     * @see blackboard.platform.integration.provider.IntegrationExtension#getConnectorVersion()
     */
    @Override
    public int getConnectorVersion()
    {
        // Version 1 is returned unless a subclass overrides it.
        return 1;
    }
}
