/*
 * Reads and writes TabGroup rows through a map built from the annotations on TabGroup. Reads go
 * through the DAO support with select or join queries aliased "TG". Writes are split by persist: a
 * new entity goes through the tab_group_cr stored procedure, which hands back the generated pk1
 * and sets it on the same object, while an existing one is updated through the DAO support.
 * Deletion and repositioning each call their own stored procedure.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.TabGroup;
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
import blackboard.platform.query.Reference;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * DAO for a {@link TabGroup}.
 * 
 */
public class TabGroupDAO extends SimpleDAO<TabGroup>
  {
  /**
   * Alias of the tab group table in every query here; the join in loadByTabTabGroupId also refers
   * back to it through a Reference.
   */
  private static String TAB_GROUP = "TG";

  public static final String TYPE = "TabGroup";

  /**
   * Each call builds a new DAO; the DAO keeps no state of its own beyond what its constructor
   * passes up.
   */
  public static TabGroupDAO get()
    {
    return new TabGroupDAO();
    }

  public TabGroupDAO()
    {
    super(TabGroup.class, TYPE);
    }

  public DbObjectMap getMap()
    {
    DbObjectMap map = AnnotationMappingFactory.getMap(TabGroup.class);
    return map;
    }

  /**
   * Loads the tab group referenced by the given tab-to-tab-group link
   * 
   * @param tabTabGroupId
   * @return the tab group
   * @throws PersistenceRuntimeException
   */
  public TabGroup loadByTabTabGroupId(Id tabTabGroupId) throws PersistenceRuntimeException, KeyNotFoundException
    {
    // Joins the link table (alias "TTG") to the tab groups, keeps only the link row with the given
    // id, and matches that row's tabGroupId to TG.id, so the result is the group that link points
    // at.
    SimpleJoinQuery query = new SimpleJoinQuery(getMap(), TAB_GROUP);
    //Mark the join query as returning a single object
    query.setSingleObject(true);
    Criteria c = query.addJoin(SimpleJoinQuery.JoinType.Inner, TabTabGroupDAO.get().getMap(), "TTG", false)
        .getCriteria();
    CriterionBuilder m = c.createBuilder("TTG");
    c.add(m.equal("id", tabTabGroupId));
    c.add(m.equal("tabGroupId", new Reference(TAB_GROUP, "id")));
    TabGroup tabGrp = getDAOSupport().load(query);
    return tabGrp;
    }

  /**
   * Only groups whose enabled flag is true, sorted by position.
   */
  public List<TabGroup> loadEnabledTabGroups()
    {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), TAB_GROUP);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("enabled", true));
    q.addOrderBy("position");
    List<TabGroup> tabGrps = getDAOSupport().loadList(q);
    return tabGrps;
    }

  /**
   * Every group, enabled or not, sorted by position.
   */
  public List<TabGroup> loadOrderedTabGroupsList()
    {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), TAB_GROUP);
    q.addOrderBy("position");
    List<TabGroup> tabGrps = getDAOSupport().loadList(q);
    return tabGrps;
    }

  @Override
  public void persist(TabGroup entity) throws PersistenceRuntimeException
    {
    // The entity's id decides the path: an id that still needs an insert goes to the stored
    // procedure, any other goes to update.
    if (PersistUtil.willRequireInsert(entity.getId()))
      {
      TabGroupInsertQuery query = new TabGroupInsertQuery(entity);
      try
        {
        query.run();
        }
      catch (PersistenceException e)
        {
        // persist may throw only runtime exceptions, so the checked PersistenceException from the
        // procedure is wrapped.
        throw new PersistenceRuntimeException(e);
        }
      }
    else
      {
      getDAOSupport().update(entity);
      }
    }

  @Override
  public void deleteById(final Id id) throws PersistenceRuntimeException
    {
    // The procedure takes the single parameter p1, bound at index 1 to the group's id.
    final StoredProcedureQuery query = new StoredProcedureQuery("tab_group_rm", new String[]{"p1"})
      {
        @Override
        protected void marshallParams(CallableStatement stmt) throws SQLException
          {
          Bb5Util.setId(stmt, 1, id);
          }
      };
    getDAOSupport().execute(query);
    }
  
  /**
   * Runs the procedure directly rather than through the DAO support, so its checked exceptions
   * reach the caller.
   */
  public void repositionTabGroup(Id tabGrpId, int newPos) throws KeyNotFoundException, PersistenceException
    {
    RepositionTabGroupQuery query = new RepositionTabGroupQuery(tabGrpId, newPos);
    query.run();
    }

  private static class RepositionTabGroupQuery extends StoredProcedureQuery
    {
    private final Id _tabGroupId;
    private final int _newPosition;

    public RepositionTabGroupQuery(Id tabGrpId, int newPos)
      {
      super("reposition_tab_group");
      
      // input parameters
      addInputParameter("tab_group_pk1");
      // Registers the parameters by name; marshallParams looks each index up by that same name
      // instead of using fixed numbers.
      addInputParameter("new_position");
      
      _tabGroupId = tabGrpId;
      _newPosition = newPos;
      }
    
    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
      {
      Bb5Util.setId(stmt, getColumnPosition("tab_group_pk1"), _tabGroupId);
      DbUtil.setInteger(stmt, getColumnPosition("new_position"), _newPosition);
      }
    }

  private static class TabGroupInsertQuery extends StoredProcedureQuery
    {
    private final TabGroup t;

    public TabGroupInsertQuery(TabGroup tabGroup)
      {
      // marshallParams binds indices 1 to 7 in the order of this array, so the array and the
      // setters must be changed together; pk1 is then registered as the output.
      super("tab_group_cr", new String[]{"ext_ref", "enabled_ind", "position", "label", "allow_add_personal_tab_ind",
          "allow_add_system_tab_ind", "restrict_to_roles"});

      // output parameter
      addOutputParameter("pk1");
      t = tabGroup;
      }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
      {
      stmt.setString(1, t.getExtRef());
      // Boolean fields are stored as the strings "Y" or "N".
      stmt.setString(2, t.isEnabled() ? "Y" : "N");
      stmt.setInt(3, t.getPosition());
      stmt.setString(4, t.getLabel());
      stmt.setString(5, t.isAllowAddPersonalTab() ? "Y" : "N");
      stmt.setString(6, t.isAllowAddSystemTab() ? "Y" : "N");
      // isRestrictToRoles returns a Boolean, so booleanValue() throws NullPointerException when it
      // is null; the field must be set before an insert.
      stmt.setString(7, t.isRestrictToRoles().booleanValue() ? "Y" : "N");

      // The out parameter is registered only when the result is not read from a result set; the
      // two processResults methods below cover the two cases.
      if (!getUseResultSet())
        stmt.registerOutParameter(getColumnPosition("pk1"), Types.INTEGER);
      }

    @Override
    public void processResults(ResultSet rst) throws SQLException, PersistenceException
      {
      // Result-set path: a returned pk1 of 42 becomes Id.generateId(TabGroup.DATA_TYPE, 42) and is
      // set on the entity passed to persist.
      Id tabGrpId = Id.generateId(TabGroup.DATA_TYPE, rst.getInt("pk1"));
      t.setId(tabGrpId);
      }

    @Override
    public void processResults(CallableStatement stmt) throws PersistenceException, SQLException
      {
      // Out-parameter path: reads pk1 at its registered position and sets the id the same way.
      Id tabGrpId = Id.generateId(TabGroup.DATA_TYPE, stmt.getInt(getColumnPosition("pk1")));
      t.setId(tabGrpId);
      }
    }
  }
