package blackboard.platform.gradebook2;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.gradebook2.impl.GroupAttemptManagerImpl;

/**
 * Single point of instantiation for the type of {@link GroupAttemptManager} needed.
 *
 */
public class GroupAttemptManagerFactory
{
    /**
     * Lazily created on first call; the check is not synchronized.
     */
    private static GroupAttemptManager _manager;
    
    /**
     * Get a group attempt manager instance
     * 
     * @return {@link GroupAttemptManager}
     */
    public static GroupAttemptManager getInstance()
    {
        if (_manager == null)
            _manager = TransactionInterfaceFactory.getInstance(GroupAttemptManager.class, new GroupAttemptManagerImpl()); 
        return _manager;
    }

    /**
     * Get a group attempt manager instance without starting a new transaction
     * 
     * @return {@link GroupAttemptManager}
     */
    public static synchronized GroupAttemptManager getInstanceNoTransaction()
    {
        // Returns a new, unwrapped implementation on every call, so @Transaction has no effect
        // through it.
        return new GroupAttemptManagerImpl();
    }
}
