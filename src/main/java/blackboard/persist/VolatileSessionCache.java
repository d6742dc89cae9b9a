package blackboard.persist;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.map.ReferenceMap;

public final class VolatileSessionCache
{
  private static VolatileSessionCache _volatileCache = null;

  /**
   * Keys are held strongly but values softly, so the collector may drop a value under memory
   * pressure. getObjectByKey can then return null even after a put.
   */
  protected Map<String, Object> _wMap =  new ReferenceMap(ReferenceMap.HARD, ReferenceMap.SOFT);

  private static String ID_KEY_PREFIX = "volatile:key:";

  /**
   * Constructs a VolatileSessionCache cache.
   */
  private VolatileSessionCache()
  {}

  public static synchronized VolatileSessionCache getInstance()
  {
    if (_volatileCache == null)
      _volatileCache = new VolatileSessionCache();

    return _volatileCache;
  }


  /**
   * Returns the earlier stored object based on the key string passed in by the user.
   *
   * @param key Cache object key.
   * @return Cached object or null if the object isnt in the cache.
   */
  public Object getObjectByKey( String key )
  {
    // Every stored key carries this prefix, so raw keys passed in and keys stored here never
    // coincide.
    synchronized( _wMap )
    {
      return _wMap.get( ID_KEY_PREFIX + key );
    }
  }


  /**
   * Puts an object into the cache with the provided key prefix.
   *
   * @param obj Object to cache.
   * @param key String key for the cache object.
   */
  public void putObjectInCache( Object obj, String key )
  {
    synchronized( _wMap )
    {
      _wMap.put( ID_KEY_PREFIX + key, obj );
    }
  }

  /**
   * Flushes the entire cache
   */
  public void flushAll()
  {
    synchronized( _wMap )
    {
      _wMap.clear();
    }
  }

  /**
   * Flushes every cached object whose key contains the given string.
   *
   * @param key Cache object key.
   */
  public void flushByKey( String key )
  {
    // Matching keys are collected first and removed afterwards, because removing while iterating
    // the key set would break the iteration.
    Set<String> mySet = new HashSet<>();
    synchronized( _wMap )
    {
      Set<String> keySet = _wMap.keySet();
      int index;
      for ( String keyObj:keySet){
        // Matching is by substring on the prefixed key. A string that occurs in the prefix itself,
        // such as "volatile", therefore matches every entry.
        index = keyObj.indexOf( key );
        if ( index > -1 ){
          mySet.add( keyObj);
        }
      }
    }
    for ( String keyObj:mySet){
      synchronized( _wMap ){
        _wMap.remove( keyObj );
      }
    }
  }

  /**
   * It returns the key identified by an opaque string passed to getObjectByKey API.
   * @param request The http servlet request.
   * @param param Request parameter to find key in.
   *
   * @return A  valid string to be passed to search or retrieve data in/from cache.
   */
  public static String getKey( HttpServletRequest request, String param ){
    // Returns null when the request has no such parameter.
    return request.getParameter( param );
  }

}
