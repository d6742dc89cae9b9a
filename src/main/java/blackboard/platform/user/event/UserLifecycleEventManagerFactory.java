package blackboard.platform.user.event;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.user.event.impl.UserLifecycleEventManagerImpl;

/**
 * Factory generated interface for the peristence methods of dealing with User Lifecycle Events
 */
public class UserLifecycleEventManagerFactory {

    /**
     * Assigned once in the static block, so getInstance never returns null unless that block
     * fails.
     */
    private static UserLifecycleEventManager _instance = null;

    static
    {
        // Wraps the implementation in a proxy so that the Transaction annotations on the interface
        // take effect. Callers that use the implementation directly lose that transaction
        // handling.
        UserLifecycleEventManagerImpl impl = new UserLifecycleEventManagerImpl();

        _instance = TransactionInterfaceFactory.getInstance(UserLifecycleEventManager.class, impl);
    }

    public static UserLifecycleEventManager getInstance()
    {
        return _instance;
    }

}
