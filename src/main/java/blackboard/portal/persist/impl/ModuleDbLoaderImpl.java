/*
 * Loads portal Module rows through NewBaseDbLoader. Lookups by id, by external reference, and the
 * all, manageable and enabled lists go through the persistence manager's cache; other queries go
 * through SimpleSelectQuery, named external queries or private statement classes that write SQL by
 * hand. A cached lookup builds a CacheKey under the loader name "ModuleDbLoader" and returns a hit
 * as it is; on a miss it runs the query and stores the result, and the three list loaders also
 * store each module under the loadById key. The "heavy" methods pass results through
 * fillInTheRest, which attaches a PortalExtraInfo, while heavyLoadByListIds gets that info from a
 * left join in the same query. refreshCache drops every entry this class creates.
 */
package blackboard.portal.persist.impl;

import blackboard.base.BbList;
import blackboard.data.role.PortalRole;
import blackboard.db.DbUtil;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.portal.data.Module;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.PortalExtraInfoDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The inherited loadObject and loadList run the queries built here and map each row with
 * ModuleDbMap.MAP, and the inherited _pm supplies the shared cache.
 */
public class ModuleDbLoaderImpl
    extends NewBaseDbLoader<Module>
    implements ModuleDbLoader
{

  /**
   * Load a module by id
   * 
   * @param id
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final Module loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Load a module by id
   * 
   * @param id
   * @param con
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final Module loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The key holds the loader name, the method name and the id but not the connection, so a
    // cached module is returned whichever connection is passed.
    CacheKey ck = new CacheKey("ModuleDbLoader", "loadById");
    ck.addParameter(id);
    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      value = cache.getValue(ck);
    }
    catch(Exception e)
    {
      // A failing cache read is raised as a PersistenceException; the method does not fall back to
      // the database.
      throw new PersistenceException("Error retrieving object from the cache", e);
    }
    if(value != null)
    {
      return (Module)value;
    }
    else
    {
      
      SimpleSelectQuery query;
      query = new SimpleSelectQuery(ModuleDbMap.MAP);
      query.addWhere("id", id);
      // On a miss the module is read on the caller's connection and stored under the same key, so
      // the next call with an equal id is answered from the cache. loadAll, loadAllManageable and
      // loadAllEnabled also fill this key for every module they load.
      value = super.loadObject(query, con);

      try
      {
        // If storing fails, the module that was just loaded is discarded and the caller gets the
        // exception instead.
        cache.addEntry(ck, value);
      }
      catch(Exception e)
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }

      return (Module)value;
    }
  }
  
  public Module heavyLoadByIdAndPortalRoles(Id moduleId, List<PortalRole> roles) throws PersistenceException
  {
    return heavyLoadByIdAndPortalRoles(moduleId, roles, null);
  }
  
  public Module heavyLoadByIdAndPortalRoles(Id moduleId, List<PortalRole> roles, Connection con) throws PersistenceException
  {
    // Joins the roles' primary keys with commas. For example, roles with pk1 3 and 7 give "3,7",
    // and an empty role list gives an empty string. Each role id is cast to PkId before getPk1 is
    // read.
    StringBuilder roleIds = new StringBuilder();
    for(int i=0; i<roles.size(); i++)
    {
      if(i > 0)
        roleIds.append(",");
      roleIds.append(((PkId)roles.get(i).getId()).getPk1());
    }
    
    // The statement text comes from the named external query. The module id is set with setValue,
    // and the joined role keys are set with setVariable.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("portal/module/loadModuleByIdAndRoles");
    
    query.addMap(ModuleDbMap.MAP);
    query.setValue("module_pk1", moduleId);
    query.setVariable("role_ids", roleIds);
    
    // The query result is cast to Module and then given its PortalExtraInfo on the same
    // connection.
    return fillInTheRest((Module)new QueryLoader().loadObject(this, query, con), con);
  }

  public Module heavyLoadByIdAndUser(Id moduleId, Id userId) throws PersistenceException
  {
    return heavyLoadByIdAndUser(moduleId, userId, null);
  }
  
  public Module heavyLoadByIdAndUser(Id moduleId, Id userId, Connection con) throws PersistenceException
  {
    // Works like the role variant, but the user id is set as the value users_pk1, and the user
    // filter lives in the external query text.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("portal/module/loadModuleByIdAndUser");
    query.addMap(ModuleDbMap.MAP);
    query.setValue("module_pk1", moduleId);
    query.setValue("users_pk1", userId);
    
    return fillInTheRest((Module)new QueryLoader().loadObject(this, query, con), con);
  }

  /**
   * Load a module by external reference
   * 
   * @param extRef
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final Module loadByExtRef(String extRef) throws KeyNotFoundException, PersistenceException
  {
    return loadByExtRef(extRef, null);
  }

  /**
   * Load a module by external reference
   * 
   * @param extRef
   * @param con
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final Module loadByExtRef(String extRef, Connection con) throws KeyNotFoundException, PersistenceException
  {
    
    // This key is separate from the loadById key: a module found here is not stored under its id,
    // and the list loaders never fill this key.
    CacheKey ck = new CacheKey("ModuleDbLoader", "loadByExtRef");
    ck.addParameter(extRef);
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
      return (Module)value;
    }
    else
    {
      
      SimpleSelectQuery query;

     
      query = new SimpleSelectQuery(ModuleDbMap.MAP);
      // "ExtRef" is the mapped property name used in the where clause.
      query.addWhere("ExtRef", extRef);

      
      value = super.loadObject(query, con);

      try
      {
        cache.addEntry(ck, value);
      }
      catch(Exception e)
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }

      return (Module)value;
    }
  }

  /**
   * Load a module by id with the Portal Extra Info
   * 
   * @param id
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final Module heavyLoadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return heavyLoadById(id, null);
  }

  /**
   * Load a module by id with the Portal Extra Info
   * 
   * @param id
   * @param con
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final Module heavyLoadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // loadById may answer from the cache. fillInTheRest then sets the PortalExtraInfo on whatever
    // object it returns and reads that info on con.
    return fillInTheRest(loadById(id, con), con);
  }

  /**
   * Load the modules of a plugin with the Portal Extra Info
   * 
   * @param pluginId
   * @param con
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final List<Module> loadHeavyByPluginId(Id pluginId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleDbMap.MAP);
    // This query is not cached. Note that the extra-info lookups run on a null connection, because
    // the one-argument fillInTheRest is used rather than con.
    query.addWhere("PlugInId", pluginId);

    List<Module> list = super.loadList(query, con);
    return fillInTheRest(list);
  }

  /**
   * Load all modules
   * 
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final BbList<Module> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  /**
   * Load all modules
   * 
   * @param con
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final BbList<Module> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    
    
    // The key has no parameters, so a single entry holds the whole installed list for every caller
    // and every connection.
    CacheKey ck = new CacheKey("ModuleDbLoader", "loadAll");
    CacheEh cache = _pm.getCache();
    BbList<Module> value = null;
    try
    {
      value = (BbList<Module>)cache.getValue(ck);
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }
    if(value != null)
    {
      return value;
    }
    else
    {
      
      SimpleSelectQuery query;

      query = new SimpleSelectQuery(ModuleDbMap.MAP);
      // Only modules marked InstallAvailable are loaded, sorted by SortPriority and then by Title.
      query.addWhere("InstallAvailable", Boolean.TRUE);
      query.addOrderBy("SortPriority", false);
      query.addOrderBy("Title");

      
      value = super.loadList(query, con);
      
      //Update the Cache
      int i;
      try
      {
        cache.addEntry(ck, value);
        // i is assigned inside the try, so it is set only when the list was stored; a failed store
        // throws before the loop is reached.
        i = 0;
      }
      catch(Exception e)
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }

      // Each module is also stored under the exact key that loadById builds, so a later loadById
      // for any of these ids needs no query. i advances only after a successful store, and a
      // failure ends the method with an exception.
      while(i < value.size())
      {
        Module m = (Module)value.get(i);

      
        CacheKey keyById = new CacheKey("ModuleDbLoader", "loadById");
        keyById.addParameter(m.getId());

        try
        {
        
          cache.addEntry(keyById, m);
          i++;
        }
        catch(Exception e)
        {
          throw new PersistenceException("Error adding object to cache.", e);
        }
      }

      return value;
    }
  }

  /**
   * Load all manageable modules.
   * 
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Module> loadAllManageable() throws KeyNotFoundException, PersistenceException
  {
    return loadAllManageable(null);
  }
  
  /**
   * Load all manageable modules.
   * 
   * @param con
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */

  public List<Module> loadAllManageable(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // This key is separate from the loadAll key, so the manageable list is cached on its own.
    CacheKey ck = new CacheKey("ModuleDbLoader", "loadAllManageable");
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
      return (List<Module>)value;
    }
    else
    {
      // Fill out the query and get ready to run it
      SimpleSelectQuery query = new SimpleSelectQuery(ModuleDbMap.MAP);
      
      query.addWhere("InstallAvailable", Boolean.TRUE);
      // The ManageableInd filter narrows the installed set that loadAll returns.
      query.addWhere("ManageableInd", Boolean.TRUE);

      query.addOrderBy("SortPriority", false);
      query.addOrderBy("Title");

      // Grab the results
      List<Module> lst = super.loadList(query, con);
      
      int i;
      try
      {
        // The cache is filled the same way as in loadAll: the list under its own key, then each
        // module under its loadById key.
        cache.addEntry(ck, lst);
        i = 0;
      }
      catch(Exception e)
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }

      while(i < lst.size())
      {
        Module m = (Module)lst.get(i);
      
        CacheKey keyById = new CacheKey("ModuleDbLoader", "loadById");
        keyById.addParameter(m.getId());

        try
        {
          cache.addEntry(keyById, m);
          i++;
        }
        catch(Exception e)
        {
          throw new PersistenceException("Error adding object to cache.", e);
        }
      }
      
      return lst;
    }
  }

  /**
   * Load all modules that can be viewed by the specified user.
   * 
   * @param userId The id of the user being checked.
   * @return
   * @throws KeyNotFoundException if no rows are found in the db.
   * @throws PersistenceException if there is an error with the database.
   */
  public final List<Module> loadAllForUser(Id userId) throws KeyNotFoundException, PersistenceException
  {
    LoadForUserQuery query = new LoadForUserQuery(userId);
    return super.loadList(query, (Connection)null);
  }

  /**
   * Load all the modules that can be viewed by the specified user, with heavy attributes
   * 
   * @param userId The id of the user being checked.
   * @return
   * @throws KeyNotFoundException if no rows are found in the db.
   * @throws PersistenceException if there is an error with the database.
   */
  public final List<Module> heavyLoadAllForUser(Id userId) throws KeyNotFoundException, PersistenceException
  {
    return fillInTheRest(loadAllForUser(userId), (Connection)null);
  }
  
  /**
   * Loads all the modules that are flagged to be enabled
   *
   * @return <code>List</code> A list of the enabled <code>Module</code> objects.
   * @throws KeyNotFoundException if no rows are found in the db.
   * @throws PersistenceException if there is an error with the database.
   */

  public final List<Module> loadAllEnabled() throws KeyNotFoundException, PersistenceException
  {
    return loadAllEnabled(null);
  }
  
  

  /**
   * Loads all the modules that are flagged to be enabled
   *
   * @param con An existing database connection to query against.
   * @return <code>List</code> A list of the enabled <code>Module</code> objects.
   * @throws KeyNotFoundException if no rows are found in the db.
   * @throws PersistenceException if there is an error with the database.
   */


  public final List<Module> loadAllEnabled(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The enabled list has its own cache key, separate from the other list keys.
    CacheKey ck = new CacheKey("ModuleDbLoader", "loadAllEnabled");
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
      return (List<Module>)value;
    }
    else
    {
      
      
      SimpleSelectQuery query;

      query = new SimpleSelectQuery(ModuleDbMap.MAP);
      query.addWhere("InstallAvailable", Boolean.TRUE);
      // The EnabledInd filter is combined with InstallAvailable.
      query.addWhere("EnabledInd", Boolean.TRUE);
      query.addOrderBy("SortPriority", false);
      query.addOrderBy("Title");

    
      
      List<Module> lst = super.loadList(query, con);
     //Update the Cache
     int i;
     try
     {
       // Storing the list before the per-module entries means a failure on any module still leaves
       // the whole list cached.
       cache.addEntry(ck, lst);
       i = 0;
     }
     catch(Exception e)
     {
       throw new PersistenceException("Error adding object to cache.", e);
     }

     while(i < lst.size())
     {
       Module m = (Module)lst.get(i);

     
       CacheKey keyById = new CacheKey("ModuleDbLoader", "loadById");
       keyById.addParameter(m.getId());

       try
       {
       
         cache.addEntry(keyById, m);
         i++;
       }
       catch(Exception e)
       {
         throw new PersistenceException("Error adding object to cache.", e);
       }
     }

     return lst;
    }
  }

  public List<Module> loadAllAddableForUser(final Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadAllAddableForUser(userId, null);
  }

  public List<Module> loadAllAddableForUser(final Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The anonymous query class captures the final userId and binds it when the statement is
    // prepared.
    UnmarshallSelectQuery query = new UnmarshallSelectQuery()
    {
      protected DbUnmarshaller createUnmarshaller()
      {
        DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ModuleDbMap.MAP, "m");
        return um;
      }

      protected Statement prepareStatement(Connection conn) throws SQLException
      {
        StringBuilder strSql = new StringBuilder("SELECT ");
        strSql.append(ModuleDbMap.MAP.getSelectColumnListSql("m"));
        strSql.append(" FROM module m WHERE m.pk1 IN ");
        strSql.append(" ( SELECT mm.pk1 FROM module mm INNER JOIN module_module_group mmg ON ( mmg.module_pk1 = mm.pk1 ) ");
        strSql.append("   INNER JOIN module_group mg ON ( mmg.module_group_pk1 = mg.pk1 ) ");
        // A module qualifies through module_module_group if its group has type 'E', or if the
        // group's institution role is the user's role in users or any role listed in user_roles.
        // The UNION merges both role sources.
        strSql.append("   WHERE ( mg.module_group_type = 'E' OR mg.institution_roles_pk1 IN ( SELECT u.institution_roles_pk1 FROM users u WHERE u.pk1 = ? UNION SELECT ur.institution_roles_pk1 FROM user_roles ur WHERE ur.users_pk1 = ? ) ) ");
        strSql.append("    AND mm.install_available = 'Y' ");
        strSql.append("    AND mm.enabled_ind = 'Y' ");
        // The outer select takes modules whose pk1 is in the subquery, so a module reached through
        // several qualifying groups is returned once.
        strSql.append("    AND mm.manageable_ind = 'Y' ) ");
        PreparedStatement ps = conn.prepareStatement(strSql.toString());
        // The same user id fills both placeholders, one in each branch of the role UNION.
        Bb5Util.setId(ps, 1, userId);
        Bb5Util.setId(ps, 2, userId);
        return ps;
      }

    };
    return super.loadList(query, con);
  }
  
  public final List<Module> loadAllUserAddableByLayoutId(Id layoutId) throws KeyNotFoundException, PersistenceException
  {
    return loadAllUserAddableByLayoutId(layoutId, null);
  }
  
  public final List<Module> loadAllUserAddableByLayoutId(Id layoutId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // This query is not cached; the SQL is built by LoadAllUserAddableByLayoutIdQuery.
    LoadAllUserAddableByLayoutIdQuery query = new LoadAllUserAddableByLayoutIdQuery(layoutId);
    return super.loadList(query, con);
  }

  /**
   * Load all modules with heavy attributes
   * 
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final List<Module> heavyLoadAll() throws KeyNotFoundException, PersistenceException
  {
    return heavyLoadAll((Connection)null);
  }
  
  public final Map<String,Module> heavyLoadByListIds(List<Id> moduleIdList) throws KeyNotFoundException, PersistenceException
  {
    return heavyLoadByListIds(moduleIdList, (Connection)null);
  }
  
  public final Map<String,Module> heavyLoadByListIds(List<Id> moduleIdList, Connection con) throws KeyNotFoundException, PersistenceException
  {
    
    Map<String,Module> moduleMap = new HashMap<String,Module>();
    
    // A null or empty list returns an empty mutable map without running any query. This also keeps
    // LoadAllFromListIds from writing an IN clause with no values.
    if(moduleIdList == null || moduleIdList.isEmpty()) {
      return moduleMap;
    }
    
    LoadAllFromListIds moduleQuery = new LoadAllFromListIds(moduleIdList);
    
    // One statement fetches the modules and their extra info together, so there is no per-module
    // lookup as in fillInTheRest.
    List<Module> moduleList = super.loadList(moduleQuery, con);
    
    for( int y = 0; y < moduleList.size(); y++){
      Module module = (Module)moduleList.get(y);
      
      PortalExtraInfo pei = module.getPortalExtraInfo();
      
      // A module with no joined extra info gets the same default that fillInTheRest builds: the
      // module id with an unset portal viewer id.
      if(pei == null)
      {
        pei = new PortalExtraInfo();
        pei.setModuleId(module.getId());
        pei.setPortalViewerId(Id.UNSET_ID);
        module.setPortalExtraInfo(pei);
      }
           
      // The map is keyed by the id's external string. When several rows share an id, the first one
      // is kept, and requested ids with no row are simply absent.
      if(!moduleMap.containsKey(module.getId().toExternalString())){
        moduleMap.put(module.getId().toExternalString(), module);
      }
      
    }
    
    return moduleMap;
  }

  /**
   * Load all modules with heavy attributes
   * 
   * @param con
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final List<Module> heavyLoadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The result is a new ArrayList built by fillInTheRest, not the cached BbList, although it
    // holds the same module objects that loadAll returned.
    return fillInTheRest(loadAll(con), con);
  }

  /**
   * Load all unselected modules by layout id
   * 
   * @param layoutId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final List<Module> loadUnselectedByLayoutId(Id layoutId) throws KeyNotFoundException, PersistenceException
  {
    return loadUnselectedByLayoutId(layoutId, null);
  }

  /**
   * Load all unselected modules by layout id
   * 
   * @param layoutId
   * @param con
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final List<Module> loadUnselectedByLayoutId(Id layoutId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    LoadUnselectedByLayoutIdQuery query = new LoadUnselectedByLayoutIdQuery(layoutId);
    // This query is not cached; the statement is built by LoadUnselectedByLayoutIdQuery.
    return super.loadList(query, con);
  }

  /**
   * Load all unselected modules by layout id
   * 
   * @param layoutId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final List<Module> loadDefaultUnselectedByLayoutId(Id layoutId) throws KeyNotFoundException,
      PersistenceException
  {
    return loadDefaultUnselectedByLayoutId(layoutId, null);
  }

  /**
   * Load all unselected modules by layout id
   * 
   * @param layoutId
   * @param con
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final List<Module> loadDefaultUnselectedByLayoutId(Id layoutId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    LoadDefaultUnselectedByLayoutIdQuery query = new LoadDefaultUnselectedByLayoutIdQuery(layoutId);
    // This query is not cached; unlike the plain unselected query it ignores the layout's module
    // groups.
    return super.loadList(query, con);
  }
  
  public List<Module> heavyLoadByModuleType(String mt) throws KeyNotFoundException, PersistenceException
  {
    return heavyLoadByModuleType(mt, null);
  }
  
  public List<Module> heavyLoadByModuleType(String mt, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleDbMap.MAP);
    // This query is not cached, and since the one-argument fillInTheRest is used, the extra-info
    // lookups run on a null connection rather than on con.
    query.addWhere("ModuleTypeExtRef", mt);
    
    return fillInTheRest(super.loadList(query, con));
  }
  
  public void refreshCache()
  {
    // Clears every entry whose loader name is "ModuleDbLoader", which is the name all CacheKeys in
    // this class use. All five cached lookups will therefore query again.
    FilterCacheByLoader filter = new FilterCacheByLoader("ModuleDbLoader");
    _pm.getCache().clear(filter);
  }

  public String getCacheFileName()
  {
    return "module.db";
  }
  /**
   * Reads the extra info by the composite of module id and a null viewer. When the key is not
   * found, a default linked to the module with an unset viewer is used instead; other persistence
   * errors propagate. The module passed in is changed in place and then returned.
   */
  private Module fillInTheRest(Module module, Connection con) throws KeyNotFoundException, PersistenceException
  {
    PortalExtraInfo pei = null;
    //load the ids for the given associations
    try
    {
      pei = PortalExtraInfoDbLoader.Default.getInstance().loadByCompositeId(module.getId(), null, con);
    }
    catch(KeyNotFoundException e)
    {
      pei = new PortalExtraInfo();
      pei.setModuleId(module.getId());
      pei.setPortalViewerId(Id.UNSET_ID);
    }
    module.setPortalExtraInfo(pei);

    return module;
  }

  private List<Module> fillInTheRest(List<Module> list) throws KeyNotFoundException, PersistenceException
  {
    return fillInTheRest(list, (Connection)null);
  }
  
  private List<Module> fillInTheRest(List<Module> list, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Returns a new list in the input order, with each module filled through the single-module
    // overload on the given connection.
    List<Module> newList = new ArrayList<Module>();

    Iterator<Module> i = list.iterator();
    while(i.hasNext())
    {
      newList.add(fillInTheRest(i.next(), con));
    }
    
    return newList;
  }

  /**
   * Composite Id StatementGenerator for preparing query select all unselected
   * modules by layout id
   */
  private static class LoadUnselectedByLayoutIdQuery
      extends UnmarshallSelectQuery
  {

    /**
     * The Id.UNSET_ID default is always replaced by the constructor argument.
     */
    Id _layoutId = Id.UNSET_ID;

    public LoadUnselectedByLayoutIdQuery(Id layoutId)
    {
      _layoutId = layoutId;
    }
    /**
     * @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ModuleDbMap.MAP, "m");
      return um;
    }
    
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {

      // Selects modules reached through the layout's module groups that are enabled, installed and
      // user addable, minus those already in module_layout for the layout. Rows come from a join,
      // so a module linked through several of the layout's groups appears once per group.
      String strSql = new StringBuilder().append(" SELECT ").append(ModuleDbMap.MAP.getSelectColumnListSql("m")).append(
          " ").append(" FROM module_module_group mmg, ").append("    layout_module_group lmg, module m ").append(
          " WHERE m.pk1 = mmg.module_pk1 AND ").append("    mmg.module_group_pk1 = lmg.module_group_pk1 AND ").append(
          "    lmg.layout_pk1 = ? AND m.enabled_ind='Y' AND m.install_available='Y' AND m.user_addable_ind='Y' AND ").append(
          "    module_pk1 NOT IN ").append("        (SELECT module_pk1 ").append(
          "      FROM module_layout where layout_pk1=?) ").append(" ORDER BY m.sort_priority DESC, m.title ASC ")
          .toString();

      // The layout id is checked before any statement is prepared on the connection.
      _layoutId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(strSql);

      // The same layout id fills the group join placeholder and the exclusion subquery
      // placeholder.
      Bb5Util.setId(stmt, 1, _layoutId);
      Bb5Util.setId(stmt, 2, _layoutId);

      return stmt;
    }

  }
  
  private static class LoadAllUserAddableByLayoutIdQuery
      extends UnmarshallSelectQuery
  {
    Id _layoutId = Id.UNSET_ID;

    /**
     * @param layoutId
     */
    public LoadAllUserAddableByLayoutIdQuery(Id layoutId)
    {
      _layoutId = layoutId;
    }

    /**
     * @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ModuleDbMap.MAP, "m");
      return um;
    }
    
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      // Selects modules in any of the layout's module groups that are installed, enabled and
      // manageable. The IN subquery returns each module once, however many groups link it.
      String strSql = new StringBuilder()
        .append(" SELECT  ")
        .append(ModuleDbMap.MAP.getSelectColumnListSql("m"))
        .append(" from module m where m.PK1 in (")
        .append(" SELECT  md.PK1 ")
        .append(" FROM module_module_group mmg, ")
        .append("    layout_module_group lmg, module md ")
        .append(" WHERE md.pk1 = mmg.module_pk1 AND ")
        .append("    mmg.module_group_pk1 = lmg.module_group_pk1 AND ")
        .append("    lmg.layout_pk1 = ?  AND md.install_available='Y' AND md.enabled_ind='Y' AND md.manageable_ind='Y'  )")
        .append(" ORDER BY sort_priority DESC, title ASC ")
        .toString();

      _layoutId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(strSql);
      // There is a single placeholder, which is the layout id in the group subquery.
      Bb5Util.setId(stmt, 1, _layoutId);
      return stmt;
    }
  }
  /**
   * Composite Id StatementGenerator for preparing query select all from list of ids
   */
  private static class LoadAllFromListIds
      extends UnmarshallSelectQuery
  {

    /**
     * Holds the caller's list as given; its ids are read only when the statement is prepared.
     */
    List<Id> _moduleIdList;
    
    LoadAllFromListIds(List<Id> moduleIdList){
      _moduleIdList = moduleIdList;
    }
    
    protected DbUnmarshaller createUnmarshaller()
    {
      // Module columns are read under alias m, and the nested PortalExtraInfo columns under alias
      // pei.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ModuleDbMap.MAP, "m");
      
      //Map the joined portal extra info onto each module
      um.addNestedMapping("PortalExtraInfo", PortalExtraInfoDbMap.MAP, "pei");
      
      return um;
    }
    
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      
      sql.append("SELECT ");
      sql.append(ModuleDbMap.MAP.getSelectColumnListSql("m") + ",");
      sql.append(PortalExtraInfoDbMap.MAP.getSelectColumnListSql("pei"));
      sql.append(" from "+ModuleDbMap.MAP.getTableName("m"));
      // The left join keeps modules that have no matching extra-info row.
      sql.append(" left join ");
      sql.append(PortalExtraInfoDbMap.MAP.getTableName("pei"));
      sql.append(" on " );
      sql.append(" m.pk1 = pei.module_pk1 ");
      
      sql.append(" where  m.pk1 in ");
      
      // Split the ids into IN lists of at most 500 entries each
      int x = 0;
      // x counts the entries already written in the current group, and the 500th entry closes the
      // group with ") or m.pk1 in". For example, 1200 ids give groups of 500, 500 and 200, while a
      // single id gives "(pk1)". The last id always closes its group, even when it opens a new
      // one.
      for(int y=0; y<_moduleIdList.size(); y ++)
      {
        Id id = (Id)_moduleIdList.get(y);
        
        if(x == 0)
        {
          sql.append("(");
        }
        
        // Keys are written into the SQL text as integers, so every id must be a PkId and the
        // statement has no bind parameters.
        int pk1 = ((PkId)id).getPk1();

        if(y == _moduleIdList.size()-1)
        {
          sql.append(pk1+")");
        }
        else if(x < 499)
        {
          sql.append(pk1+",");
          x += 1;
        }
        else if(x == 499)
        {
          sql.append(pk1+") or m.pk1 in");
          x = 0;
        }
     }
      
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      
      return stmt;
    }

  }

  /**
   * Composite Id StatementGenerator for preparing query select all unselected
   * modules by layout id
   */
  private static class LoadDefaultUnselectedByLayoutIdQuery
      extends UnmarshallSelectQuery
  {

    Id _layoutId = Id.UNSET_ID;

    public LoadDefaultUnselectedByLayoutIdQuery(Id layoutId)
    {
      _layoutId = layoutId;
    }

    /**
     * @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ModuleDbMap.MAP, "m");
      return um;
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {

      // Takes every enabled, installed module not yet in module_layout for the layout. There is no
      // module-group or user-addable condition.
      String strSql = new StringBuilder().append(" SELECT ").append(ModuleDbMap.MAP.getSelectColumnListSql("m"))
          .append(" ").append(" FROM module m ").append(" WHERE m.enabled_ind='Y'  AND m.install_available='Y' AND ")
          .append("    m.pk1 NOT IN ").append("        (SELECT module_pk1 ").append(
              "      FROM module_layout where layout_pk1=?) ").append(" ORDER BY m.sort_priority DESC, m.title ASC ")
          .toString();

      _layoutId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(strSql);

      // There is a single placeholder, which is the layout id in the exclusion subquery.
      Bb5Util.setId(stmt, 1, _layoutId);

      return stmt;
    }

  }
  
  /**
   * A composite ID statement generator for retrieving the modules by
   * user Id.
   */
  private static class LoadForUserQuery extends UnmarshallSelectQuery
  {
    Id _userId;

    LoadForUserQuery(Id userId)
    {
      super ();
      _userId = userId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(ModuleDbMap.MAP, "m");
    }

    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      // Selects installed, manageable modules that belong to a domain the user is in, where the
      // user's system role in that domain holds the entitlement bound as the second parameter.
      final String sqlMsSql =
        "select %s from module m "
                + "where m.install_available = 'Y' and m.manageable_ind = 'Y' " 
              + " and m.pk1 in ( " 
              + "select dm.module_pk1 from domain_module_vw dm, user_domain_vw udv, system_roles_entitlement sre " 
              + " where udv.user_pk1 = ? " 
              + "and udv.domain_pk1 = dm.domain_pk1 " 
              + " and udv.system_role = sre.system_role " 
              + "and sre.entitlement_uid = ? )";
      
      // The %s is replaced by the module column list under alias m.
      final String sql = String.format(sqlMsSql, ModuleDbMap.MAP.getSelectColumnListSql("m")); 
      PreparedStatement stmt = con.prepareStatement(sql);
      Bb5Util.setId(stmt,1,_userId);
      // The second placeholder gets the fixed entitlement uid, so only domains where the user has
      // that entitlement contribute modules.
      DbUtil.setString(stmt,2,"system.portaloptions.managemodules.MODIFY");
      return stmt;
    }
  }
  
  

}
