package blackboard.persist;

import blackboard.base.AppVersion;

/**
 * Containers represent a storage context for Persistence objects.
 */

public interface Container
{
  /**
   * Version of the application data behind this container.
   */
  public AppVersion getAppVersion();

  /** Creates an Id for the given DataType and String value */
  public Id generateId(DataType dataType, String strValue)
  throws PersistenceException;

  /** Creates an Id for the given DataType and int values */
  public Id generateId(DataType dataType, int nVal1, int nVal2)
  throws PersistenceException;

  /** Creates an Id for the given DataType and int value */
  public Id generateId(DataType dataType, int nVal1)
  throws PersistenceException;

  /** Returns true if this Id's type is valid within this container */
  public boolean isValidId(Id id);
}
