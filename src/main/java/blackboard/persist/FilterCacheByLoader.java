package blackboard.persist;

import blackboard.base.ListFilter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A ListFilter implementation that is used to scan over a Collection of 
 * CacheKey values and match based on a set of loader name values.
 */
public class FilterCacheByLoader extends ListFilter
{
    /**
     * Loader names.
     */
    Collection<String> _loaderNames = new ArrayList<String>();

    /**
     * Create a new Filter.
     */
    public FilterCacheByLoader()
    {
        super();
    }

    /**
     * Create a new Filter.
     * @param loaderName Loader to filter for.
     */
    public FilterCacheByLoader(String loaderName)
    {
        this();
        registerLoader(loaderName);
    }

    /**
     * Register a Loader name for matching.
     * @param loaderName Loader to match for.
     */
    public void registerLoader(String loaderName)
    {
        _loaderNames.add(loaderName);
    }

    /**
     * @see blackboard.base.ListFilter#passesFilter(java.lang.Object)
     */
    @Override
    public boolean passesFilter(Object obj)
    {
        // Anything that is not a CacheKey, including null, is filtered out.
        if(obj instanceof blackboard.persist.CacheKey)
        {
            blackboard.persist.CacheKey ck = (blackboard.persist.CacheKey)obj;

            // An exact, case-sensitive match on the loader name. Registering the same name twice
            // adds a duplicate, which does not change the result.
            return _loaderNames.contains(ck.getLoaderName());
        }

        return false;
    }

    /**
     * Get the set of loader names that will be included in the filter.
     * @return Loader names.
     */
    public Collection<String> getLoaderNames()
    {
        // This returns the live collection, so callers can add or remove names in place.
        return _loaderNames;
    }
}
