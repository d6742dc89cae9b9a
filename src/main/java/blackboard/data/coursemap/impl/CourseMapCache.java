package blackboard.data.coursemap.impl;

import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.persist.Id;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * This class provides a mechanism for caching course map building 
 * blocks for a course Id 
 *
 *  
 */
public class CourseMapCache
{

  /**
   * Get reference to Singleton instance
   * @return
   */
  public static final CourseMapCache getInstance()
  {
    return _Instance;
  }
  
  /**
   * Returns the cached CourseMapData object for the specified Course.
   * If the CourseMapData does not exist in the cache then null is returned.
   * 
   * @param courseId
   * @return
   */
  public CourseMapData getCourseMapData(Id courseId)
  {
    // A miss returns null, so callers rebuild the data and store it with setCourseMapData; the
    // cast fails if anything other than a CourseMapData was put under this key.
    Object obj = getCache().silentGet(CACHE_NAME, getCacheKey(courseId));
    return (CourseMapData)obj;
  }
  
  /**
   * Sets the CourseMapData for the specified Course into the cache.
   * 
   * @param courseId
   * @param courseMapData
   */
  public void setCourseMapData(Id courseId, CourseMapData courseMapData)
  {
    // Storing under an existing course key replaces the previous CourseMapData for that course.
    getCache().silentPut(CACHE_NAME, getCacheKey(courseId), courseMapData);
  }

  /**
   * Flushes the CourseMapData associated with the specified course Id
   * from the cache.
   * 
   * @param courseId
   */
  public void flushCourseMapData(Id courseId)
  {
    // Call this when a course's map data changes, or getCourseMapData keeps returning the stale
    // object.
    getCache().silentFlush(CACHE_NAME, getCacheKey(courseId));
  }

  /**
   * Returns a handle to the persistence manager's cache. If the course map
   * cache does not exist yet, it is created first.
   * 
   * @return Handle to the cache
   */
  private CacheEh getCache()
  { 
    CacheEh cache = PersistenceServiceFactory.getInstance().getDbPersistenceManager().getCache();
    // Create the cache if it doesn't exist
    try
    {
      // The cache is looked up on every call, so its creation is lazy and needs no startup step.
      if(cache.getCache(CACHE_NAME) == null)
      {
        CacheProperties cp = new CacheProperties(CACHE_NAME);
        cache.addCache(CACHE_NAME, cp.getCacheProperties());
      }
    }
    catch(Exception e)
    {
      // Errors are only logged; the handle is still returned, so the silent get, put and flush
      // calls run against it either way.
      LogServiceFactory.getInstance().logError("Problem instantiating CourseMap cache", e);
    }
    return cache;
  }
  
  /**
   * Returns the cache key based on the course id
   * of the elements passed into this method
   */
  private String getCacheKey(Id courseId)
  {
    // Using the ID of the course object
    StringBuilder buf = new StringBuilder(COURSE_MAP_DATA_PREFIX);
    // Keys look like "courseMapData:" followed by the course Id's external string; a null courseId
    // fails here with a NullPointerException.
    buf.append(courseId.toExternalString());
    return buf.toString();
  }
  
  //--- Static Variables ---
 
  // Singleton instance
  private static final CourseMapCache _Instance = new CourseMapCache();
  
  // Prefix for the course map cache keys
  private static final String COURSE_MAP_DATA_PREFIX  = "courseMapData:";
  
  // Name of the cache to put data into
  private static final String CACHE_NAME = "courseMapCache";
  
}
