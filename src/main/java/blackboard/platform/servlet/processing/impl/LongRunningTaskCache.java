package blackboard.platform.servlet.processing.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.platform.log.LogServiceFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import net.sf.ehcache.Element;

/**
 * Cache for LongRunningTasks.
 *
 */
public final class LongRunningTaskCache {
    /**
     * Created lazily by getInstance and shared by every caller in the JVM; the constructor is
     * private so no second instance exists.
     */
    private static LongRunningTaskCache taskCache = null;

    private static String FUTURE_PREFIX = "futuretask:";

    private static String CALLABLE_PREFIX = "callable:";

    /**
     * Every key starts with this prefix, then the installation id, a colon, the entry-type prefix
     * and the task id, e.g. "vi:bbuid:" + uid + ":" + "futuretask:" + "42".
     */
    private static String VIRTUAL_INSTALLATION = "vi:bbuid:";

    public static final String CACHE_NAME = "taskCache";

    /**
     * Installation id used in every cache key, so entries of different installations stay apart
     */
    private String _viUID = null;

    private LongRunningTaskCache() {
        // A failure here is only logged, so the instance still exists; _viUID may then be null and
        // keys will contain the text "null".
        final CacheEh cache = CacheEh.getInstance();

        try {
            _viUID = BbDatabase.getDefaultInstanceName();
            CacheProperties cp = new CacheProperties(CACHE_NAME);
            cache.addCache(CACHE_NAME, cp.getCacheProperties());
        } catch (final Exception e) {
            LogServiceFactory.getInstance().logError("Problem instantiating LongRunningTask Cache", e);
        }
    }

    /**
     * Access to the single cache instance
     *
     * @return the cache instance
     */
    public static synchronized LongRunningTaskCache getInstance() {
        // The method is synchronized, so concurrent first calls cannot build two instances.
        if (taskCache == null) {
            taskCache = new LongRunningTaskCache();
        }

        return taskCache;
    }

    /**
     * Get a Future for a given key, and return it.
     *
     * @param id
     *            the key to get the task for
     * @return the Future task if it exists, or null if not
     * @throws Exception if the cache access fails
     */
    public Future<?> getTaskById(String id) throws Exception {
        Element el = null;

        try {
            // Any lookup failure is passed on to the caller unchanged; only a missing entry gives
            // null.
            el = CacheEh.getInstance().getCacheEntry(CACHE_NAME, VIRTUAL_INSTALLATION + this._viUID + ":" + FUTURE_PREFIX + id);
        } catch (final Exception e) {
            throw e;
        }

        if (el != null) {
            return (Future<?>)el.getObjectValue();
        }

        return null;
    }

    /**
     * Get the Callable stored for the given task key.
     *
     * @param id
     *            the key of the Callable to fetch
     * @return the Callable entry, or null if not found.
     */
    public Callable<?> getCallableById(String id) {
        // This key must match the callable key built in putTaskInCache, or stored callables are
        // never found.
        StringBuilder key = new StringBuilder(VIRTUAL_INSTALLATION).append(this._viUID).append(":").append(CALLABLE_PREFIX).append(id);

        Element el;
        try {
            el = CacheEh.getInstance().getCacheEntry(CACHE_NAME, key.toString());
        } catch (Exception e) {
            //a failed lookup is treated as a miss
            el = null;
        }

        // The cast assumes the entry was stored by putTaskInCache; an entry of another type under
        // this key fails with ClassCastException.
        return (Callable<?>)(el == null ? null : el.getObjectValue());
    }


    /**
     * Insert a new LongRunningTask into the cache.
     *
     * @param id
     *            the identifier to key the task with
     * @param callable
     *            the Callable worker to insert
     * @param taskFuture
     *            the Future to perform the task
     *
     */
    public void putTaskInCache(String id, Callable<?> callable, Future<?> taskFuture) {
        // The future and the callable share one id under different prefixes, so both can be
        // fetched or flushed by that id.
        final String cacheKey =  VIRTUAL_INSTALLATION + this._viUID + ":" + FUTURE_PREFIX + id;
        final StringBuilder callableKey = new StringBuilder(VIRTUAL_INSTALLATION).append(this._viUID).append(":").append(CALLABLE_PREFIX).append(id);

        try {
            // If the first put fails, the second is skipped and nothing is reported to the caller.
            CacheEh.getInstance().putEntryInCache(CACHE_NAME, cacheKey, taskFuture);
            CacheEh.getInstance().putEntryInCache(CACHE_NAME, callableKey.toString(), callable);
        } catch (Exception e) {
            //failures to store are ignored
        }
    }

    /**
     * Removes a task from a cache based on the key
     *
     * @param id
     *            the key to the cache entry
     */
    public void flushTaskByTaskId(String id) {
        try {
            // Both entries are flushed; if the first flush throws, the callable entry stays in the
            // cache.
            CacheEh.getInstance().flushEntry(CACHE_NAME, VIRTUAL_INSTALLATION + this._viUID + ":" + FUTURE_PREFIX + id);
            CacheEh.getInstance().flushEntry(CACHE_NAME, VIRTUAL_INSTALLATION + this._viUID + ":" + CALLABLE_PREFIX + id);
        } catch (Exception e) {
            LogServiceFactory.getInstance().logError("Error flushing task from cache", e);
        }
    }

    /**
     * Set the installation id used in the cache keys.
     * @param viUID The Blackboard UID for the Virtual Installation
     *
     */
    public void setVIBbUID (String viUID) {
        // Changing this after tasks are stored makes earlier entries unreachable, because their
        // keys hold the old id.
        _viUID = viUID;
    }
}
