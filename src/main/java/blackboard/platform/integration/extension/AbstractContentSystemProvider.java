/*
 * Gives content system providers a base in which both operations throw an IntegrationException
 * until a subclass overrides them. It extends AbstractIntegrationProvider, so the integration
 * context is stored and read the same way as in the other providers.
 */
package blackboard.platform.integration.extension;

import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.provider.ContentSystemProvider;
import blackboard.platform.integration.service.HttpPost;

/**
 * An abstract implementation of the ContentSystem provider.
 * Note: This will throw an IntegrationException if not overridden
 * 
 * @see blackboard.platform.integration.provider.ContentSystemProvider
 */
public abstract class AbstractContentSystemProvider extends AbstractIntegrationProvider implements ContentSystemProvider
{
    /**
     * @see blackboard.platform.integration.provider.ContentSystemProvider#updateContentSystemAvailability(boolean)
     */
    @Override
    public void updateContentSystemAvailability(boolean onOrOff)
    {
        // Switching availability either way, with true or false, fails here.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.ContentSystemProvider#getContentSystemCallbackUrl(blackboard.platform.integration.provider.ContentSystemProvider.ContentSystemItem, java.lang.String)
     */
    @Override
    public HttpPost getContentSystemCallbackUrl(ContentSystemItem cContentSystemItem, String callbackSystemId)
    {
        // No HttpPost is built; the item and callbackSystemId are not read before the exception.
        throw new IntegrationException("Method not implemented");
    }
}
