/*
 * Lazily builds one GroupModulePageManager and hands back that same instance on every later call;
 * the synchronized getter keeps concurrent first calls from creating two.
 */
package blackboard.platform.modulepage;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.modulepage.impl.GroupModulePageManagerImpl;

/**
 * Factory to retrieve a GroupModulePageManager instance.
 *
 */
public class GroupModulePageManagerFactory 
{

    private static GroupModulePageManager _manager;
    
    /**
     * @return the singleton GroupModulePageManager instance
     */
    public static synchronized GroupModulePageManager getInstance()
    {
      if (_manager == null) {
        // What gets cached is the object TransactionInterfaceFactory returns for the
        // implementation, not the bare implementation instance.
        _manager = TransactionInterfaceFactory.getInstance(GroupModulePageManager.class,
            new GroupModulePageManagerImpl());
      }
      return _manager;
    }

}
