package blackboard.db.impl;

import blackboard.db.ConnectionPoolImpl;

/**
 * Keeps a count of connections handed out and not yet released. Subclasses raise it on get and
 * lower it on release.
 */
public abstract class AbstractConnectionPool
    implements ConnectionPoolImpl
{

  public void incrementConnectionCount()
  {
    _connectionCount++;
  }

  public void decrementConnectionCount()
  {
    // The count is not guarded here. Callers decide when it is changed.
    _connectionCount--;
  }

  public int getConnectionCount()
  {
    return _connectionCount;
  }

  /**
   * The number of connections created from this pool and not released back into
   * the pool.
   */
  private int _connectionCount = 0;
}
