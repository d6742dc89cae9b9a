package blackboard.portal.persist.impl;

import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.persist.PortalBrandingDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Loads PortalBranding rows and keeps each result in the persistence manager cache under keys
 * built with LOADER_KEY and the method name. Cached entries are reused until refreshCache clears
 * them.
 */
public class PortalBrandingDbLoaderImpl extends NewBaseDbLoader<PortalBranding>
    implements PortalBrandingDbLoader
{
  /**
   * The persister passes this same literal to refreshLoader, and refreshCache filters on it.
   * Changing one without the other leaves stale brandings after writes.
   */
  private static final String LOADER_KEY = "PortalBrandingDbLoader";

  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalBranding loadDefault()
      throws KeyNotFoundException, PersistenceException
  {
    return loadDefault(null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalBranding loadDefault(Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // build the key
    CacheKey ck = new CacheKey(LOADER_KEY, "loadDefault");
    // The parameter is a constant, so there is a single default entry. loadAll writes the same key
    // shape, so the two must stay in step.
    ck.addParameter(PortalBranding.IS_DEFAULT);

    // try and retrieve it from the cache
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
    // Null means "not cached", so a null value is never served from the cache.
    if(value != null) // cache hit
      return (PortalBranding)value;
    
    // not in cache, retrieve from the database
    SimpleSelectQuery query = new SimpleSelectQuery(PortalBrandingDbMap.MAP);
    query.addWhere("DefaultInd", Boolean.TRUE);
    // Ordering by id gives a fixed order if more than one row has DefaultInd set.
    query.addOrderBy("id");
    // If this throws KeyNotFoundException, nothing is cached, so a missing row is looked up again
    // on every call.
    value = super.loadObject(query, con);
    
    // store the returned object in the cache
    try
    {
      cache.addEntry(ck, value);
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    return (PortalBranding)value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalBranding loadByName(String name)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByName(name, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalBranding loadByName(String name, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // build the key
    CacheKey ck = new CacheKey(LOADER_KEY, "loadByName");
    ck.addParameter(name);

    // try and retrieve it from the cache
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
    if(value != null) // cache hit
      return (PortalBranding)value;
    
    // not in cache, retrieve from the database
    SimpleSelectQuery query = new SimpleSelectQuery(PortalBrandingDbMap.MAP);
    query.addWhere("Name", name);
    query.addOrderBy("Name");
    value = super.loadObject(query, con);
    
    // store the returned object in the cache
    try
    {
      cache.addEntry(ck, value);
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    return (PortalBranding)value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalBranding loadByVirtualHost(String vrtHost)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByVirtualHost(vrtHost, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalBranding loadByVirtualHost(String vrtHost, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // uppercase the virtual host
    vrtHost = vrtHost.toUpperCase();

    // build the key
    CacheKey ck = new CacheKey(LOADER_KEY, "loadByVirtualHost");
    // The host was uppercased above, so the cache key and the where clause both use the uppercase
    // form. A null host fails with NullPointerException before any lookup.
    ck.addParameter(vrtHost);

    // try and retrieve it from the cache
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
    if(value != null) // cache hit
      return (PortalBranding)value;
    
    // not in cache, retrieve from the database
    SimpleSelectQuery query = new SimpleSelectQuery(PortalBrandingDbMap.MAP);
    query.addWhere("VirtualHost", vrtHost);
    value = super.loadObject(query, con);
    
    // store the returned object in the cache
    try
    {
      cache.addEntry(ck, value);
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    return (PortalBranding)value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalBranding safeLoadByVirtualHost(String vrtHost)
      throws KeyNotFoundException, PersistenceException
  {
    return safeLoadByVirtualHost(vrtHost, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalBranding safeLoadByVirtualHost(String vrtHost, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // uppercase the virtual host
    vrtHost = vrtHost.toUpperCase();

    // build the key
    CacheKey ck = new CacheKey(LOADER_KEY, "safeLoadByVirtualHost");
    ck.addParameter(vrtHost);

    // try and retrieve it from the cache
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
    if(value != null) // cache hit
      return (PortalBranding)value;
    
    PortalBranding pb;
    
    // fall back to the default branding when the host is unknown
    try
    {
      // The host is already uppercase, so uppercasing it again in loadByVirtualHost leaves it
      // unchanged. Repeat calls are served from that method's own cache entry.
      pb = loadByVirtualHost(vrtHost);
    }
    catch(KeyNotFoundException knfe)
    {
      // If there is no default row either, this KeyNotFoundException reaches the caller.
      pb = loadDefault();
    }
    
    return pb;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalBranding loadById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final PortalBranding loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // build the key
    CacheKey ck = new CacheKey(LOADER_KEY, "loadById");
    // loadAll stores entries under this same key shape, so those entries also satisfy lookups
    // here.
    ck.addParameter(id);

    // try and retrieve it from the cache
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
    if(value != null) // cache hit
      return (PortalBranding)value;
    
    // not in cache, retrieve from the database
    SimpleSelectQuery query = new SimpleSelectQuery(PortalBrandingDbMap.MAP);
    query.addWhere("id", id);
    value = super.loadObject(query, con);
    
    // store the returned object in the cache
    try
    {
      cache.addEntry(ck, value);
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    return (PortalBranding)value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<PortalBranding> loadByColorPaletteId(Id id)
        throws KeyNotFoundException, PersistenceException
  {
    // build the key
    CacheKey ck = new CacheKey(LOADER_KEY, "loadByColorPaletteId");
    ck.addParameter(id);

    // try and retrieve it from the cache
    CacheEh cache = _pm.getCache();
    List<PortalBranding> value = null;
    try
    {
      // The cast is unchecked, so anything stored under this key must be a List of PortalBranding.
      value = (List<PortalBranding>)cache.getValue(ck);
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }
    if(value != null) // cache hit
      return value;
    
    // not in cache, retrieve from the database
    SimpleSelectQuery query = new SimpleSelectQuery(PortalBrandingDbMap.MAP);
    query.addWhere("ColorPaletteId", id);
    // Passes a null connection, so the query does not run on a caller-supplied connection.
    value = super.loadList(query, null);
    
    try
    {
      cache.addEntry(ck, value);
      // The list is returned only after it is cached. A cache failure turns a successful load into
      // PersistenceException.
      return value;
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public List<PortalBranding> loadByThemeId(Id id)
        throws KeyNotFoundException, PersistenceException
  {
    // build the key
    CacheKey ck = new CacheKey(LOADER_KEY, "loadByThemeId");
    ck.addParameter(id);

    // try and retrieve it from the cache
    CacheEh cache = _pm.getCache();
    List<PortalBranding> value = null;
    try
    {
      value = (List<PortalBranding>)cache.getValue(ck);
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }
    if(value != null) // cache hit
      return value;
    
    // not in cache, retrieve from the database
    SimpleSelectQuery query = new SimpleSelectQuery(PortalBrandingDbMap.MAP);
    query.addWhere("ThemeId", id);
    value = super.loadList(query, null);
    
    try
    {
      cache.addEntry(ck, value);
      return value;
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final List<PortalBranding> loadAll()
      throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final List<PortalBranding> loadAll(Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // build the key
    CacheKey ck = new CacheKey(LOADER_KEY, "loadAll");

    // try and retrieve it from the cache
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
    if(value != null) // cache hit
      return (List<PortalBranding>)value;
    
    // not in cache, retrieve from the database
    SimpleSelectQuery query = new SimpleSelectQuery(PortalBrandingDbMap.MAP);
    // The returned list is in VirtualHost order.
    query.addOrderBy("VirtualHost");
    List<PortalBranding> lst = super.loadList(query, con);
    
    // store the returned object in the cache
    try
    {
      cache.addEntry(ck, lst);
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    
    // also cache the broken out objects
    for(int i = 0; i < lst.size(); i++)
    {
      PortalBranding pb = lst.get(i);
      
      CacheKey keyById = new CacheKey(LOADER_KEY, "loadById");
      keyById.addParameter(pb.getId());
      
      try
      {
        cache.addEntry(keyById, pb);
      }
      catch(Exception e)
      {
        // A failure here stops the loop, and entries already added stay cached.
        throw new PersistenceException("Error adding object to cache.", e);
      }
      
      CacheKey keyByVirtualHost = new CacheKey(LOADER_KEY, "loadByVirtualHost");
      // Keyed by the host as stored, while loadByVirtualHost looks up the uppercased host. These
      // entries are hits only for hosts stored in uppercase.
      keyByVirtualHost.addParameter(pb.getVirtualHost());
      try
      {
        cache.addEntry(keyByVirtualHost, pb);
      }
      catch(Exception e)
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }
      
      // If several rows are flagged default, the last one in VirtualHost order takes this entry,
      // whereas loadDefault's own query orders by id.
      if(pb.isDefault())
      {
        CacheKey keyIsDefault = new CacheKey(LOADER_KEY, "loadDefault");
        keyIsDefault.addParameter(PortalBranding.IS_DEFAULT);
        try
        {
          cache.addEntry(keyIsDefault, pb);
        }
        catch(Exception e)
        {
          throw new PersistenceException("Error adding object to cache.", e);
        }
      }
    }
    
    return lst;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void refreshCache()
  {
    // Removes every entry built with LOADER_KEY, across all the load methods at once.
    FilterCacheByLoader filter = new FilterCacheByLoader(LOADER_KEY);
    _pm.getCache().clear(filter);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getCacheFileName() 
  {
    return "virtual_hosts.db";
  }
}
