/*
 * Loads navigation items through NavigationItemDbMap.MAP and puts a shared cache in front of every
 * lookup except loadAll. Each cached method builds a CacheKey from the loader name
 * "NavigationItemDbLoader", its own method name and its arguments. It returns a hit at once; on a
 * miss it runs a SimpleSelectQuery, stores the result and returns it. refreshCache clears entries
 * by that same loader name, so the string in the keys and the one in the filter must stay equal.
 * loadByFamily and the three-argument loadByFamilyAndSubGroup also pass their lists through the
 * registered navigation rule extensions on every call.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItem.ComponentType;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.navigation.NavigationRuleManager;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Both the cache and the cache filter are reached through the inherited _pm, and the actual
 * database reads go through NewBaseDbLoader's loadObject and loadList.
 */
public class NavigationItemDbLoaderImpl extends NewBaseDbLoader<NavigationItem> implements NavigationItemDbLoader
{
	public NavigationItem loadById(Id id) throws KeyNotFoundException, PersistenceException
	{
		// Like the other short overloads here, this passes a null Connection to the full form,
		// which hands it unchanged to the base loader.
		return loadById(id, null);
	}

	public NavigationItem loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
	    // Every key in this class starts with this loader name, which is what refreshCache matches
	    // on; a key built with any other name would survive a refresh.
	    CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadById");
	    ck.addParameter(id);
	    CacheEh cache = _pm.getCache();
	    Object value = null;
	    try	{
	      // A failure while reading the cache is rethrown as PersistenceException instead of
	      // falling back to the database.
	      value = cache.getValue(ck);
	    }
	    catch(Exception e) {
	      throw new PersistenceException("Error retrieving object from the cache", e);
	    }

	    // A null from the cache is treated as a miss, so only a non-null stored value skips the
	    // query.
	    if (value != null)	{
	      return (NavigationItem)value;
	    }

	    // On a miss the query filters on the mapped "id" property. The result is cached before it
	    // is returned, so a later call with an equal id is served from the cache until
	    // refreshCache runs.
	    SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
	    query.addWhere("id",id);

	    value = super.loadObject(query,con);

	    try	{
	      cache.addEntry(ck, value);
	    }	catch (Exception e) {
	      throw new PersistenceException("Error adding object to cache.", e);
	    }

	    return (NavigationItem)value;
	}

	public NavigationItem loadByInternalHandle(String handle) throws KeyNotFoundException, PersistenceException
	{
		return loadByInternalHandle(handle, null);
	}

	public NavigationItem loadByInternalHandle(String handle, Connection con) throws KeyNotFoundException,
			PersistenceException {
        CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadByInternalHandle");
        ck.addParameter(handle);
        CacheEh cache = _pm.getCache();
        Object value = null;
        try	{
          value = cache.getValue(ck);
        }
        catch(Exception e) {
          throw new PersistenceException("Error retrieving object from the cache", e);
        }

        if (value != null)	{
          return (NavigationItem)value;
        }

        SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
        // The property name must match the "InternalHandle" mapping in NavigationItemDbMap, which
        // binds it to the internal_handle column.
        query.addWhere("InternalHandle",handle);

        value = super.loadObject(query,con);

        try	{
          cache.addEntry(ck, value);
        }	catch (Exception e) {
          throw new PersistenceException("Error adding object to cache.", e);
        }

        return (NavigationItem)value;
	}

	public List<NavigationItem> loadByApplication(String application) throws KeyNotFoundException, PersistenceException
	{
		return loadByApplication(application, null);
	}

	public List<NavigationItem> loadByApplication(String application, Connection con) throws KeyNotFoundException,
			PersistenceException {
        CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadByApplication");
        ck.addParameter(application);
        CacheEh cache = _pm.getCache();
        Object value = null;
        try	{
          value = cache.getValue(ck);
        }
        catch(Exception e) {
          throw new PersistenceException("Error retrieving object from the cache", e);
        }

        if (value != null)	{
          return (List<NavigationItem>)value;
        }

        SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
        query.addWhere("Application",application);

        // No ordering is added, so the list keeps whatever order the base query yields; the
        // application string alone is the key part.
        List<NavigationItem> lst =  super.loadList(query,con);

        try	{
          cache.addEntry(ck, lst);
        }	catch (Exception e) {
          throw new PersistenceException("Error adding object to cache.", e);
        }

        return lst;
	}

	public NavigationItem loadByApplicationAndComponentType(String application, ComponentType ct) throws KeyNotFoundException, PersistenceException
	{
		return loadByApplicationAndComponentType(application, ct, null);
	}

	public NavigationItem loadByApplicationAndComponentType(String application, ComponentType ct, Connection con) throws KeyNotFoundException,
			PersistenceException {
      CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadByApplicationAndComponentType");
      // The application and the component type's field name are joined with an underscore into one
      // key part. ct must be non-null, because toFieldName is called on it before the cache is
      // even read.
      ck.addParameter(application + "_" + ct.toFieldName());
      CacheEh cache = _pm.getCache();
      Object value = null;
      try	{
        value = cache.getValue(ck);
      }
      catch(Exception e) {
        throw new PersistenceException("Error retrieving object from the cache", e);
      }

      if (value != null)	{
        return (NavigationItem)value;
      }

      SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
      query.addWhere("Application",application);
      // Both conditions go into one query, and a single object is expected back.
      query.addWhere("ComponentType",ct);

      value = super.loadObject(query,con);

      try	{
        cache.addEntry(ck, value);
      }	catch (Exception e) {
        throw new PersistenceException("Error adding object to cache.", e);
      }

      return (NavigationItem)value;
	}

	public List<NavigationItem> loadByFamilyAndComponentType(String family, ComponentType ct) throws KeyNotFoundException, PersistenceException
	{
		return loadByFamilyAndComponentType(family,ct,null);
	}

	public List<NavigationItem> loadByFamilyAndComponentType(String family, ComponentType ct, Connection con) throws KeyNotFoundException,
			PersistenceException {
        CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadByFamilyAndComponentType");
        // Built the same way as the key in loadByApplicationAndComponentType, but under a
        // different method name, so the two never share entries.
        ck.addParameter(family + "_" + ct.toFieldName());
        CacheEh cache = _pm.getCache();
        Object value = null;
        try	{
          value = cache.getValue(ck);
        }
        catch(Exception e) {
          throw new PersistenceException("Error retrieving object from the cache", e);
        }

        if (value != null)	{
          return (List<NavigationItem>)value;
        }

        SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
        query.addWhere("Family",family);
        query.addWhere("ComponentType",ct);
        // The list is ordered by Position and is cached and returned without any extension
        // filtering.
        query.addOrderBy("Position");

        value = super.loadList(query,con);

        try	{
          cache.addEntry(ck, value);
        }	catch (Exception e) {
          throw new PersistenceException("Error adding object to cache.", e);
        }

        return (List<NavigationItem>)value;
	}

	public List<NavigationItem> loadByFamily(String family) throws KeyNotFoundException, PersistenceException
	{
		return loadByFamily(family, null);
	}

	public List<NavigationItem> loadByFamily(String family, Connection con) throws KeyNotFoundException,
			PersistenceException {
        CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadByFamily");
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
          // The cache holds the unfiltered list, and the filter runs again on every hit, so rule
          // managers are consulted on each call. applyExtensionFilter builds a new list rather
          // than altering the cached one.
          return applyExtensionFilter((List<NavigationItem>)value);
        }

        SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
        query.addWhere("Family",family);
        query.addOrderBy("Position");

        value = super.loadList(query,con);
        try	{
          cache.addEntry(ck, value);
        }	catch (Exception e) {
          throw new PersistenceException("Error adding object to cache.", e);
        }

        return applyExtensionFilter((List<NavigationItem>)value);
	}

	/**
	 * Keeps an item only when every NavigationRuleManager registered under the extension point
	 * passes it, and the inner loop stops at the first manager that rejects it. The input order is
	 * kept, and an empty extension collection keeps every item. Example: items A and B with two
	 * managers, where the second rejects B, give [A].
	 */
	private List<NavigationItem> applyExtensionFilter(List<NavigationItem> navItems)
	{
		List<NavigationItem> returnList = new ArrayList<NavigationItem>();
		// The extensions are looked up from the registry on each call rather than held in a field.
		Collection<NavigationRuleManager> ctxList = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.navigationRuleManager");
		Iterator<NavigationItem> itNavItems = navItems.iterator();
		while(itNavItems.hasNext())
		{
			NavigationItem obj = itNavItems.next();
			boolean bFail = false;
			Iterator<NavigationRuleManager> itRules = ctxList.iterator();
			while (itRules.hasNext())
			{
				NavigationRuleManager navMgr = itRules.next();
				if(navMgr.passesFilter(obj) == false)
				{
					bFail = true;
					break;
				}
			}
			if(bFail == false)
			{
				returnList.add(obj);
			}
		}
		return returnList;
	}

	public List<NavigationItem> loadBySubgroup(String subgroup) throws KeyNotFoundException, PersistenceException
	{
		return loadBySubgroup(subgroup, null);
	}

	public List<NavigationItem> loadBySubgroup(String subgroup, Connection con) throws KeyNotFoundException,
			PersistenceException {
        CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadBySubgroup");
        ck.addParameter(subgroup);
        CacheEh cache = _pm.getCache();
        Object value = null;
        try	{
          value = cache.getValue(ck);
        }
        catch(Exception e) {
          throw new PersistenceException("Error retrieving object from the cache", e);
        }

        if (value != null)	{
          return (List<NavigationItem>)value;
        }

        SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
        query.addWhere("SubGroup",subgroup);
        // Ordered by Position, like the family lookups; the subgroup string alone forms the key
        // part, and no extension filter is applied.
        query.addOrderBy("Position");

        value = super.loadList(query,con);
        try	{
          cache.addEntry(ck, value);
        }	catch (Exception e) {
          throw new PersistenceException("Error adding object to cache.", e);
        }

        return (List<NavigationItem>)value;
	}

	public List<NavigationItem> loadByComponentType(ComponentType ct) throws KeyNotFoundException, PersistenceException
	{
		return loadByComponentType(ct, null);
	}

	public List<NavigationItem> loadByComponentType(ComponentType ct, Connection con) throws KeyNotFoundException,
			PersistenceException {
        CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadByComponentType");
        ck.addParameter(ct);
        CacheEh cache = _pm.getCache();
        Object value = null;
        try	{
          value = cache.getValue(ck);
        }
        catch(Exception e) {
          throw new PersistenceException("Error retrieving object from the cache", e);
        }

        if (value != null)	{
          return (List<NavigationItem>)value;
        }

        SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
        query.addWhere("ComponentType",ct);
        // Ordered by Label, unlike the family and subgroup lookups, which order by Position.
        query.addOrderBy("Label");

        value = super.loadList(query,con);
        try	{
          cache.addEntry(ck, value);
        }	catch (Exception e) {
          throw new PersistenceException("Error adding object to cache.", e);
        }

        return (List<NavigationItem>)value;
	}

	public List<NavigationItem> loadAll() throws KeyNotFoundException, PersistenceException
	{
		return loadAll(null);
	}

	public List<NavigationItem> loadAll(Connection con) throws KeyNotFoundException, PersistenceException {
        // don't cache load all
        SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
        // Every call queries the database, and the rows come back ordered by Position.
        query.addOrderBy("Position");
        return super.loadList(query,con);
	}

	public void refreshCache() {
		// Matches every entry whose key was built with "NavigationItemDbLoader", which covers all
		// of the cached lookups above, whatever their arguments.
		FilterCacheByLoader filter = new FilterCacheByLoader("NavigationItemDbLoader");
		_pm.getCache().clear(filter);
	}

	public String getCacheFileName() {
		return "navigation_item.db";
	}

	public NavigationItem loadByCourseApplication(String application, Connection con)
			throws KeyNotFoundException, PersistenceException {
		// The component type is fixed to COURSE_ENTRY, so this call shares cache entries with
		// direct loadByApplicationAndComponentType calls for that type.
		return this.loadByApplicationAndComponentType(application, ComponentType.COURSE_ENTRY, con);
	}

	public NavigationItem loadByCourseApplication(String application)
			throws KeyNotFoundException, PersistenceException
	{
		return loadByCourseApplication(application,null);
	}

	public List<NavigationItem> loadByFamilyAndSubGroup(String family, ComponentType subgroup) throws KeyNotFoundException, PersistenceException
	{
		// Matches family and component type through loadByFamilyAndComponentType. The SubGroup
		// column is not consulted here, and unlike the three-argument form no extension filter is
		// applied.
		return loadByFamilyAndComponentType(family, subgroup, null);
	}


	public List<NavigationItem> loadByFamilyAndSubGroup(String family, String subgroup, Connection con) throws KeyNotFoundException,
			PersistenceException {
        CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadByFamilyAndSubgroup");
        // Family and subgroup are joined by an underscore; for example, family "course" with
        // subgroup "tools" gives the key part "course_tools".
        ck.addParameter(family + "_" + subgroup);
        CacheEh cache = _pm.getCache();
        Object value = null;
        try	{
          value = cache.getValue(ck);
        }
        catch(Exception e) {
          throw new PersistenceException("Error retrieving object from the cache", e);
        }

        if (value != null)	{
          // As in loadByFamily, the cached list is unfiltered and applyExtensionFilter runs on
          // every hit as well as after a fresh load.
          return applyExtensionFilter((List<NavigationItem>)value);
        }

        SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
        query.addWhere("Family",family);
        query.addWhere("SubGroup",subgroup);
        query.addOrderBy("Position");

        value = super.loadList(query,con);
        try	{
          cache.addEntry(ck, value);
        }	catch (Exception e) {
          throw new PersistenceException("Error adding object to cache.", e);
        }

        return applyExtensionFilter((List<NavigationItem>)value);
	}
}
