package blackboard.data.gradebook.impl;

import blackboard.data.course.Course;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

import net.sf.ehcache.Element;

/**
 * Handles caching course outcomeDefinitions.
 */
public final class OutcomeDefinitionCache {
    /**
     * Name of the Cache
     */
    public final static String CACHE_NAME = "courseOutComeDefinitionCache";
    // prefix used to identify course entries in the cache
    private static String ID_KEY_PREFIX = "course:id:";
    /**
     * Shared persistence-manager cache; this class only adds and reads the CACHE_NAME region
     * within it.
     */
    private final CacheEh _internalCache;
    /**
     * OutcomeDefinition Cache Constructor
     */
    private OutcomeDefinitionCache() {
        super();
        CacheEh cache = PersistenceServiceFactory.getInstance().getDbPersistenceManager()
                .getCache();
        try {
            CacheProperties cp = new CacheProperties(CACHE_NAME);
            // A failure is logged and construction goes on, so later calls may fail against a
            // region that was never created.
            cache.addCache(CACHE_NAME, cp.getCacheProperties());
        } catch (Exception e) {
            LogServiceFactory.getInstance().logError(
                    "Problem instantiating outcomeDefinitions Cache");
        }
        _internalCache = cache;

    }
    /**
     * Get an instance of the OutcomeDefinition Cache 
     * @return an OutcomeDefinitionCache instance
     */
    public static synchronized OutcomeDefinitionCache getInstance() {
        // Despite the name, each call builds a new instance and tries to register the region
        // again; synchronized only serialises that work.
        return new OutcomeDefinitionCache();
    }

    /**
     * Get the outcomeDefinitions associated with the specified course Id. 
     * Get it from the outcomeDefinition cache if it's present. Return null
     * otherwise.
     * 
     * @param courseId -
     *            the id of the course to retrieve outcomeDefinitions for
     * @return List<OutcomeDefinition> of OutcomeDefinition, or null if it's not in the cache
     * @throws Exception exception
     */
    @SuppressWarnings("unchecked")
    public List<OutcomeDefinition> getOutcomeDefinitionsByCourseId(String courseId)
            throws Exception {
        Element el = null;
        try {
            // The key is the prefix plus the id string as given, so it must match the external
            // string form used by putOutcomeDefinitionInCache. For example, "course:id:" +
            // courseId.
            el = _internalCache.getCacheEntry(CACHE_NAME, ID_KEY_PREFIX + courseId);
        } catch (Exception e) {
            throw e;
        }
        if (el != null) { // from cache
            // Returns the cached list object itself, so changes made by the caller show up in the
            // cache.
            List<OutcomeDefinition> result = (List<OutcomeDefinition>) el.getObjectValue();
            return result;
        } else
            return null;
    }

    /** Put outcomeDefinitions into the cache which are associated with the input course.
     */
    public void putOutcomeDefinitionInCache(Course course, List<OutcomeDefinition> outcomeDefinitions) {
        // Uses Id.toExternalString so that keys match lookups made with the same external form.
        String commaSeparatedCourseId = course.getId().toExternalString();
        String cacheIdKey = ID_KEY_PREFIX + commaSeparatedCourseId;
        try {
            _internalCache.putEntryInCache(CACHE_NAME, cacheIdKey,outcomeDefinitions );
        } catch (Exception e) {
            // Put failures are only logged; the caller goes on without the data being cached.
            LogServiceFactory.getInstance().logError("Error putting outcomeDefinitions in cache", e);
        }
    }
    /**
     * Removes the outcomeDefinition(s) associated with the input course id.
     * 
     * @param courseId the id of the course whose outcomeDefinitions are removed
     * @throws Exception if the cache cannot be accessed
     */
    public void flushOutcomeDefinitionByCourseId(String courseId) throws Exception {
        CacheEh cache = _internalCache;
        String cacheIdKey = ID_KEY_PREFIX + courseId;
        // Flushes only when an entry exists; a missing key is a no-op.
        Element el = cache.getCacheEntry(CACHE_NAME, cacheIdKey);
        if (el != null) {
            cache.flushEntry(CACHE_NAME, cacheIdKey);
            return;
        }

    }
/**
 * Remove all outcomeDefinitions from cache.
 * @throws Exception - exception
 */
    public void flushAlloutcomeDefinitions() throws Exception {
        // Clears every course's entries in this region.
        _internalCache.flushAll(CACHE_NAME);

    }
}
