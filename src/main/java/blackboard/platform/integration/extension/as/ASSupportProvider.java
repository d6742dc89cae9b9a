/*
 * Support provider for AS that reports every feature as supported.
 */
package blackboard.platform.integration.extension.as;

import blackboard.platform.integration.extension.AbstractSupportProvider;
import blackboard.platform.integration.provider.SupportProvider;

public class ASSupportProvider extends AbstractSupportProvider implements SupportProvider
{
    /**
     * This replaces the base class default of false.
     */
    @Override
    public boolean isFeatureSupported(SupportProvider.Feature feature)
    {
        // Every feature is reported as supported.
        return true;
    }
}
