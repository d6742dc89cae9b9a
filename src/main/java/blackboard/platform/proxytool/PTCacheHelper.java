package blackboard.platform.proxytool;

import blackboard.persist.Id;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.ws.WsClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache of the proxy tools, found by tool id, web-service client id, GUID or the
 * application name they were loaded by, and of the locales whose bundles were fetched from each
 * tool's server.
 */
public class PTCacheHelper
{
  /**
   * All five maps are guarded by the class lock, so every public method is static synchronized.
   * One tool is usually held in several maps at once.
   */
  private static final Map<Integer, ProxyTool> BY_ID = new HashMap<Integer, ProxyTool>();
  private static final Map<Integer, ProxyTool> BY_WS_CLIENT = new HashMap<Integer, ProxyTool>();
  private static final Map<String, ProxyTool> BY_GUID = new HashMap<String, ProxyTool>();
  private static final Map<String, ProxyTool> BY_APPLICATION = new HashMap<String, ProxyTool>();
  private static final Map<Integer, List<BbLocale>> LOCALES = new HashMap<Integer, List<BbLocale>>();

  /**
   * Tool ids and web-service client ids are both keyed by their integer form, so the two id types
   * share one key space per map.
   */
  private static int key(Id id)
  {
    return ProxyToolUtil.getInstance().idToInteger(id);
  }

  /**
   * Caches a tool; with an application name it is also found by that name. A null tool is not
   * cached.
   */
  public static synchronized void addToCache(String application, ProxyTool pt)
  {
    if (pt == null)
    {
      return;
    }
    if (pt.getId() != null)
    {
      // A tool without an id can still be found by client id, GUID or application, but
      // removeFromCache never drops it.
      BY_ID.put(key(pt.getId()), pt);
    }
    if (pt.get_ws_client_pk1() != null)
    {
      BY_WS_CLIENT.put(pt.get_ws_client_pk1(), pt);
    }
    if (pt.get_our_guid() != null)
    {
      BY_GUID.put(pt.get_our_guid(), pt);
    }
    if (application != null)
    {
      BY_APPLICATION.put(application, pt);
    }
  }

  /**
   * Replaces every cached copy of a changed tool.
   */
  public static synchronized void updateCache(ProxyTool pt)
  {
    // Application names live only as map keys, so they are collected before removal drops them and
    // put back after the re-add.
    List<String> applications = new ArrayList<String>();
    for (Map.Entry<String, ProxyTool> e : BY_APPLICATION.entrySet())
    {
      if (e.getValue().getId() != null && e.getValue().getId().equals(pt.getId()))
      {
        applications.add(e.getKey());
      }
    }
    // Removing first drops entries under the old client id or GUID when those changed.
    removeFromCache(pt);
    addToCache(null, pt);
    for (String application : applications)
    {
      BY_APPLICATION.put(application, pt);
    }
  }

  public static synchronized void removeFromCache(ProxyTool pt)
  {
    if (pt == null)
    {
      return;
    }
    Id id = pt.getId();
    // Matching is by tool id in every map, whatever key the entry sits under.
    removeValues(BY_ID, id);
    removeValues(BY_WS_CLIENT, id);
    removeValues(BY_GUID, id);
    removeValues(BY_APPLICATION, id);
  }

  private static <K> void removeValues(Map<K, ProxyTool> map, Id id)
  {
    map.values().removeIf(cached -> cached.getId() != null && cached.getId().equals(id));
  }

  /**
   * The cached tool of a tool id or of a web-service client id (told apart by the id's type).
   */
  public static synchronized ProxyTool getFromCache(Id id)
  {
    if (id == null)
    {
      return null;
    }
    // Ids of the WsClient data type look up the client map; an id of any other type looks up the
    // tool-id map.
    if (WsClient.DATA_TYPE.equals(id.getDataType()))
    {
      return BY_WS_CLIENT.get(key(id));
    }
    return BY_ID.get(key(id));
  }

  public static synchronized ProxyTool getFromCache(String application)
  {
    return BY_APPLICATION.get(application);
  }

  public static synchronized ProxyTool getFromCacheWithGUID(String guid)
  {
    return BY_GUID.get(guid);
  }

  /**
   * Records that the tool's bundle of this locale was fetched.
   */
  public static synchronized void addBbLocaleToCache(Id ptId, BbLocale locale)
  {
    List<BbLocale> locales = LOCALES.get(key(ptId));
    if (locales == null)
    {
      locales = new ArrayList<BbLocale>();
      LOCALES.put(key(ptId), locales);
    }
    // A locale already recorded is not added twice.
    if (!locales.contains(locale))
    {
      locales.add(locale);
    }
  }

  public static synchronized List<BbLocale> getBbLocalesForPt(Id ptId)
  {
    List<BbLocale> locales = LOCALES.get(key(ptId));
    // The caller gets a new list, empty when nothing was recorded, so changing it leaves the cache
    // as it is.
    return locales == null ? new ArrayList<BbLocale>() : new ArrayList<BbLocale>(locales);
  }

  public static synchronized void flushBbLocaleToCache(Id ptId)
  {
    LOCALES.remove(key(ptId));
  }
}
