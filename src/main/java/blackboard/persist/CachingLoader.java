package blackboard.persist;

/**
 * An interface which is used to uniquify loaders that cache results
 * in global cache files.  The getCacheFileName()
 * method allows the persistence engine to be intelligent enough to know which
 * loaders must be adjusted when the cache changes.
 */

public interface CachingLoader extends Loader
{
  /**
   * Clear the data in the cache (if any) and REbuild it
   */
  public void refreshCache() throws PersistenceException;
  /** returns internal name of file containing cache data */
  public String getCacheFileName();
}
