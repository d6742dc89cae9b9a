/*
 * Loads CourseBranding records from the course_brands table through CourseBrandingDbMap.MAP and
 * keeps them in the persistence manager's cache. Both load paths first look in the cache under a
 * CacheKey built from this loader's name and the method name, query only on a miss, and then store
 * the result. loadAll also stores each item under its own key. Cached entries stay until
 * refreshCache clears those tied to this loader's name. Cache failures in either direction are
 * rethrown as PersistenceException.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.CourseBranding;
import blackboard.portal.persist.CourseBrandingDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * @see blackboard.portal.persist.CourseBrandingDbLoader
 */
public class CourseBrandingDbLoaderImpl extends NewBaseDbLoader<CourseBranding> implements  CourseBrandingDbLoader {
	
  @Override
  public final CourseBranding loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
	    return loadById(id, null);
  }

  @Override
  public final CourseBranding loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {

    // if cache is available - lookup there first
    // using Eh cache- create a cache key and value
    CacheKey ck = new CacheKey("CourseBrandingDbLoader", "loadById");
    // Adding the id gives each record its own cache entry.
    ck.addParameter(id);
    CacheEh cache = _pm.getCache();
    Object value = null;

    // look in cache for value, if null then issue query 
    try {
        value= cache.getValue(ck);
      }
    catch ( Exception e ) { throw new PersistenceException("Error retrieving object from the cache", e);}

    // A hit skips the database query entirely.
    if ( value != null){ return (CourseBranding) value;}
    
    SimpleSelectQuery query = new SimpleSelectQuery(CourseBrandingDbMap.MAP);
    query.addWhere("id", id);
 
    // On a miss the row is loaded by id and then cached under the same key, so the next call with
    // this id is answered from the cache.
    value = super.loadObject(query, con);
    // load value into cache
    try {
        cache.addEntry(ck, value);
    } 
    catch ( Exception e ) { throw new PersistenceException("Error adding object to cache.",e);  } 
    
    return (CourseBranding) value;
  }

  @Override
  public final List<CourseBranding> loadAll() throws KeyNotFoundException, PersistenceException{
	  return loadAll(null);
  }
@Override
	public final List<CourseBranding> loadAll(Connection con) throws KeyNotFoundException, PersistenceException{
		 
			// This key has no parameters, so a single entry holds the whole list.
			CacheKey ck = new CacheKey("CourseBrandingDbLoader", "loadAll");
		    CacheEh cache = _pm.getCache();
		    
		    Object value = null;
		    
		    // look in cache for value, if null then issue query 
		    try {
		        value= cache.getValue(ck);
		      }
		    catch ( Exception e ) { throw new PersistenceException("Error retrieving object from the cache", e);}
		    
		    // Unchecked cast; it relies on the entry under this key holding a List, as written by
		    // the addEntry below.
		    if ( value != null){ return (List<CourseBranding>) value;}

		    SimpleSelectQuery query = new SimpleSelectQuery(CourseBrandingDbMap.MAP);
		    
			List<CourseBranding> lst = super.loadList(query, con);
			// load list into cache
	    	try {
	    		// add list to cache
	    		cache.addEntry(ck, lst);
	    		
	    		// add individual list items to cache
	    		for(int i = 0; i < lst.size(); i++){
	    			CourseBranding cb = lst.get(i);
	    			// Per-item key built from the loader name, "loadAll" and the item's id.
	    			CacheKey keyById = new CacheKey("CourseBrandingDbLoader", "loadAll");
	        	    keyById.addParameter(cb.getId());
	        	    
	             	cache.addEntry(keyById, cb);
	    		}
	    	} 
	    	catch ( Exception e ) { throw new PersistenceException("Error adding object to cache.",e);  } 
	    	
			return lst;
		}
  
  @Override
  public void refreshCache()
  {
	  // Every CacheKey in this class uses "CourseBrandingDbLoader" as its first argument, which is
	  // the name this filter is given, so both the list entry and the per-item entries fall under
	  // it.
	  FilterCacheByLoader filter = new FilterCacheByLoader("CourseBrandingDbLoader");
	  _pm.getCache().clear(filter);
  }
  
  @Override
  public String getCacheFileName()
  {
    return "course_brands.db";
  }
}
