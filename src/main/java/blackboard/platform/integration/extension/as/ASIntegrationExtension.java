/*
 * Describes the AS connector. It offers one connector type, "AS9", and maps provider types to
 * provider id strings. Authentication and Support have their own ids. All other provider types are
 * left to AbstractIntegrationExtension.
 */
package blackboard.platform.integration.extension.as;

import blackboard.platform.integration.extension.AbstractIntegrationExtension;
import blackboard.platform.integration.provider.IntegrationExtension;
import blackboard.platform.integration.provider.IntegrationProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * Integration extension for the AS connector type.
 */
public class ASIntegrationExtension extends AbstractIntegrationExtension
{
    /**
     * Filled once in the static block. The same set instance is returned by every call to
     * getConnectorTypes.
     */
    private static final Set<String> CONNECTOR_TYPES;
    static {
        CONNECTOR_TYPES = new HashSet<String>();

        // This is the only connector type entry.
        CONNECTOR_TYPES.add("AS9");
    }
    
    @Override
    public Set<String> getConnectorTypes()
    {
        return CONNECTOR_TYPES;
    }
    
    @Override
    public String getConnectorName(String connectorType)
    {
        // Null for any connectorType, instead of the exception thrown by the base class.
        return null;
    }

    @Override
    public String getProviderId(IntegrationProvider.ProviderType providerType)
    {
        switch(providerType)
        {
            case Authentication:
                // The Authentication type maps to this id.
                return "asAuthenticationProvider";
            case Support:
                // The Support type maps to this id.
                return "asSupportProvider";
            default:
                // The base returns null for Announcement, ContentSystem and Migration, and throws
                // an IntegrationException for any other type.
                return super.getProviderId(providerType);
        }
    }

    @Override
    public IntegrationExtension.Version getVersion()
    {
        // Fixed to Version1 for every instance.
        return IntegrationExtension.Version.Version1;
    }
}
