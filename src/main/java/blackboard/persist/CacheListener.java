package blackboard.persist;

/**
 * This class listens for update messages and refreshes its token's
 * contents when a message arrives concerning that particular token.
 */

public interface CacheListener
{ 
  public final static String VI_EXTENSION_POINT = "blackboard.platform.viCacheListener";
  public final static String ADMIN_EXTENSION_POINT = "blackboard.platform.adminCacheListener";

  /** The list of tokens used by this CacheListener */
  public String[] getTokens();

  /**
   * Refresh the data for the given token
   */
  public void refresh(String token) throws PersistenceException;
  
  /**
   * Return identifying name
   */
  public String getName();
}
