package blackboard.platform.integration.extension.as;

import blackboard.persist.Id;
import blackboard.platform.integration.extension.AbstractAuthenticationProvider;
import blackboard.platform.integration.provider.AuthenticationProvider;

import java.util.Set;

import javax.servlet.http.Cookie;

/**
 * Authentication provider for the AS connector.
 * It supplies no cookies or activity information and ignores logout.
 */
public class ASAuthenticationProvider extends AbstractAuthenticationProvider implements AuthenticationProvider
{
    /**
     * Returns no cookies.
     *  
     * @see blackboard.platform.integration.provider.AuthenticationProvider#getCookies(blackboard.persist.Id)
     */
    @Override
    public Set<Cookie> getCookies(Id userLmsId)
    {
        // Null, not an empty set: callers must null-check. The two-argument overload also returns
        // null through delegation.
        return null;
    }

    /**
     * Returns no activity information.
     * @see blackboard.platform.integration.provider.AuthenticationProvider#checkActivity(java.util.Set)
     */
    @Override
    public Set<Id> checkActivity(Set<Id> userLmsIds)
    {
        // Null rather than a set of ids; callers must treat null as no information.
        return null;
    }

    /**
     * Does nothing.
     * @see blackboard.platform.integration.provider.AuthenticationProvider#logout(blackboard.persist.Id)
     */
    @Override
    public void logout(Id userLmsId)
    {
    }
}
