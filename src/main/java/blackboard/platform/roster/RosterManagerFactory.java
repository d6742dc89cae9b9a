package blackboard.platform.roster;

import blackboard.platform.roster.impl.RosterManagerImpl;

/**
 * Factory for getting a RosterManager instance.
 *
 */
public class RosterManagerFactory
{
    /**
     * Builds a new RosterManagerImpl on every call; no instance is shared or cached.
     */
    public static final RosterManager getInstance()
    {
        return new RosterManagerImpl();
    }
}
