/*
 * Gives support providers a base that reports every feature as unsupported unless a subclass
 * overrides isFeatureSupported.
 */
package blackboard.platform.integration.extension;

import blackboard.platform.integration.provider.SupportProvider;

/**
 * An abstract implementation of the support provider.
 * 
 * @see blackboard.platform.integration.provider.SupportProvider
 */
public abstract class AbstractSupportProvider extends AbstractIntegrationProvider implements SupportProvider
{
    /**
     * @see blackboard.platform.integration.provider.SupportProvider#isFeatureSupported(blackboard.platform.integration.provider.SupportProvider.Feature)
     */
    @Override 
    public boolean isFeatureSupported(SupportProvider.Feature feature)
    {
        // False for every feature, null included, since the argument is not read.
        return false;
    }
}
