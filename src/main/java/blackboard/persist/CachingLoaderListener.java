package blackboard.persist;

/**
 * There is one of these for each CachingLoader.
 * This class listens for update messages and refreshes its token's
 * contents when a message arrives concerning that particular token.
 */

public class CachingLoaderListener implements CacheListener
{
  public CachingLoaderListener(CachingLoader cl)
  {
    // Exactly one token per listener: the loader's cache file name.
    _tokens[0] = cl.getCacheFileName();
    _name = cl.getClass().getName();
    _cl = cl;
  }

  /** The list of tokens used by this CacheListener */
  public String[] getTokens()
  {
    return _tokens;
  }

  /**
   * Refresh the data for the given token
   */
  public void refresh(String token) throws PersistenceException
  {
    // Any token refreshes the whole loader cache; the argument is not checked.
    _cl.refreshCache();
  }
  
  /**
   * Return identifying name
   */
  public String getName()
  {
    return _name;
  }


  String[] _tokens = new String[1];
  String _name;
  CachingLoader _cl;
}
