package blackboard.platform.integration.extension;

import blackboard.platform.integration.provider.SupportProvider;

/**
 * A support provider that reports every feature as unsupported.
 */
public class NullSupportProvider extends AbstractSupportProvider implements SupportProvider
{
    /**
     * Repeats the inherited result explicitly, so changes to the parent default do not affect this
     * class.
     */
    @Override
    public boolean isFeatureSupported(SupportProvider.Feature feature)
    {
        // Always false for every feature, including null.
        return false;
    }
}
