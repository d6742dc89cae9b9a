package blackboard.persist;

import blackboard.base.AppVersion;

/**
 * A <code>Persister</code> is a helper class to persist a persistable object to the database.
 */

public interface Persister {
  /**
   * Initialize this Persister.
   * 
   * @param bbPm
   *          The <code>BbPersistenceManager</code> to be associated with this object.
   * 
   * @param appVersion
   *          The <code>AppVersion</code> to be associated with this object.
   */
  void init(BbPersistenceManager bbPm, AppVersion appVersion);

  /**
   * Returns the version given to init; the contract on calls before init is left to
   * implementations.
   */
  AppVersion getAppVersion();
}
