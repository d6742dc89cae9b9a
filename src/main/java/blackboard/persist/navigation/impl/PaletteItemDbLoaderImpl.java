/*
 * Loads palette items through PaletteItemDbMap.MAP with the same read-through caching as the
 * navigation item loader, under the loader name "PaletteItemDbLoader". Each lookup checks the
 * cache first, queries on a miss and caches what it loaded before returning it. refreshCache
 * clears every entry under that name.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.PaletteItem;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.PaletteItemDbLoader;

import java.sql.Connection;
import java.util.List;

public class PaletteItemDbLoaderImpl extends NewBaseDbLoader<PaletteItem> implements PaletteItemDbLoader
{
	public PaletteItem loadById(Id id) throws KeyNotFoundException, PersistenceException
	{
		return loadById(id, null);
	}

	public PaletteItem loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
	    CacheKey ck = new CacheKey("PaletteItemDbLoader", "loadById");
	    ck.addParameter(id);
	    CacheEh cache = _pm.getCache();
	    Object value = null;
	    try	{
	      value = cache.getValue(ck);
	    }
	    catch(Exception e) {
	      throw new PersistenceException("Error retrieving object from the cache", e);
	    }

	    // A non-null hit skips the query entirely, and any cache exception, on read or write,
	    // becomes a PersistenceException.
	    if (value != null)	{
	      return (PaletteItem)value;
	    }

	    SimpleSelectQuery query = new SimpleSelectQuery(PaletteItemDbMap.MAP);
	    query.addWhere("id",id);

	    value = super.loadObject(query,con);

	    try	{
	      cache.addEntry(ck, value);
	    }	catch (Exception e) {
	      throw new PersistenceException("Error adding object to cache.", e);
	    }

	    return (PaletteItem)value;
	}

	public List<PaletteItem> loadByPaletteFamily(String family) throws KeyNotFoundException, PersistenceException
	{
		return loadByPaletteFamily(family, null);
	}

	public List<PaletteItem> loadByPaletteFamily(String family, Connection con) throws KeyNotFoundException,
			PersistenceException {
		CacheKey ck = new CacheKey("PaletteItemDbLoader", "loadByPaletteFamily");
		ck.addParameter(family);
		CacheEh cache = _pm.getCache();
		Object value = null;
		try	{
		  value = cache.getValue(ck);
		}
		catch(Exception e) {
		  throw new PersistenceException("Error retrieving object from the cache", e);
		}

		if (value != null)	{
		  return (List<PaletteItem>)value;
		}

		SimpleSelectQuery query = new SimpleSelectQuery(PaletteItemDbMap.MAP);
		query.addWhere("PaletteFamily",family);
		// Ordered by Position; the family string alone is the key part.
		query.addOrderBy("Position");

		value = super.loadList(query,con);
		try	{
		  cache.addEntry(ck, value);
		}	catch (Exception e) {
		  throw new PersistenceException("Error adding object to cache.", e);
		}

		return (List<PaletteItem>)value;
	}

	/**
	 * This lookup has no Connection overload and always passes a null Connection to loadObject. It
	 * matches the NavigationItemHandle property, and the Position ordering is added even though
	 * only one object is loaded.
	 */
	public PaletteItem loadByInternalHandle(String internalHandle) throws KeyNotFoundException, PersistenceException
	{
		CacheKey ck = new CacheKey("PaletteItemDbLoader", "loadByInternalHandle");
	    ck.addParameter(internalHandle);
	    CacheEh cache = _pm.getCache();
	    Object value = null;
	    try	{
	      value = cache.getValue(ck);
	    }
	    catch(Exception e) {
	      throw new PersistenceException("Error retrieving object from the cache", e);
	    }

	    if (value != null)	{
	      return (PaletteItem)value;
	    }

	    SimpleSelectQuery query = new SimpleSelectQuery(PaletteItemDbMap.MAP);
	    query.addWhere("NavigationItemHandle",internalHandle);
	    query.addOrderBy("Position");

	    value = super.loadObject(query,null);
	    
	    try	{
	      cache.addEntry(ck, value);
	    }	catch (Exception e) {
	      throw new PersistenceException("Error adding object to cache.", e);
	    }

	    return (PaletteItem)value;
	}

	public void refreshCache() {
		// Clears every entry keyed under "PaletteItemDbLoader", which covers all three cached
		// lookups, whatever their arguments.
		FilterCacheByLoader filter = new FilterCacheByLoader("PaletteItemDbLoader");
		_pm.getCache().clear(filter);
	}

	public String getCacheFileName() {
		return "palette_item.db";
	}
}
