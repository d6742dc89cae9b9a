package blackboard.platform.proxytool;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.proxytool.impl.ProxyToolManagerImpl;

public class ProxyToolManagerFactory
{
    /**
     * Public method to get an instance of the ProxyToolManager
     * 
     * @return a transactional ProxyToolManager
     */
    public static final ProxyToolManager getInstance ()
    {
        // Each call wraps a new ProxyToolManagerImpl, so callers must not rely on shared instance
        // state.
        ProxyToolManager mgr = TransactionInterfaceFactory.getInstance (ProxyToolManager.class,
                new ProxyToolManagerImpl ());
        return mgr;
    }
}
