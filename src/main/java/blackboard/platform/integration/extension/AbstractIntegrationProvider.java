package blackboard.platform.integration.extension;

import blackboard.persist.Id;
import blackboard.platform.integration.provider.IntegrationProvider;
import blackboard.platform.integration.service.IntegrationContext;

/**
 * An abstract implementation of the IntegrationProvider interface.
 * Extends this class if you do not need to override {@link #initializeProvider(IntegrationContext)}.
 * This provides additional convenience methods such as {@link #getIntegrationId()}.
 * @see blackboard.platform.integration.service.IntegrationContext
 */
public abstract class AbstractIntegrationProvider implements IntegrationProvider
{
    /**
     * Null until initializeProvider runs; the getters below depend on that call coming first.
     */
    private IntegrationContext _integrationContext;

    /**
     * Stores the integrationContext which will allow subclasses
     * to easily call getIntegrationId() when necessary.
     * 
     * @see blackboard.platform.integration.provider.IntegrationProvider#initializeProvider(blackboard.platform.integration.service.IntegrationContext)
     */
    @Override
    public void initializeProvider(IntegrationContext integrationContext)
    {
        // A subclass that overrides initializeProvider must call super, or getIntegrationId will
        // fail.
        _integrationContext = integrationContext;
    }

    /**
     * @return the integrationId that was passed to
     * the {@link #initializeProvider(IntegrationContext)} method
     */
    protected Id getIntegrationId()
    {
        // Throws NullPointerException if called before initializeProvider has stored a context.
        return _integrationContext.getIntegrationId();
    }

    /**
     * @return the integrationContext that was passed to
     * the {@link #initializeProvider(IntegrationContext)} method
     */
    protected IntegrationContext getIntegrationContext()
    {
        // Null if initializeProvider has not run yet.
        return _integrationContext;
    }
}
