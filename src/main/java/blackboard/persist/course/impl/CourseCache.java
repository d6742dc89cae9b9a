package blackboard.persist.course.impl;

import blackboard.data.course.Course;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import net.sf.ehcache.Element;

/**
 * Course cache
 *
 */
public class CourseCache {
  /**
   * Cache name
   */
  public final static String CACHE_NAME = "courseCache";

  /**
   * The single shared instance; it holds no state of its own, so every caller reads and writes the
   * same named cache.
   */
  private final static CourseCache _courseCache = new CourseCache();

  /**
   * Each course is stored under three keys, one per prefix, so it can be looked up by pk, course
   * id or batch uid.
   */
  private static String COURSE_ID_KEY_PREFIX = "course:course_id:";
  private static String ID_KEY_PREFIX = "course:id:";
  private static String BATCH_UID_KEY_PREFIX = "course:batch_uid:";

  /**
   * Singleton
   * 
   * @return the shared instance
   */
  public final static CourseCache getInstance() {
    return _courseCache;
  }

  /** 
   * Return a course from cache given an id
   *
   * @param id to retrieve
   * @return a Course
   * @throws Exception
   */
  public Course getCourseById(String id) throws Exception {
    Element el = null;
    try {
      el = getCache().getCacheEntry(CACHE_NAME, ID_KEY_PREFIX + id);
    } catch (Exception e) {
      throw e;
    }
    if (el != null) {
      return (Course) el.getObjectValue();
    }
    return null;
  }

  /** 
   * Return a course from cache given an course id
   * 
   * @param courseid to retrieve
   * @return a Course
   * @throws Exception
   */
  public Course getCourseByCourseId(String courseid) throws Exception {
    Element el = null;
    try {
      el = getCache().getCacheEntry(CACHE_NAME, COURSE_ID_KEY_PREFIX + courseid);
    } catch (Exception e) {
      throw e;
    }
    if (el != null) {
      return (Course) el.getObjectValue();
    }
    return null;
  }

  /** 
   * Return a course from cache given a batch uid
   *
   * @param batchuid to retrieve
   * @return a Course
   * @throws Exception
   */
  public Course getCourseByBatchUid(String batchuid) throws Exception {
    Element el = null;
    try {
      el = getCache().getCacheEntry(CACHE_NAME, BATCH_UID_KEY_PREFIX + batchuid);
    } catch (Exception e) {
      throw e;
    }
    if (el != null) {
      return (Course) el.getObjectValue();
    }
    return null;
  }

  /** 
   * Put a course into cache
   *
   * @param course the course to cache
   */
  public void putCourseInCache(Course course) {
    // A null course id or batch uid is concatenated as the text "null", so the entry is still
    // stored under that key.
    String cacheIdKey = ID_KEY_PREFIX + course.getId().toExternalString();
    String cacheCourseIdKey = COURSE_ID_KEY_PREFIX + course.getCourseId();
    String cacheBatchUidKey = BATCH_UID_KEY_PREFIX + course.getBatchUid();
    
    // Cache failures are only logged here, so a failed put leaves the course uncached and the
    // caller carries on.
    try {
      CacheEh cache = getCache();
      cache.putEntryInCache(CACHE_NAME, cacheIdKey, course);
      cache.putEntryInCache(CACHE_NAME, cacheCourseIdKey, course);
      cache.putEntryInCache(CACHE_NAME, cacheBatchUidKey, course);
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError("Error putting course in cache", e);
    }
  }
  
  /** 
   * Flush a course. A course can be in the cache by id, by course id and by batch uid
   *
   * @param id of course to flush
   * @throws Exception
   */
  public void flushCourseById(String id) throws Exception {
    CacheEh cache = getCache();
    String cacheIdKey = ID_KEY_PREFIX + id;

    // The entry found by pk gives the course id and batch uid needed to build the other two keys;
    // if no entry exists under the pk, nothing is flushed.
    Element el = cache.getCacheEntry(CACHE_NAME, cacheIdKey);
    if (el != null) {
      Course course = (Course) el.getObjectValue();
      String cacheCourseIdKey = COURSE_ID_KEY_PREFIX + course.getCourseId();
      String cacheBatchUidKey = BATCH_UID_KEY_PREFIX + course.getBatchUid();
      
      // If the course id or batch uid changed after caching, the keys built here come from the
      // cached copy, so they match the keys it was stored under.
      cache.flushEntry(CACHE_NAME, cacheIdKey);
      cache.flushEntry(CACHE_NAME, cacheCourseIdKey);
      cache.flushEntry(CACHE_NAME, cacheBatchUidKey);
    }
  }
    
  /** 
   * Flush all courses
   * 
   * @throws Exception
   */
  public void flushAllCourses() throws Exception {
    getCache().flushAll(CACHE_NAME);
  }
  
  /**
   * Get the cache
   */
  private CacheEh getCache() {
    CacheEh cache = PersistenceServiceFactory.getInstance().getDbPersistenceManager().getCache();
    
    try {
      // Creates the named cache on first use so that every get, put and flush above finds it
      // present.
      if (cache.getCache(CACHE_NAME) == null) { 
        // create the cache
        CacheProperties cp = new CacheProperties(CACHE_NAME);
        cache.addCache(CACHE_NAME, cp.getCacheProperties());
      }
    } catch(RuntimeException e) {
      throw e;
    } catch (Exception e) {
      // Checked exceptions are wrapped in a RuntimeException, so getCache callers need not declare
      // them.
      throw new RuntimeException(e);
    }
    return cache;
  }
}
