/*
 * Loads navigation application records from the "application" table described by
 * NavigationApplicationDbMap. Records can be loaded singly by id or application name, as a
 * Label-ordered list of all rows, or filtered by tool type, by origin (built-in, plug-in or proxy
 * tool), or by presence on the default course menu. The single-record and load-all paths read
 * through the persistence manager's cache, with every key built under the loader name
 * "NavigationApplicationDbLoader", and loadAll also seeds the per-id and per-application keys. The
 * filtered loaders skip the cache and query each time, and refreshCache drops every entry tagged
 * with that loader name.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.impl.PlugInDbMap;
import blackboard.platform.proxytool.dao.ProxyToolDAO;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NavigationApplicationDbLoaderImpl extends NewBaseDbLoader<NavigationApplication>
  implements NavigationApplicationDbLoader
{
  /**
   * Table aliases matching the literals "ap", "plugin" and "proxy_tool" passed to the join queries
   * below.
   */
  private static final String APPLICATION_ALIAS = "ap";
  private static final String PLUGIN_ALIAS = "plugin";
  private static final String PROXYTOOL_ALIAS = "proxy_tool";

  /**
   * Each one-argument-shorter overload in this class passes null as the Connection to its fuller
   * form.
   */
  public NavigationApplication loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public NavigationApplication loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // The key is the loader name, method name and id; loadAll builds identical keys for each row
    // it loads, so a cached entry may come from either path.
    CacheKey ck = new CacheKey("NavigationApplicationDbLoader", "loadById");
    ck.addParameter(id);

    CacheEh cache = this._pm.getCache();

    Object value = null;
    try {
      // A null result is treated as a cache miss; any cache exception is wrapped as a
      // PersistenceException and no database load is attempted.
      value = cache.getValue(ck);
    }
    catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value == null) {
      SimpleSelectQuery query = new SimpleSelectQuery(NavigationApplicationDbMap.MAP);
      query.addWhere("id", id);
      // The single-row select result is stored under ck before being returned, so the next call
      // with the same id skips the database.
      value = super.loadObject(query, con);

      try {
        // A failure to cache fails the whole call even though the row was already read.
        cache.addEntry(ck, value);
      } catch (Exception e) {
        throw new PersistenceException("Error adding object to cache.", e);
      }
    }

    return (NavigationApplication)value;
  }

  public NavigationApplication loadByApplication(String application) throws KeyNotFoundException, PersistenceException
  {
    return loadByApplication(application, null);
  }

  public NavigationApplication loadByApplication(String application, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Keyed by the application string, matching the keys loadAll adds from getApplication().
    CacheKey ck = new CacheKey("NavigationApplicationDbLoader", "loadByApplication");
    ck.addParameter(application);

    CacheEh cache = this._pm.getCache();

    Object value = null;
    try {
      value = cache.getValue(ck);
    }
    catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value == null) {
      SimpleSelectQuery query = new SimpleSelectQuery(NavigationApplicationDbMap.MAP);
      // Matches the Application property, which the map binds to the application column.
      query.addWhere("Application", application);
      value = super.loadObject(query, con);

      try {
        cache.addEntry(ck, value);
      } catch (Exception e) {
        throw new PersistenceException("Error adding object to cache.", e);
      }
    }

    return (NavigationApplication)value;
  }

  public List<NavigationApplication> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  public List<NavigationApplication> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // No parameters are added, so a single cache entry holds the full list.
    CacheKey ck = new CacheKey("NavigationApplicationDbLoader", "loadAll");

    CacheEh cache = this._pm.getCache();

    Object value = null;
    try {
      value = cache.getValue(ck);
    }
    catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value == null) {
      SimpleSelectQuery query = new SimpleSelectQuery(NavigationApplicationDbMap.MAP);
      // Sorted by the Label property, mapped to the label column.
      query.addOrderBy("Label");
      List lst = super.loadList(query, con);
      value = lst;
      try {
        cache.addEntry(ck, lst);
      } catch (Exception e) {
        throw new PersistenceException("Error adding object to cache.", e);
      }

      // Also cache each entry under its id and application keys
      for (int i = 0; i < lst.size(); i++) {
        NavigationApplication na = (NavigationApplication)lst.get(i);

        CacheKey keyById = new CacheKey("NavigationApplicationDbLoader", "loadById");
        keyById.addParameter(na.getId());
        try {
          cache.addEntry(keyById, na);
        } catch (Exception e) {
          throw new PersistenceException("Error adding object to cache.", e);
        }

        CacheKey keyByApplication = new CacheKey("NavigationApplicationDbLoader", "loadByApplication");
        keyByApplication.addParameter(na.getApplication());
        try {
          cache.addEntry(keyByApplication, na);
        } catch (Exception e) {
          throw new PersistenceException("Error adding object to cache.", e);
        }
      }
    }

    // On a cache hit the stored list is returned and the per-row keys are not seeded again.
    return (List)value;
  }

  public List<NavigationApplication> loadForDefaultCourseMenu(Type type)
    throws KeyNotFoundException, PersistenceException
  {
    return loadForDefaultCourseMenu(type, null);
  }

  public List<NavigationApplication> loadForDefaultCourseMenu(Type type, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    List outlist = new ArrayList();

    // The application table under alias "ap" is inner-joined to navigation items with the same
    // Application value, and the join condition keeps only COURSE_ENTRY items, so only
    // applications that have such an item are returned.
    SimpleJoinQuery query = new SimpleJoinQuery(NavigationApplicationDbMap.MAP, "ap");

    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner, NavigationItemDbMap.MAP, "nav_item", "Application", "Application", false);

    join.getCriteria().add(join.getCriteria().equal("ComponentType", NavigationItem.ComponentType.COURSE_ENTRY));

    Criteria c = query.getCriteria();

    // type must not be null, since equals is called on it; COURSE, ORG and SYSTEM each require
    // their tool flag to be true, and any other type adds no tool-flag condition.
    if (type.equals(Type.COURSE))
      c.add(c.equal("IsCrsTool", Boolean.valueOf(true)));
    else if (type.equals(Type.ORG))
      c.add(c.equal("IsOrgTool", Boolean.valueOf(true)));
    else if (type.equals(Type.SYSTEM)) {
      c.add(c.equal("IsSysTool", Boolean.valueOf(true)));
    }

    // The application named "content" is excluded whatever the type.
    c.add(c.notEqual("Application", "content"));

    // QueryLoader returns one List per result row, and element 0 of each is taken as the
    // NavigationApplication.
    List queryResult = new QueryLoader().loadList(this, query, con);
    Iterator rows = queryResult.iterator();

    while (rows.hasNext()) {
      List l = (List)rows.next();
      outlist.add((NavigationApplication)l.get(0));
    }

    return outlist;
  }

  public List<NavigationApplication> loadByFilter(Filter filter)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByFilter(filter, null);
  }

  /**
   * Origin filter: PLUGIN and PROXYTOOL join to the owning table and keep only rows whose owner is
   * not marked inactive, while BB selects rows linked to neither.
   */
  public List<NavigationApplication> loadByFilter(Filter filter, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    List outlist = new ArrayList();

    // A null filter, or one matching none of the branches, yields an empty list without any query.
    if (filter != null) {
      if (filter.equals(Filter.PLUGIN))
      {
        SimpleJoinQuery query = new SimpleJoinQuery(NavigationApplicationDbMap.MAP, "ap");

        // Joins plugins where plugin id equals PlugInId; the inner join drops applications with no
        // plugin, and the Status condition drops those whose plugin is INACTIVE.
        query.addJoin(SimpleJoinQuery.JoinType.Inner, PlugInDbMap.MAP, "plugin", "id", "PlugInId", false);

        Criteria c = query.getCriteria();

        c.add(c.notEqual("Status", PlugIn.Status.INACTIVE));

        List queryResult = new QueryLoader().loadList(this, query, con);
        Iterator rows = queryResult.iterator();

        while (rows.hasNext()) {
          List l = (List)rows.next();
          outlist.add((NavigationApplication)l.get(0));
        }
      } else if (filter.equals(Filter.PROXYTOOL))
      {
        SimpleJoinQuery query = new SimpleJoinQuery(NavigationApplicationDbMap.MAP, "ap");

        // The proxy tool map comes from ProxyToolDAO; rows with active_ind "N" are dropped, and
        // applications without a proxy tool fall out of the inner join.
        query.addJoin(SimpleJoinQuery.JoinType.Inner, ProxyToolDAO.get().getMap(), "proxy_tool", "id", "ProxyToolId", false);

        Criteria c = query.getCriteria();

        c.add(c.notEqual("active_ind", "N"));

        List queryResult = new QueryLoader().loadList(this, query, con);
        Iterator rows = queryResult.iterator();

        while (rows.hasNext()) {
          List l = (List)rows.next();
          outlist.add((NavigationApplication)l.get(0));
        }
      } else if (filter.equals(Filter.BB)) {
        SimpleSelectQuery query = new SimpleSelectQuery(NavigationApplicationDbMap.MAP);

        Criteria c = query.getCriteria();

        // Built-in applications have neither a plugin nor a proxy tool id; this branch returns the
        // base loader's list directly instead of unpacking join rows.
        c.add(c.isNull("PlugInId"));
        c.add(c.isNull("ProxyToolId"));

        outlist = super.loadList(query, con);
      }
    }

    return outlist;
  }

  public List<NavigationApplication> loadByTypeAndFilter(Type type, Filter filter)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByTypeAndFilter(type, filter, null);
  }

  /**
   * Combines a tool-type condition with an optional origin condition on one application-table
   * query with no joins.
   */
  public List<NavigationApplication> loadByTypeAndFilter(Type type, Filter filter, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    List outlist = new ArrayList();

    // A null type yields an empty list without any query.
    if (type != null) {
      SimpleJoinQuery query = new SimpleJoinQuery(NavigationApplicationDbMap.MAP, "ap");
      query.setSingleObject(true);

      Criteria coreCriteria = query.getCriteria();
      // Conditions from this builder are qualified with the "ap" alias; unlike
      // loadForDefaultCourseMenu, GROUP is handled here too.
      CriterionBuilder criterionBuilder = coreCriteria.createBuilder("ap");

      if (type.equals(Type.COURSE)) {
        Criterion criterion = criterionBuilder.equal("IsCrsTool", Boolean.valueOf(true));
        coreCriteria.add(criterion);
      } else if (type.equals(Type.ORG)) {
        Criterion criterion = criterionBuilder.equal("IsOrgTool", Boolean.valueOf(true));
        coreCriteria.add(criterion);
      } else if (type.equals(Type.SYSTEM)) {
        Criterion criterion = criterionBuilder.equal("IsSysTool", Boolean.valueOf(true));
        coreCriteria.add(criterion);
      } else if (type.equals(Type.GROUP)) {
        Criterion criterion = criterionBuilder.equal("IsGrpTool", Boolean.valueOf(true));
        coreCriteria.add(criterion);
      }

      // Makes the query run exactly once: a matched filter branch loads it, otherwise the fallback
      // below runs it with the type condition alone.
      boolean bQuerySent = false;
      if (filter != null) {
        Criteria c = query.getCriteria();
        if (filter.equals(Filter.BB)) {
          c.add(c.isNull("PlugInId"));
          c.add(c.isNull("ProxyToolId"));

          outlist = super.loadList(query, con);
          bQuerySent = true;
        } else if (filter.equals(Filter.PLUGIN)) {
          // Unlike loadByFilter, PLUGIN here only requires a non-null PlugInId and does not check
          // the plugin's status.
          c.add(c.isNotNull("PlugInId"));

          outlist = super.loadList(query, con);
          bQuerySent = true;
        } else if (filter.equals(Filter.PROXYTOOL)) {
          c.add(c.isNotNull("ProxyToolId"));

          outlist = super.loadList(query, con);
          bQuerySent = true;
        }
      }

      if (!bQuerySent) {
        outlist = super.loadList(query, con);
      }
    }

    return outlist;
  }

  public void refreshCache()
  {
    // Clears every cache entry whose loader name is "NavigationApplicationDbLoader", which covers
    // all keys built in this class.
    FilterCacheByLoader filter = new FilterCacheByLoader("NavigationApplicationDbLoader");
    this._pm.getCache().clear(filter);
  }

  public String getCacheFileName()
  {
    return "application.db";
  }
}
