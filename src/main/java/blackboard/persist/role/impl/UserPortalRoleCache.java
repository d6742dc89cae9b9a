package blackboard.persist.role.impl;

import blackboard.base.BbList;
import blackboard.data.role.PortalRole;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.persist.Id;
import blackboard.platform.log.LogServiceFactory;

import java.util.List;

/**
 * This class is responsible for handling the caching of Primary and Secondary Portal Role data
 * by userid.
 */

public class UserPortalRoleCache
{
  /**
   * Created lazily by the synchronized getInstance, so only one instance registers the cache.
   */
  private static UserPortalRoleCache _userPortalRoleCache = null;

  /**
   * The two prefixes keep primary and secondary entries for one user apart in the same named
   * cache.
   */
  private static final String PRIMARYROLE_PREFIX = "primaryRole:";
  private static final String SECONDARYROLE_PREFIX = "secondaryRole:";

  public static final String CACHE_NAME = "userPortalRoleCache";

  private UserPortalRoleCache()
  {
    // A failure to register the cache is only logged, so getInstance still returns an instance.
    try {
      CacheEh cache = CacheEh.getInstance();
      CacheProperties cp = new CacheProperties(CACHE_NAME);
      cache.addCache(CACHE_NAME, cp.getCacheProperties());
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError(
          "Problem instantiating UserPortalRole Cache", e);
    }
  }

	/**
	 * Thread-safe singleton instance.
	 *
	 * @return the shared cache instance
	 */
	public static synchronized UserPortalRoleCache getInstance()
	{
		if (_userPortalRoleCache == null) {
			_userPortalRoleCache = new UserPortalRoleCache();
		}

		return _userPortalRoleCache;
	}

  /**
   * Returns null on a cache miss; callers must then load the role themselves.
   */
  public PortalRole getPrimaryRoleByUserId(Id userId)
  {
    String key = PRIMARYROLE_PREFIX + userId.getExternalString();
    return (PortalRole)CacheEh.getInstance().silentGet(CACHE_NAME, key);
  }

  public void putPrimaryRoleByUserId(Id userId, PortalRole portalRole)
  {
    String key = PRIMARYROLE_PREFIX + userId.getExternalString();
    CacheEh.getInstance().silentPut(CACHE_NAME, key, portalRole);
  }

  /**
   * Retrieves the PortalRole objects for a specific userid.
   * Note that we translate the cache storage format (List)
   * to a BbList.
   *
   * @param userId the user Id to retrieve objects for.
   * @return BbList of PortalRole objects, or null if nothing is cached
   */
  @SuppressWarnings("unchecked")
  public BbList<PortalRole> getSecondaryRoleByUserId(Id userId)
  {
    String key = SECONDARYROLE_PREFIX + userId.getExternalString();

    // Stored as a BbList but read back as a List, then copied into a fresh BbList, so callers
    // never change the cached list.
    List<PortalRole> result = (List<PortalRole>)CacheEh.getInstance().silentGet(CACHE_NAME, key);

    if (result == null)
    {
      return null;
    }

    return new BbList<PortalRole>(result);
  }

  /**
   * Stores the PortalRole list for a specific
   * userid.
   *
   * @param userId The user id to store data for
   * @param portalRoles BbList of PortalRole objects.
   */
  public void putSecondaryRoleByUserId(Id userId, BbList<PortalRole> portalRoles)
  {
    String key = SECONDARYROLE_PREFIX + userId.getExternalString();
    CacheEh.getInstance().silentPut(CACHE_NAME, key, portalRoles);
  }

  /**
   * Flushes all cache entries related to users' portal roles.
   */
  public void flushAll()
  {
    try {
      CacheEh.getInstance().flushAll(CACHE_NAME);
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError(
          "Error flushing All User Portal Roles from cache", e);
    }
  }

  /**
   * Flushes all portal role entries from cache for a particular userId.
   *
   * @param userId The user Id to have their portal role info flushed
   */
  public void flushEntry(Id userId)
  {
    // Both the primary and the secondary entry of the user are removed; errors are logged, not
    // thrown.
    try {
      String id = userId.getExternalString();
      CacheEh.getInstance().flushEntry(CACHE_NAME, SECONDARYROLE_PREFIX + id);
      CacheEh.getInstance().flushEntry(CACHE_NAME, PRIMARYROLE_PREFIX + id);
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError(
          "Error flushing User's Portal Roles from cache", e);
    }

  }
}
