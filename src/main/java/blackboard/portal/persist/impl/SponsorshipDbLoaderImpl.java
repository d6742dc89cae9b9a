/*
 * Loads Sponsorship rows by id, by tab or by area through a read-through cache. Each lookup first
 * asks the persistence manager's cache under a key made of the loader name, the method name and
 * the argument. Only on a miss does it run a query built from SponsorshipDbMap.MAP, and it then
 * stores the result under that key. refreshCache evicts every entry keyed under the same loader
 * name, and the persister asks the manager to refresh the loader of that name after each write.
 * Each one-argument method delegates with a null Connection.
 */
package blackboard.portal.persist.impl;

import blackboard.base.BbList;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.Sponsorship;
import blackboard.portal.persist.SponsorshipDbLoader;

import java.sql.Connection;
import java.util.List;

public class SponsorshipDbLoaderImpl extends NewBaseDbLoader<Sponsorship>
        implements SponsorshipDbLoader
{
    public Sponsorship loadById(Id id) throws KeyNotFoundException,
    		PersistenceException
    {
        return loadById(id, null);
    }

    public Sponsorship loadById(Id id, Connection con) throws KeyNotFoundException,
            PersistenceException
    {
        // assume we might find it in the cache
        CacheKey ck = new CacheKey("SponsorshipDbLoader", "loadById");
        // The first CacheKey part must stay equal to the name filtered in refreshCache, or these
        // entries would survive a refresh; the id parameter keeps one entry per sponsorship.
        ck.addParameter(id);

        CacheEh cache = _pm.getCache();
        Object value = null;
        try
        {
            // Any failure inside the cache is rethrown as a PersistenceException, so callers
            // handle cache errors through the same exception type the method declares.
            value = cache.getValue(ck);
        }
        catch(Exception e)
        {
            throw new PersistenceException("Error retrieving object from the cache", e);
        }

        // return
        if(value != null)
        {
            // A null from the cache counts as a miss, so a key whose stored value is null goes to
            // the database again on every call.
            return (Sponsorship)value;
        }

        // set up query
        SimpleSelectQuery query = new SimpleSelectQuery(SponsorshipDbMap.MAP);
        // "id" is the mapped field name, which SponsorshipDbMap ties to the pk1 column.
        query.addWhere("id", id);

        // execute load
        value = super.loadObject(query, con);

        // update the cache
        try
        {
            // The loaded value is cached before it is returned, so the next call with the same id
            // is served from the cache.
            cache.addEntry(ck, value);
        }
        catch(Exception e)
        {
            throw new PersistenceException("Error adding object to cache.", e);
        }

        // return object
        return (Sponsorship)value;
    }

    public BbList<Sponsorship> loadByTabId(Id id) throws KeyNotFoundException,
    		PersistenceException
    {
        return loadByTabId(id, null);
    }

    @SuppressWarnings("unchecked")
    public BbList<Sponsorship> loadByTabId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        // The method name in the key keeps this list apart from a loadById entry for the same Id
        // value, because the two keys differ in their second part.
        CacheKey ck = new CacheKey("SponsorshipDbLoader", "loadByTabId");
        ck.addParameter(id);

        CacheEh cache = _pm.getCache();
        BbList<Sponsorship> value = null;
        try
        {
            value = (BbList<Sponsorship>)cache.getValue(ck);
        }
        catch(Exception e)
        {
            throw new PersistenceException("Error retrieving object from the cache", e);
        }

        // return
        if(value != null)
        {
            return value;
        }

        SimpleSelectQuery query = new SimpleSelectQuery(SponsorshipDbMap.MAP);
        query.addWhere("TabId", id);
        // Ordering by Position, the position column, gives callers sponsorships in stored position
        // order, and that order is what is cached.
        query.addOrderBy("Position");
        value = super.loadList(query, con);

        try
        {
            cache.addEntry(ck, value);
        }
        catch(Exception e)
        {
            throw new PersistenceException("Error adding object to cache.", e);
        }

        return value;
    }

    public List<Sponsorship> loadByArea(String area) throws KeyNotFoundException,
    		PersistenceException
    {
        return loadByArea(area, null);
    }

    public List<Sponsorship> loadByArea(String area, Connection con) throws KeyNotFoundException,
    		PersistenceException
    {
        CacheKey ck = new CacheKey("SponsorshipDbLoader", "loadByArea");
        ck.addParameter(area);

        CacheEh cache = _pm.getCache();
        Object value = null;
        try
        {
            value = cache.getValue(ck);
        }
        catch(Exception e)
        {
            throw new PersistenceException("Error retrieving object from the cache", e);
        }

        if(value != null)
        {
            // The cast to a raw List is unchecked, and the cached object is whatever loadList
            // stored under this key.
            return (List)value;
        }

        SimpleSelectQuery query = new SimpleSelectQuery(SponsorshipDbMap.MAP);
        // Area maps to the area_id column, and results are ordered by position just as in
        // loadByTabId.
        query.addWhere("Area", area);
        query.addOrderBy("Position");
        value = super.loadList(query, con);

        try
        {
            cache.addEntry(ck, value);
        }
        catch(Exception e)
        {
            throw new PersistenceException("Error adding object to cache.", e);
        }

        return (List)value;
    }

    public void refreshCache()
    {
        // Clears every cache entry whose key was created with loader name SponsorshipDbLoader,
        // which evicts all three lookup kinds at once.
        FilterCacheByLoader filter = new FilterCacheByLoader("SponsorshipDbLoader");
        _pm.getCache().clear(filter);
    }

    public String getCacheFileName()
    {
        return "sponsorships.db";
    }
}
