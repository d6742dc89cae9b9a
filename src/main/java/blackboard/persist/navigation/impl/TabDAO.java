/*
 * Loads and writes Tab records. Writes go through stored procedures (an insert procedure, tab_rm,
 * reposition_tab) or the DAO support's update. Reads build criteria queries on the
 * annotation-derived Tab map, sometimes joined to tab-group, role or domain link tables, or run
 * hand-written SQL. Every successful write calls notifyCache, which refreshes the loader named
 * TYPE, and loadById caches its results under keys of that same TYPE. The persistence manager is
 * held in a static field that the first constructor sets, so at least one TabDAO must be built
 * before notifyCache or loadById can run.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.Tab;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.Reference;
import blackboard.platform.security.DomainTab;
import blackboard.platform.security.DomainTabColl;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class TabDAO extends SimpleDAO<Tab>
{
  /**
   * Table alias "T". Each query built here aliases the tab table with it, and the hand-written SQL
   * uses it to qualify columns.
   */
  private static String TAB = "T";
  private static BbPersistenceManager _pm;

  /**
   * Used both as the loader name refreshed after writes and as the cache key type in loadById.
   */
  public static final String TYPE = "TabDbLoader";

  public TabDAO()
  {
    super(Tab.class, "Tab");
    // Set only once, by whichever instance is built first; later instances reuse the same manager.
    if(_pm == null)
      _pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }

  /**
   * Returns a fresh instance on each call; no state differs between instances except what
   * SimpleDAO holds.
   */
  public static TabDAO get() { return new TabDAO(); }

  public DbObjectMap getMap()
  {
    DbObjectMap map = AnnotationMappingFactory.getMap(Tab.class);
    return map;
  }

  public void persist(Tab t) throws PersistenceRuntimeException
  {
    try
    {
      // A Tab whose id PersistUtil judges unsaved goes through the insert procedure; any other Tab
      // is updated in place.
      if(PersistUtil.willRequireInsert(t.getId()))
      {
        // The insert procedure runs directly rather than through getDAOSupport, but it still uses
        // the DAO support's map.
        InsertProcedureQuery query = new InsertProcedureQuery(getDAOSupport().getMap(), t);
        query.run();
      }
      else
        getDAOSupport().update(t);
      // Reached on either path, so both inserts and updates refresh the Tab loader; checked
      // PersistenceException from any step is rethrown unchecked.
      notifyCache();
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  public void deleteById(final Id id) throws PersistenceRuntimeException
  {
    // Calls tab_rm with a single parameter named p1, bound at index 1 to the tab's id.
    StoredProcedureQuery query = new StoredProcedureQuery("tab_rm", new String[]{"p1"})
    {
      @Override
      protected void marshallParams(CallableStatement stmt) throws SQLException
      {
        Bb5Util.setId(stmt, 1, id);
      }
    };

    // The delete runs first, so the cache is refreshed only if the delete does not throw.
    this.getDAOSupport().execute(query);
    try
    {
      notifyCache();
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
  
  public void deleteByNavigationItemHandle(final String navigationItemHandle) throws PersistenceRuntimeException
  {
    // Calls the same tab_rm procedure as deleteById, but names its one parameter internal_handle
    // and binds a string handle instead of an id.
    StoredProcedureQuery query = new StoredProcedureQuery("tab_rm", new String[]{"internal_handle"})
    {
      @Override
      protected void marshallParams(CallableStatement stmt) throws SQLException
      {
        stmt.setString(1, navigationItemHandle);
      }
    };

    this.getDAOSupport().execute(query);
    try
    {
      notifyCache();
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  private void notifyCache() throws PersistenceException
  {
    _pm.refreshLoader(TYPE);
  }

  public Tab loadById(Id id) throws PersistenceRuntimeException, KeyNotFoundException
  {
    // See if the value is in the cache
    CacheKey ck = new CacheKey(TYPE, "loadById");
    // The key is (TYPE, "loadById", id), so each id gets its own entry.
    ck.addParameter(id);
    CacheEh cache = _pm.getCache();

    Object value = null;
    try
    {
      // A cache failure is surfaced as a runtime error and never falls through to a database read.
      value = cache.getValue(ck);
    }
    catch(Exception e)
    {
      throw new PersistenceRuntimeException("Error retrieving entry from cache.", e);
    }

    // If not, then do it and add to cache
    if(value != null)
      return (Tab) value;
    else
    {
      // If this throws, for example on an unknown id, nothing is added to the cache.
      value = super.loadById(id);
      // Add to cache.
      try { cache.addEntry(ck, value); }
      catch(Exception e) { throw new PersistenceRuntimeException("Error adding entry to cache.", e); }
    }
    return (Tab) value;
  }

  @Override
  public List<Tab> loadAll() throws PersistenceRuntimeException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getMap(), this.TAB);
    OrderBy ob = query.getOrderBy();
    // Sorts by the tab's own position column, ascending.
    ob.add(ob.ascending("position"));
    return this.getDAOSupport().loadList(query);
  }

  public List<Tab> loadAllByScope(final Tab.Scope scope)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getMap(), this.TAB);
    Criteria crit = query.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    // No sort order is set, so the database decides the order of tabs in a scope.
    crit.add(activityBuilder.equal("scope", scope));

    return this.getDAOSupport().loadList(query);
  }
  
  public List<Tab> loadAllByTabGroupId(final Id tab_group_id) throws PersistenceRuntimeException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getMap(), this.TAB);
    query.setSingleObject(true);

    // Inner-joins the tab_tab_group link map under alias TTG; the join criteria below tie each
    // link row to the group and to this tab's id.
    Criteria c = query.addJoin(SimpleJoinQuery.JoinType.Inner, TabTabGroupDAO.get().getMap(), "TTG", false).getCriteria();
    CriterionBuilder m = c.createBuilder("TTG");
    c.add(m.equal("tabGroupId", tab_group_id));
    c.add(m.equal("tabId", new Reference(this.TAB, "id")));

    OrderBy ob = query.getOrderBy();
    // Orders by the link row's position, so tabs come back in their order within the group rather
    // than by their global position.
    ob.add(ob.createBuilder("TTG").ascending("position"));
    
    return this.getDAOSupport().loadList(query);
  }
  
  public List<Tab> loadAllAvailableByTabGroupId(final Id tab_group_id) throws PersistenceRuntimeException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getMap(), this.TAB);
    query.setSingleObject(true);

    Criteria crit = query.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    // Identical to loadAllByTabGroupId except that disabled tabs are filtered out.
    crit.add(activityBuilder.equal("isEnabled", true));
    
    Criteria c = query.addJoin(SimpleJoinQuery.JoinType.Inner, TabTabGroupDAO.get().getMap(), "TTG", false).getCriteria();
    CriterionBuilder m = c.createBuilder("TTG");
    c.add(m.equal("tabGroupId", tab_group_id));
    c.add(m.equal("tabId", new Reference(this.TAB, "id")));

    OrderBy ob = query.getOrderBy();
    ob.add(ob.createBuilder("TTG").ascending("position"));
    
    return this.getDAOSupport().loadList(query);
  }
    
  public List<Tab> loadAllAvailableByTabGroupIdAndRoleId(final Id tab_group_id, final Id roleId) throws PersistenceRuntimeException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getMap(), this.TAB);
    query.setSingleObject(true);

    Criteria crit = query.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("isEnabled", true));
    
    Criteria c = query.addJoin(SimpleJoinQuery.JoinType.Inner, TabTabGroupDAO.get().getMap(), "TTG", false).getCriteria();
    CriterionBuilder m = c.createBuilder("TTG");
    c.add(m.equal("tabGroupId", tab_group_id));
    c.add(m.equal("tabId", new Reference(this.TAB, "id")));

    // The second join (alias TGI) requires the group to have a role row for roleId; if it has
    // none, the result is empty even if the group holds tabs.
    Criteria c1 = query.addJoin(SimpleJoinQuery.JoinType.Inner, TabGroupInstRolesDAO.get().getMap(), "TGI", false).getCriteria();
    CriterionBuilder m1 = c1.createBuilder("TGI");
    c1.add(m1.equal("tabGroupId", tab_group_id));
    c1.add(m1.equal("institutionRoleId", roleId));

    OrderBy ob = query.getOrderBy();
    ob.add(ob.createBuilder("TTG").ascending("position"));
    
    return this.getDAOSupport().loadList(query);
  }
    
  /**
   * Finds the single tab carrying the given navigation item handle; unlike loadById, this bypasses
   * the cache.
   */
  public Tab loadByNavigationItem(final String handle) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getMap(), this.TAB);
    Criteria crit = query.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("navigationItemHandle", handle));

    Tab value = (Tab)this.getDAOSupport().load(query);

    return value;
  }

  public List<Tab> loadByCourseIdAndScope(final Id courseId, final Tab.Scope scope) throws PersistenceRuntimeException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getMap(), this.TAB);

    Criteria crit = query.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();

    crit.add(activityBuilder.equal("courseId", courseId));
    // Both conditions are added to the same criteria, so a tab must match the course and the
    // scope.
    crit.add(activityBuilder.equal("scope", scope));

    return this.getDAOSupport().loadList(query);
  }

  public List<Tab> loadAvailableTabsForUser(final Id userId)
  {
    // Runs hand-written SQL, then QueryLoader turns the result rows into Tab objects using the
    // columns that the query's map selects.
    LoadAvailableTabsForUser query = new LoadAvailableTabsForUser(userId);
    try
    {
      query.run();
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    return new QueryLoader<Tab>().getResults(query);
  }

  public List<Tab> loadAllForUser(final Id userId)
  {
    LoadForUserQuery query = new LoadForUserQuery(userId);
    try
    {
      query.run();
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    return new QueryLoader<Tab>().getResults(query);
  }

  public List<Tab> loadByDomainId(Id domainId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getMap(), this.TAB);
    query.setSingleObject(true);

    // Joins the DomainTab link map under alias dt, keeping tabs linked to the given domain.
    Criteria c = query.addJoin(SimpleJoinQuery.JoinType.Inner, AnnotationMappingFactory.getMap(DomainTab.class), "dt", false).getCriteria();
    CriterionBuilder m = c.createBuilder("dt");
    c.add(m.equal("domainId", domainId));
    c.add(m.equal("tabId", new Reference(this.TAB, "id")));

    return this.getDAOSupport().loadList(query);
  }

  public List<Tab> loadByDomainCollId(Id domainId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getMap(), this.TAB);
    query.setSingleObject(true);

    // Same join shape as loadByDomainId, but against the DomainTabColl link map, whose domain
    // column is matched to the argument.
    Criteria c = query.addJoin(SimpleJoinQuery.JoinType.Inner, AnnotationMappingFactory.getMap(DomainTabColl.class), "dtc", false).getCriteria();
    CriterionBuilder m = c.createBuilder("dtc");
    c.add(m.equal("domainId", domainId));
    c.add(m.equal("tabId", new Reference(this.TAB, "id")));

    return this.getDAOSupport().loadList(query);
  }

  public void repositionTab(Id tabId, int newPos) throws KeyNotFoundException, PersistenceException 
  {
    // Runs outside getDAOSupport; the cache is refreshed only after the procedure returns without
    // throwing.
    RepositionTabQuery query = new RepositionTabQuery(tabId, newPos);
    query.run();
    notifyCache();
  }  

  /**
   * Returns scope 'S' tabs linked to any domain the user belongs to, but only where the user's
   * system role in that domain has the manage-tabs VIEW entitlement, sorted by tab position.
   */
  private class LoadForUserQuery extends SimpleSelectQuery
  {
    Id _userId;
    LoadForUserQuery(Id userId)
    {
      super(getMap(), TabDAO.this.TAB);
      _userId = userId;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sqlMsSql = "select %s from tab  " + TAB + " where "
              + TAB + ".scope = 'S' and " + TAB + ".pk1 in ( "
              + "select dt.tab_pk1 from domain_tab_vw dt, user_domain_vw ud, system_roles_entitlement sre "
              + " where dt.domain_pk1 = ud.domain_pk1 and ud.user_pk1 = ? "
              + " and ud.system_role = sre.system_role and sre.entitlement_uid = ? )"
              + " order by " + TAB + ".position";
      // The single %s is replaced by the map's select column list qualified with TAB, so the
      // selected columns match the map that QueryLoader reads from.
      String sql = String.format(sqlMsSql, getMap().getSelectColumnListSql(TAB));
      PreparedStatement stmt = con.prepareStatement(sql);
      Bb5Util.setId(stmt, 1, _userId);
      // The second placeholder is the entitlement that the user's system role must hold.
      DbUtil.setString(stmt, 2, "system.portaloptions.managetabs.VIEW");
      return stmt;
    }
  }

  /**
   * Returns enabled tabs in any tab group that either grants the user's institution role (active
   * roles only, row_status = 0) or has restrict_to_roles = 'N'. A tab linked to several qualifying
   * groups yields one row per link, and no order is applied.
   */
  private class LoadAvailableTabsForUser extends SimpleSelectQuery
  {
    Id _userId;

    LoadAvailableTabsForUser(Id userId)
    {
      super(getMap(), TabDAO.this.TAB);
      _userId = userId;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sqlMsSql = "select %s from tab t, tab_tab_group tg "
              + "  where t.pk1 = tg.tab_pk1 "
              + "   and t.enabled_ind = 'Y' "
              + "  and tg.tab_group_pk1 in "
              + "  ( "
              + "      select pk1 from tab_group "
              + "      where pk1 in ( "
              + "           select tab_group_pk1 from tab_group_inst_roles "
              + "          where institution_roles_pk1 "
              + "          in ( "
              + "               select pr.pk1 from INSTITUTION_ROLES pr, users u "
              + "              where u.pk1 = ? "
              + "              AND pr.row_status = 0 "
              + "              AND pr.pk1 = u.institution_roles_pk1 "
              + "          ) "
              + "      ) "
              + "      or restrict_to_roles = 'N' "
              + "  ) ";

      String sql = String.format(sqlMsSql, getMap().getSelectColumnListSql(TAB));
      PreparedStatement stmt = con.prepareStatement(sql);
      // The user id is the only parameter; it is used in the innermost subquery to find the user's
      // institution role.
      Bb5Util.setId(stmt, 1, _userId);
      return stmt;
    }
  }

  // Moves a tab to a new position through a stored procedure
  private static class RepositionTabQuery extends StoredProcedureQuery
  {
    private final Id _tabId;
    private final int _newPosition;

    /**
     * The tab id and target position are fixed at construction, so running the query again repeats
     * the same move.
     */
    public RepositionTabQuery(Id tabId, int newPos)
    {
      super("reposition_tab");
      addInputParameter("tab_pk1");
      addInputParameter("new_position");
      _tabId = tabId;
      _newPosition = newPos;
    }

    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // The positions are looked up by the names registered in the constructor, so renaming one
      // without the other breaks the binding.
      Bb5Util.setId(stmt, getColumnPosition("tab_pk1"), _tabId);
      DbUtil.setInteger(stmt, getColumnPosition("new_position"), _newPosition);
    }
  }  
}
