/*
 * Gives authentication providers a base class in which nearly every operation fails with an
 * IntegrationException, so a subclass overrides only the calls its connector supports. None of
 * these methods declares IntegrationException in a throws clause, so it must be unchecked. A
 * missing override is therefore reported when the method is called, not when the subclass is
 * compiled. The two-argument getCookies forwards to the one-argument form, so overriding that one
 * covers both. Storing and reading the integration context is inherited from
 * AbstractIntegrationProvider.
 */
package blackboard.platform.integration.extension;

import blackboard.persist.Id;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.PasswordChangeRequiredException;
import blackboard.platform.integration.provider.AuthenticationProvider;

import java.util.Set;

import javax.servlet.http.Cookie;

/**
 * An abstract implementation of the Authentication provider.
 * Note: This will throw an IntegrationException if not overridden
 * 
 * @see blackboard.platform.integration.provider.AuthenticationProvider
 */
public abstract class AbstractAuthenticationProvider extends AbstractIntegrationProvider implements AuthenticationProvider
{
    /**
     * @see blackboard.platform.integration.provider.AuthenticationProvider#checkActivity(java.util.Set)
     */
    @Override
    public Set<Id> checkActivity(Set<Id> userLmsIds)
    {
        // ASAuthenticationProvider overrides this to return null instead of failing.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.AuthenticationProvider#flushCachedCredentials(blackboard.persist.Id)
     */
    @Override
    public void flushCachedCredentials(Id userLmsId)
    {
        // Left to throw by ASAuthenticationProvider, so flushing credentials fails for that
        // provider.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.AuthenticationProvider#getCookies(blackboard.persist.Id)
     */
    @Override
    public Set<Cookie> getCookies(Id userLmsId)
    {
        // This is also the result of getCookies(Id, String) when only this form is left as is.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.AuthenticationProvider#getCookies(blackboard.persist.Id, java.lang.String)
     */
    @Override
    public Set<Cookie> getCookies(Id userLmsId, String baseUrl)
    {
        // The baseUrl is dropped, so a subclass that overrides just getCookies(Id) gets the same
        // cookies whatever URL is asked for.
        return getCookies(userLmsId);
    }

    /**
     * @see blackboard.platform.integration.provider.AuthenticationProvider#getSharedCookieDomain(blackboard.persist.Id)
     */
    @Override
    public String getSharedCookieDomain(Id userLmsId)
    {
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.AuthenticationProvider#login(blackboard.persist.Id, java.lang.String)
     */
    @Override
    public boolean login(Id userLmsId, String password) throws PasswordChangeRequiredException
    {
        // The declared PasswordChangeRequiredException is never thrown here; only the unchecked
        // IntegrationException is.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.AuthenticationProvider#logout(blackboard.persist.Id)
     */
    @Override
    public void logout(Id userLmsId)
    {
        // ASAuthenticationProvider replaces this with an empty method.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * @see blackboard.platform.integration.provider.AuthenticationProvider#setCookies(blackboard.persist.Id, java.util.Set)
     */
    @Override
    public void setCookies(Id userLmsId, Set<Cookie> cookies)
    {
        // Neither subclass shown overrides this, so storing cookies always fails through them.
        throw new IntegrationException("Method not implemented");
    }
}
