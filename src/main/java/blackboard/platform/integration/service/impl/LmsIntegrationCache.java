package blackboard.platform.integration.service.impl;

import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.persist.Id;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.log.LogServiceFactory;

import net.sf.ehcache.Element;

/**
 * A cache of LmsIntegration information for the Learn system.  Each integration
 * is stored under several keys so it can be looked up by id, glcid, tab id,
 * delegation priority or data source id.
 */
public final class LmsIntegrationCache {
    
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static LmsIntegrationCache integrationCache = null;

    private static final String ID_KEY_PREFIX = "lms_integration:id:";
    private static final String GLCID_KEY_PREFIX = "lms_integration:glcid:"; 
    private static final String DATASOURCEID_KEY_PREFIX = "lms_integration:datasrcid:";
    private static final String TAB_ID_KEY_PREFIX = "lms_integration:tab_id:";
    private static final String DELEGATION_PRIORITY_KEY_PREFIX = "lms_integration:delegation_priority:";    
    
    private static String CACHE_NAME = "integrationCache";
    
    /**
     * Null means the system integration state has not been worked out yet; it is reset to null by
     * flushAllIntegrations.
     */
    private Boolean systemIntegrated = null;

    /**
     * Constructor is private to ensure access through static method ensuring a
     * singleton instance.
     */

    private LmsIntegrationCache() {
        CacheEh cache = CacheEh.getInstance();
        try {

            // get cache to configure
            CacheProperties cp = new CacheProperties(CACHE_NAME);

            // configure the cache
            cache.addCache(CACHE_NAME, cp.getCacheProperties());
        }
        catch (Exception e) {
            // Construction failures are only logged, so the instance still exists and later cache
            // calls can fail.
            LogServiceFactory.getInstance().logError(
                            "Problem instantiating LMS Integration Cache", e);
        }
    }

    /**
     * Static method to apply the singleton pattern.
     */

    public synchronized static LmsIntegrationCache getInstance() {
        if (integrationCache == null) {
            integrationCache = new LmsIntegrationCache();
        }
        return integrationCache;
    }

    
    public LmsIntegration getIntegrationById(Id id) throws Exception {
    	Element el = null;
    	// get the LmsIntegration from the cache
    	try {

    		el = CacheEh.getInstance().getCacheEntry(CACHE_NAME, ID_KEY_PREFIX + id.toExternalString());
    	}
		catch (Exception e) {
			throw e;
		}
		if (el != null) {
			return (LmsIntegration)el.getObjectValue();

		}
    	
    	return null;

    }

    public LmsIntegration getIntegrationByGlcId(String glcId) throws Exception {
    	Element el = null;
    	// get the LmsIntegration from the cache
    	try {

    		el = CacheEh.getInstance().getCacheEntry(CACHE_NAME, GLCID_KEY_PREFIX + glcId);
    	}
		catch (Exception e) {
			throw e;
		}
		if (el != null) {
			return (LmsIntegration)el.getObjectValue();

		}
    	
    	return null;

    }

    public LmsIntegration getIntegrationByDataSourceId(Id dataSrcId) throws Exception {
    	Element el = null;
    	// get the LmsIntegration from the cache
    	try {

    		el = CacheEh.getInstance().getCacheEntry(CACHE_NAME, DATASOURCEID_KEY_PREFIX + dataSrcId.toExternalString());
    	}
		catch (Exception e) {
			throw e;
		}
		if (el != null) {
			return (LmsIntegration)el.getObjectValue();

		}
    	
    	return null;

    }


    public LmsIntegration getIntegrationByTabId(Id tabId) throws Exception {
    	Element el = null;
    	// get the LmsIntegration from the cache
    	try {

    		// This uses getExternalString, while cacheIntegration builds the key with
    		// toExternalString.
    		el = CacheEh.getInstance().getCacheEntry(CACHE_NAME, TAB_ID_KEY_PREFIX + tabId.getExternalString());
    	}
		catch (Exception e) {
			throw e;
		}
		if (el != null) {
			return (LmsIntegration)el.getObjectValue();

		}
    	
    	return null;

    }

    public LmsIntegration getIntegrationByDelegationPriority(int delegationPriority) throws Exception {
    	Element el = null;
    	// get the LmsIntegration from the cache
    	try {

    		el = CacheEh.getInstance().getCacheEntry(CACHE_NAME, DELEGATION_PRIORITY_KEY_PREFIX + delegationPriority);
    	}
		catch (Exception e) {
			throw e;
		}
		if (el != null) {
			return (LmsIntegration)el.getObjectValue();

		}
    	
    	return null;

    }

        
    /**
     * Add the specified LmsIntegration to the cache.
     * @param integration the LmsIntegration to be cached
     */
    
    public void cacheIntegration(LmsIntegration integration) throws Exception {
    	CacheEh cache = CacheEh.getInstance();
    	// One integration is stored under five keys, for example
    	// "lms_integration:delegation_priority:3". Two integrations sharing a glcid or priority
    	// overwrite each other's entry.
    	cache.putEntryInCache(CACHE_NAME, ID_KEY_PREFIX + integration.getId().toExternalString(), integration);
    	cache.putEntryInCache(CACHE_NAME, GLCID_KEY_PREFIX + integration.getInstitutionGlcid(), integration);
    	cache.putEntryInCache(CACHE_NAME, TAB_ID_KEY_PREFIX + integration.getTabId().toExternalString(), integration);
    	cache.putEntryInCache(CACHE_NAME, DELEGATION_PRIORITY_KEY_PREFIX + integration.getDelegationPriority(), integration);
    	cache.putEntryInCache(CACHE_NAME, DATASOURCEID_KEY_PREFIX + integration.getDataSourceId().toExternalString(), integration);
    }
    
    /**
     * Flush the specified Integration from the cache
     * @param id
     */
    
    public void flushIntegrationById(Id id) throws Exception {
        CacheEh cache = CacheEh.getInstance();
        // The entry is looked up in CACHE_NAME by its id key, like the other cache
        // calls. If it is not found, none of the five keys are flushed.
        LmsIntegration intToFlush = getIntegrationById(id);
        if (null != intToFlush) {
            // All five keys are built from the cached object, so its alternate keys are removed
            // together with the id key.
            cache.flushEntry(CACHE_NAME,  ID_KEY_PREFIX + intToFlush.getId().toExternalString());
            cache.flushEntry(CACHE_NAME, GLCID_KEY_PREFIX + intToFlush.getInstitutionGlcid());
            cache.flushEntry(CACHE_NAME, TAB_ID_KEY_PREFIX + intToFlush.getTabId().toExternalString());
            cache.flushEntry(CACHE_NAME, DELEGATION_PRIORITY_KEY_PREFIX + intToFlush.getDelegationPriority());
            cache.flushEntry(CACHE_NAME, DATASOURCEID_KEY_PREFIX + intToFlush.getDataSourceId().toExternalString());
        }
    }

    /**
     * Flush all integrations from the cache and reset the system integration flag
     */
    
    public void flushAllIntegrations() throws Exception {
    	// The flag is reset as well, so the next check works out the system integration state
    	// again.
    	systemIntegrated = null;
    	CacheEh.getInstance().flushAll(CACHE_NAME);
    }
    
    /**
     * Returns the cached system integration flag
     * @return null if integration status globally for the system has not yet been determined. 
     */
    public Boolean isSystemIntegrated() {
    	return systemIntegrated;
    }
    
    protected void setSystemIntegrated(Boolean systemIntegrated) {
    	this.systemIntegrated = systemIntegrated;
    }
}
