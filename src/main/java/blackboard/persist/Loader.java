package blackboard.persist;

import blackboard.base.AppVersion;

/**
 * This interface contains the basic pieces of functionality that every blackboard-loader
 * must contain.
 *
 * @see DbLoaderFactory
 */
public interface Loader
{
	/**
	 * Initialize this Loader with its associated BbPersistenceManager and AppVersion.
	 * @param persistenceManager The BbPersistenceManager for this Loader.
	 * @param service AppVersion for this Loader.
	 */
	public abstract void init(BbPersistenceManager persistenceManager,
	                          AppVersion service);

	/**
	 * Return the appVersion this Loader is associated with.
	 * @return the appVersion of this Loader
	 */
	public abstract AppVersion getAppVersion();
}
