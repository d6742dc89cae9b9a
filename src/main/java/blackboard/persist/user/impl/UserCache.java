package blackboard.persist.user.impl;

import blackboard.data.user.User;
import blackboard.persist.AbstractObjectCache;
import blackboard.util.StringUtil;

import java.util.List;

/**
 * Object cache implementation that manages the {@link User [User]} data type. Besides the keys of the base cache,
 * users are keyed by 'userName' (username) and 'batchUid' (a.k.a. externalId) when those values are not empty.
 */
public class UserCache extends AbstractObjectCache<User>
{
  /////////////////////////////////////////////////////////////////////////////////
  // Constants
  /////////////////////////////////////////////////////////////////////////////////
  /**
   * The name of this cache. Used when registering the cache.
   */
  private static final String CACHE_NAME = "blackboard.data.user.User";
  
  /////////////////////////////////////////////////////////////////////////////////
  // Operations
  /////////////////////////////////////////////////////////////////////////////////

  /**
   * @see blackboard.persist.AbstractObjectCache#getCacheName()
   */
  protected String getCacheName()
  {
    return CACHE_NAME;
  }
    
  /**
   * Retrieves an object from cache using its user name as the retrieval key. Please note that the returned object must
   * not be changed.
   * 
   * @param userName
   *          the user name of the object to retrieve from cache.
   * @return the object or <code>null</code> if the object is not in cache.
   */
  public User getByUserName(String userName)
  {
    // Looks up the prefixed key "userName:" + userName as built in getKeys.
    return getByKey(userName, USERNAME_KEY_PREFIX);
  }

  /**
   * Retrieves an object from cache using its batch uid (external id) as the retrieval key. Please note that the
   * returned object must not be changed.
   * 
   * @param batchUid
   *          the batch uid of the object to retrieve from cache.
   * @return the object or <code>null</code> if the object is not in cache.
   */
  public User getByBatchUid(String batchUid)
  {
    // Looks up the prefixed key "batchUid:" + batchUid as built in getKeys.
    return getByKey(batchUid, BATCHUID_KEY_PREFIX);
  }

  /**
   * @see AbstractObjectCache#getKeys(Object)
   */
  protected List<String> getKeys(User obj)
  {
    // Keys from the base cache come first; username and batch uid keys are added to that same
    // list.
    List<String> keys = super.getKeys(obj);

    if (obj != null)
    {
      String s = obj.getUserName();

      // Empty values get no key, so such users cannot be found by getByUserName or getByBatchUid.
      if (StringUtil.notEmpty(s))
        keys.add(USERNAME_KEY_PREFIX + s);

      s = obj.getBatchUid();

      if (StringUtil.notEmpty(s))
        keys.add(BATCHUID_KEY_PREFIX + s);
    }

    return keys;
  }

  /**
   * Flushes a cache entry by username
   * 
   * @param userName the user name of the entry to flush
   */
  public void flushByUserName(String userName)
  {
    // Uses the same prefix as getKeys; a mismatched prefix would leave the entry cached.
    flushByKey(userName, USERNAME_KEY_PREFIX);
  }

  /**
   * Flushes a cache entry by batch uid
   * 
   * @param batchUid the batch uid of the entry to flush
   */
  public void flushByBatchId(String batchUid)
  {
    // Flushes by batch uid using the batchUid prefix.
    flushByKey(batchUid, BATCHUID_KEY_PREFIX);
  }

  /**
   * Utility property to access the single instance of the cache class for this manager.
   */
  public static final UserCache getInstance()
  {
    // The single shared instance is created once when the class loads.
    return s_objectCache;
  }

  /** The prefix key to apply to user names (username) for uniqueness. */
  private static final String USERNAME_KEY_PREFIX = "userName:";

  /** The prefix key to apply to batch uids (external id) for uniqueness. */
  private static final String BATCHUID_KEY_PREFIX = "batchUid:";

  /** The static instance of the cache class for this manager. */
  private static final UserCache s_objectCache = new UserCache();
}
