package blackboard.platform.monitor.db.impl;

import blackboard.platform.monitor.db.DatabaseInfo;

/**
 * Implementation of the database information object.
 */
public class DatabaseInfoImpl implements DatabaseInfo
{
  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Creates the database information object.
   *
   * @param currentPoolSize  current size of the connection pool
   * @param minPoolSize      minimal size of the connection pool
   * @param maxPoolSize      maximal size of the connection pool
   * @param databaseHost     the database host
   * @param databaseInstance the database instance
   * @param databaseName     the database name
   * @param databaseUser     the database user
   */
  DatabaseInfoImpl( int currentPoolSize, int minPoolSize, int maxPoolSize,
                    String databaseHost, String databaseInstance,
                    String databaseName, String databaseUser )
  {
    // No range checks: min may exceed max and usage may lie outside either.
    _currentPoolSize = currentPoolSize;
    _minPoolSize = minPoolSize;
    _maxPoolSize = maxPoolSize;
    _databaseHost = databaseHost;
    _databaseInstance = databaseInstance;
    _databaseName = databaseName;
    _databaseUser = databaseUser;
  }

  /** @see blackboard.platform.monitor.db.DatabaseInfo#getConnectionUsage() */
  public int getConnectionUsage()               { return _currentPoolSize; }
  /**
   * Not synchronized; concurrent acquire and release calls may leave whichever write came last.
   */
  public void setConnectionUsage(int usage)     { _currentPoolSize = usage; }

  /** @see blackboard.platform.monitor.db.DatabaseInfo#getMinPoolSize() */
  public int getMinPoolSize()                   { return _minPoolSize; }
  /** @see blackboard.platform.monitor.db.DatabaseInfo#getMaxPoolSize() */
  public int getMaxPoolSize()                   { return _maxPoolSize;}

  /** @see blackboard.platform.monitor.db.DatabaseInfo#getDatabaseHost() */
  public String getDatabaseHost()               { return _databaseHost; }
  /** @see blackboard.platform.monitor.db.DatabaseInfo#getDatabaseInstance() */
  public String getDatabaseInstance()           { return _databaseInstance; }
  /** @see blackboard.platform.monitor.db.DatabaseInfo#getDatabaseName() */
  public String getDatabaseName()               { return _databaseName; }
  /** @see blackboard.platform.monitor.db.DatabaseInfo#getDatabaseUser() */
  public String getDatabaseUser()               { return _databaseUser; }

  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    // Example: name=main, host=db1, usage 3, min 2, max 10 gives "{database name=main host=db1
    // instance=... user=... pool=3 (2/10)}". Null fields print as "null".
    buf.append("{database")
       .append(" name=").append(_databaseName)
       .append(" host=").append(_databaseHost)
       .append(" instance=").append(_databaseInstance)
       .append(" user=").append(_databaseUser)
       .append(" pool=").append(_currentPoolSize)
                        .append(" (").append(_minPoolSize)
                        .append("/").append(_maxPoolSize).append(")");
    buf.append("}");
    return buf.toString();
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  /** The attribute holding information of the usage of the connections. */
  private int _currentPoolSize = -1;
  /**
   * -1 marks a size never set; the constructor always overwrites these.
   */
  private int _minPoolSize = -1;
  private int _maxPoolSize = -1;
  private String _databaseHost = null;
  private String _databaseInstance = null;
  private String _databaseName = null;
  private String _databaseUser = null;

}
