package blackboard.platform.monitor.db;

/**
 * Holds information about a particular database and the usage of its
 * connection.
 *
 */
public interface DatabaseInfo
{
  /** Returns the (logical) database name. */
  public String getDatabaseName();
  /** Returns the database host (IP, DNS). */
  public String getDatabaseHost();
  /** Returns the login user used with this connection. */
  public String getDatabaseUser();
  /** Returns the database instance or schema name. */
  public String getDatabaseInstance();

  /** Returns the minimal size of this pool. */
  public int getMinPoolSize();
  /** Returns the maximal size of this pool. */
  public int getMaxPoolSize();

  /** Returns the current usage of this pool. */
  public int getConnectionUsage();
}
