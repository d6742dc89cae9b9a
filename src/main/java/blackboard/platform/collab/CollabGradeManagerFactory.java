/*
 * Supplies the collaboration grade manager. getInstance lazily builds one transaction-wrapped
 * implementation and caches it in a static field. getInstanceNoTransaction returns a new unwrapped
 * implementation on every call.
 */
package blackboard.platform.collab;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.collab.impl.CollabGradeManagerImpl;

/**
 * Manager Factory.
 * 
 */
public final class CollabGradeManagerFactory
{
  private static CollabGradeManager _manager;

  private CollabGradeManagerFactory()
  {
  }

  public static CollabGradeManager getInstance()
  {
    if (_manager == null)
    {
      _manager = (CollabGradeManager) TransactionInterfaceFactory.getInstance(CollabGradeManager.class, new CollabGradeManagerImpl());
    }
    return _manager;
  }

  public static CollabGradeManager getInstanceNoTransaction()
  {
    return new CollabGradeManagerImpl();
  }

}
