/*
 * Reads and writes TabTabGroup rows, which place a tab in a tab group at a position. Selects are
 * built on the mapping taken from the annotations on TabTabGroup under the alias "TTG", and one
 * lookup joins to the tab group mapping to search by the group's extRef. Inserts, deletes and
 * repositioning call stored procedures. Updates go through the DAO support layer. An insert writes
 * the new primary key back onto the object that was passed in.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabTabGroup;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.Reference;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class TabTabGroupDAO extends SimpleDAO<TabTabGroup>
{
  /**
   * The alias names the TabTabGroup table in every select and is also the alias named by the join
   * Reference in loadByTabGrpReferenceName.
   */
  private static String TAB_TAB_GROUP = "TTG";

  public final static String TYPE = "TabTabGroupDbLoader";

  /**
   * Returns a new instance on each call, so no state is shared between callers.
   */
  public static TabTabGroupDAO get()
  {
    return new TabTabGroupDAO();
  }

  public TabTabGroupDAO()
  {
    super(TabTabGroup.class, "TabTabGroup");
  }

  public DbObjectMap getMap()
  {
    // The mapping is looked up from the annotations on TabTabGroup on each call and is used for
    // every select and for the default DAO operations.
    DbObjectMap map = AnnotationMappingFactory.getMap(TabTabGroup.class);
    return map;
  }

  public List<TabTabGroup> loadByTabId(Id tabId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), TAB_TAB_GROUP);

    // adding filter for id
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("tabId", tabId));
    // No ordering is added here, unlike loadByTabGroupId, so a tab that sits in two groups yields
    // two rows in no set order.
    List<TabTabGroup> tabTabGroupLst = getDAOSupport().loadList(q);
    return tabTabGroupLst;
  }

  public List<TabTabGroup> loadByTabGroupId(Id tabGroupId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), TAB_TAB_GROUP);

    // adding filter for id
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("tabGroupId", tabGroupId));

    OrderBy ob = q.getOrderBy();
    // Sorting by position returns the group's tabs in display order.
    ob.add(ob.ascending("position"));

    List<TabTabGroup> tabTabGroupLst = getDAOSupport().loadList(q);

    return tabTabGroupLst;
  }

  /**
   * The group id comes first and the tab id second, the reverse of the method name, so callers
   * must pass the arguments in that order.
   */
  public TabTabGroup loadByTabIdAndTabGroupId(Id tabGroupId, Id tabId) throws KeyNotFoundException,
      PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), TAB_TAB_GROUP);

    // adding filter for id
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("tabGroupId", tabGroupId));
    crit.add(activityBuilder.equal("tabId", tabId));

    TabTabGroup tabTabGroup = (TabTabGroup) getDAOSupport().load(q);
    return tabTabGroup;
  }

  public TabTabGroup loadByTabGrpReferenceName(String refName) throws KeyNotFoundException,
      PersistenceRuntimeException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getMap(), TAB_TAB_GROUP);
    query.setSingleObject(true);
    Criteria c;
    // An inner join to the tab group mapping under alias "TG", and the criteria that follow are
    // built against that alias.
    c = query.addJoin(SimpleJoinQuery.JoinType.Inner, TabGroupDAO.get().getMap(), "TG", false).getCriteria();
    CriterionBuilder m = c.createBuilder("TG");
    c.add(m.equal("extRef", refName));
    // The join condition ties TG.id to TTG.tabGroupId, so the result is the membership row whose
    // group has the given extRef.
    c.add(m.equal("id", new Reference(TAB_TAB_GROUP, "tabGroupId")));

    TabTabGroup tabTabGroup = (TabTabGroup) getDAOSupport().load(query);
    return tabTabGroup;
  }

  public void persist(TabTabGroup t) throws PersistenceRuntimeException
  {
    // An id that needs an insert goes to the create procedure; any other id is updated through the
    // DAO support layer.
    if (PersistUtil.willRequireInsert(t.getId()))
    {
      TabTabGroupInsertQuery query = new TabTabGroupInsertQuery(t);
      try
      {
        query.run();
      }
      catch (Exception e)
      {
        // Checked failures from the procedure are wrapped so that persist throws only the runtime
        // exception it declares.
        throw new PersistenceRuntimeException(e);
      }
    }
    else
    {
      getDAOSupport().update(t);
    }
  }

  @Override
  public void deleteById(final Id id) throws PersistenceRuntimeException
  {
    // The procedure has one parameter, "p1", and the id is bound at index 1; id is final so the
    // anonymous class can capture it.
    StoredProcedureQuery query = new StoredProcedureQuery("tab_tab_group_rm", new String[] { "p1" })
    {
      protected void marshallParams(CallableStatement stmt) throws SQLException
      {
        Bb5Util.setId(stmt, 1, id);
      }
    };
    getDAOSupport().execute(query);
  }

  public void moveTabToOtherTabGroup(Id oldTtgId, TabTabGroup newTtg) throws PersistenceRuntimeException
  {
    // The old row is deleted first, and whether persist then inserts or updates depends on whether
    // newTtg's id needs an insert.
    deleteById(oldTtgId);
    persist(newTtg);
  }

  public void repositionTabTabGroup(Id ttgId, int newPos) throws KeyNotFoundException, PersistenceException
  {
    RepositionTabTabGroupQuery query = new RepositionTabTabGroupQuery(ttgId, newPos);
    // The query is run directly rather than through the DAO support layer, which is why this
    // method declares the checked PersistenceException.
    query.run();
  }

  private static class RepositionTabTabGroupQuery extends StoredProcedureQuery
  {
    private final Id _ttgId;
    private final int _newPosition;

    public RepositionTabTabGroupQuery(Id ttgId, int newPos)
    {
      // The parameters are registered by name, and marshallParams finds their positions by those
      // same names.
      super("reposition_tab_tab_group");
      addInputParameter("tab_tab_group_pk1");
      addInputParameter("new_position");
      _ttgId = ttgId;
      _newPosition = newPos;
    }

    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition("tab_tab_group_pk1"), _ttgId);
      DbUtil.setInteger(stmt, getColumnPosition("new_position"), _newPosition);
    }
  }

  private static class TabTabGroupInsertQuery extends StoredProcedureQuery
  {
    private final TabTabGroup t;

    public TabTabGroupInsertQuery(TabTabGroup ttGroup)
    {
      // The inputs are listed in the order tab, position, group, matching indexes 1 to 3 in
      // marshallParams, and pk1 is added as an output after them.
      super("tab_tab_group_cr", new String[] { "tab_pk1", "position", "tab_group_pk1" });
      addOutputParameter("pk1");
      this.t = ttGroup;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, 1, t.getTabId());
      stmt.setInt(2, t.getPosition());
      Bb5Util.setId(stmt, 3, t.getTabGroupId());
      // The out parameter is registered only when the procedure does not return a result set, and
      // the two processResults overloads read pk1 from the result set or from the statement to
      // match.
      if (!getUseResultSet())
      {
        stmt.registerOutParameter(getColumnPosition("pk1"), Types.INTEGER);
      }
    }

    public void processResults(ResultSet rst) throws SQLException, PersistenceException
    {
      // The integer key becomes an Id of TabTabGroup's data type and is set on the object given to
      // persist, so the caller holds the new id afterwards.
      Id tabGrpId = Id.generateId(TabTabGroup.DATA_TYPE, rst.getInt("pk1"));
      this.t.setId(tabGrpId);
    }

    public void processResults(CallableStatement stmt) throws SQLException, PersistenceException
    {
      int pkVal = stmt.getInt(getColumnPosition("pk1"));
      Id tabGrpId = Id.generateId(TabTabGroup.DATA_TYPE, pkVal);
      this.t.setId(tabGrpId);
    }
  }
}
