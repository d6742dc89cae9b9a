/*
 * Loads Layout records and, for the heavy variants, the ModuleLayouts placed in each layout
 * column. Light loads run a select on LayoutDbMap.MAP by id, by layout family, by user and tab, or
 * for a tab's default layout. Each heavy method first does the matching light load and then hands
 * the Layout to a fill helper. The helpers get ModuleLayouts from ModuleLayoutDbLoader or from the
 * get_default_module_layouts stored procedure and append each one to the column list chosen by its
 * column number. The private query classes hold the SQL joins, the parameter binding and the row
 * unmarshalling for the procedure result.
 */
package blackboard.portal.persist.impl;

import blackboard.data.role.PortalRole;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.portal.data.Layout;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.ModuleLayoutDbLoader;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Load Layout data objects from the database.
 *
 */
public class LayoutDbLoaderImpl extends NewBaseDbLoader<Layout> implements LayoutDbLoader
{

  @Override
  public Layout loadById(Id id) throws KeyNotFoundException, PersistenceException {
      return this.loadById(id, (Connection)null);
  }

  @Override
  public Layout loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
      SimpleSelectQuery query = new SimpleSelectQuery(LayoutDbMap.MAP);
      // Filters on the mapped "id" property; loadObject returns a single Layout.
      query.addWhere("id", id);
      return super.loadObject(query, con);
  }

  @Override
  public List<Layout> loadByFamilyLayoutId(Id id) throws KeyNotFoundException, PersistenceException {
      return this.loadByFamilyLayoutId(id, (Connection)null);
  }

  @Override
  public List<Layout> loadByFamilyLayoutId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
      SimpleSelectQuery query = new SimpleSelectQuery(LayoutDbMap.MAP);
      // Filters on the LayoutFamilyId property, so every layout of one family comes back as a
      // list.
      query.addWhere("LayoutFamilyId", id);
      List<Layout> lst = super.loadList(query, con);

      return lst;
  }

  @Override
  public Layout heavyLoadById(Id id) throws KeyNotFoundException, PersistenceException {
      return this.heavyLoadById(id, (Connection)null);
  }

  @Override
  public Layout heavyLoadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
      // The light load runs first so the fill step has the layout id; if it throws, the fill step
      // never runs.
      return fillInTheRest(this.loadById(id, con), con);
  }

  @Override
  public Layout loadByUserIdAndTabId(Id userId, Id tabId) throws KeyNotFoundException, PersistenceException {
      return this.loadByUserIdAndTabId(userId, tabId, (Connection)null);
  }

  @Override
  public Layout loadByUserIdAndTabId(Id userId, Id tabId, Connection con) throws KeyNotFoundException, PersistenceException
  {
      LoadByUserIdAndTabId query = new LoadByUserIdAndTabId(userId, tabId);
      return super.loadObject(query, con);
  }

  @Override
  public Layout heavyLoadByUserIdAndTabId(Id userId, Id tabId) throws KeyNotFoundException, PersistenceException {
      return this.heavyLoadByUserIdAndTabId(userId, tabId, (Connection)null);
  }

  @Override
  public Layout heavyLoadByUserIdAndTabId(Id userId, Id tabId, Connection con) throws KeyNotFoundException, PersistenceException
  {
      return fillInTheRest(this.loadByUserIdAndTabId(userId, tabId, con), con);
  }
  
  @Override
  public Layout loadDefaultByTabId(Id tabId) throws KeyNotFoundException, PersistenceException {
      return this.loadDefaultByTabId(tabId, (Connection)null);
  }

  @Override
  public Layout loadDefaultByTabId(Id tabId, Connection con) throws KeyNotFoundException, PersistenceException
  {
      LoadDefaultByTabId query = new LoadDefaultByTabId(tabId);
      return super.loadObject(query, con);
  }

  @Override
  public Layout heavyLoadDefaultByTabId(Id tabId) throws KeyNotFoundException, PersistenceException {
      return this.heavyLoadDefaultByTabId(tabId, (Connection)null);
  }

  @Override
  public Layout heavyLoadDefaultByTabId(Id tabId, Connection con) throws KeyNotFoundException, PersistenceException
  {
      return fillInTheRest(this.loadDefaultByTabId(tabId, con), con);
  }
  
  @Override
  public Layout heavyLoadDefaultByTabIdAndPortalRoles(
      Id tabId, List<PortalRole> roles) throws KeyNotFoundException,
      PersistenceException {
      return this.heavyLoadDefaultByTabIdAndPortalRoles(tabId, roles, (Connection) null);
  }

  @Override
  public Layout heavyLoadDefaultByTabIdAndPortalRoles(
      Id tabId, List<PortalRole> roles, Connection con)
      throws KeyNotFoundException, PersistenceException {
      // The default layout is found by tab, and its module layouts are then chosen by tab and
      // roles rather than by the layout id.
      return fillInTheRestByPortalRoles(this.loadDefaultByTabId(tabId, con),
          tabId, roles, con);
  }

  @Override
  public Layout heavyLoadDefaultByTabIdAndPortalRole(Id tabId, PortalRole role) 
      throws KeyNotFoundException, PersistenceException {
      return this.heavyLoadDefaultByTabIdAndPortalRole(tabId, role,
          (Connection) null);
  }
  
  @Override
  public Layout heavyLoadDefaultByTabIdAndPortalRole(
      Id tabId, PortalRole role, Connection con) throws KeyNotFoundException,
      PersistenceException {
      // The single role is wrapped in a one-element list so the multi-role fill path can be
      // reused.
      List<PortalRole> roles = new ArrayList<PortalRole>();
      roles.add(role);
      return fillInTheRestByPortalRoles(this.loadDefaultByTabId(tabId, con),
          tabId, roles, con);
  }

  @Override
  public Layout heavyLoadDefaultByTabIdAndUserRoles(Id tabId, Id userId) 
      throws KeyNotFoundException, PersistenceException {
      return this.heavyLoadDefaultByTabIdAndUserRoles(tabId, userId,
          (Connection) null);
  }
  
  @Override
  public Layout heavyLoadDefaultByTabIdAndUserRoles(
      Id tabId, Id userId, Connection con) throws KeyNotFoundException,
      PersistenceException {
      // Unlike the other heavy loads, the connection is not passed on; the fill step runs its
      // stored procedure through _pm.runDbQuery.
      return fillInTheRestByUserRoles(this.loadDefaultByTabId(tabId, con),
          userId);
  }
  
  /**
   * Given a layout-filled-in-with-the-tab_id, get and fill in the ModuleLayouts
   *
   * @param layout The layout (heavy loaded), with the proper tabId
   * @param tabId The tab id
   * @param roles The portal roles
   * @param con The connection to use
   * @return The layout, now heavy loaded with the proper ModuleLayouts
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private Layout fillInTheRestByPortalRoles(Layout layout, Id tabId, List<PortalRole> roles,
      Connection con) throws KeyNotFoundException, PersistenceException {
      // Each returned ModuleLayout is appended to the list returned by getColumn for its column
      // number; for example, one with column number 2 goes into getColumn(2). Items keep the order
      // the loader returns them in.
      List<ModuleLayout> mlList = ModuleLayoutDbLoader.Default.getInstance().
          loadDefaultByTabIdAndPortalRoles(tabId, roles, con);
      for (int i = 0; i < mlList.size(); i++) {
          ModuleLayout ml = mlList.get(i);
          List<ModuleLayout> col = layout.getColumn(ml.getColumnNumber());
          col.add(ml);
      }
      return layout;
  }
  
  /**
   * Given a layout-filled-in-with-the-tab_id, get and fill in the ModuleLayouts
   *
   * @param layout
   * @param userId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private Layout fillInTheRestByUserRoles(Layout layout, Id userId) 
      throws KeyNotFoundException, PersistenceException {
      try {
        // The procedure takes the user id and the id of the layout that was just loaded.
        LoadModuleLayoutsByLayoutAndUser query = new LoadModuleLayoutsByLayoutAndUser(userId, layout.getId());
        _pm.runDbQuery(query);
        // Filled by processResults while runDbQuery runs; it stays empty if the procedure returned
        // no rows.
        List<ModuleLayout> mlList = query.getModuleLayouts();
        for ( int i = 0; i < mlList.size(); i++) {
          ModuleLayout ml = mlList.get(i);
          List<ModuleLayout> col = layout.getColumn(ml.getColumnNumber());
          col.add(ml);
        }
        return layout;
      } catch ( Exception s ) {
        throw new PersistenceException("Failed to load ModuleLayouts by layout and user", s );
      }
  }
  
  /**
   * Given a layout-filled-in-with-the-tab_id, get and fill in the ModuleLayouts
   *
   * @param layout The layout (heavy loaded), with the proper tabId
   * @param con The connection to use
   * @return The layout, now heavy loaded with the proper ModuleLayouts
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private Layout fillInTheRest(Layout layout, Connection con) throws KeyNotFoundException, PersistenceException
  {
      // Loads the ModuleLayouts attached to this exact layout id, then distributes them to columns
      // the same way as the role-based fills.
      List<ModuleLayout> mlList = ModuleLayoutDbLoader.Default.getInstance().loadByLayoutId(layout.getId(), con);
      for (int i = 0; i < mlList.size(); i++) {
          ModuleLayout ml = mlList.get(i);
          List<ModuleLayout> col = layout.getColumn(ml.getColumnNumber());
          col.add(ml);
      }
      return layout;
  }

  /**
   * Used for loading a particular layout
   *
   */
  private static class LoadByUserIdAndTabId extends UnmarshallSelectQuery
  {
      /**
       * Both ids default to UNSET_ID; prepareStatement asserts that each has been set before
       * binding it.
       */
      Id _userId = Id.UNSET_ID;
      Id _tabId = Id.UNSET_ID;

      public LoadByUserIdAndTabId(Id userId, Id tabId)
      {
          _userId = userId;
          _tabId = tabId;
      }

      @Override
      protected DbUnmarshaller createUnmarshaller()
      {
          DbBbObjectMapUnmarshaller um =
              new DbBbObjectMapUnmarshaller(LayoutDbMap.MAP, "l");
          return um;
      }

      @Override
      protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
      {
          // The select joins layout to layout_family because the tab id is on the family row and
          // the user id is on the layout row. The columns come from the map with alias "l", the
          // same alias the unmarshaller is built with.
          PreparedStatement stmt = con.prepareStatement(
                  "select " + LayoutDbMap.MAP.getSelectColumnListSql("l") + " from layout l, layout_family lf where l.layout_family_pk1=lf.pk1 and l.users_pk1=? and lf.tab_pk1=?");
          // Both ids must be set; these checks run after the statement is prepared but before any
          // value is bound.
          _userId.assertIsSet();
          _tabId.assertIsSet();
          // Positions 1 and 2 follow the order of the ? marks: user first, then tab.
          Bb5Util.setId(stmt, 1, _userId);
          Bb5Util.setId(stmt, 2, _tabId);
          return stmt;
      }
      
  }

  /**
   * Used for loading the default layout of a tab
   *
   */
  private static class LoadDefaultByTabId extends UnmarshallSelectQuery
  {
      Id _tabId = Id.UNSET_ID;

      public LoadDefaultByTabId(Id tabId)
      {
          _tabId = tabId;
      }

      @Override
      protected DbUnmarshaller createUnmarshaller()
      {
          DbBbObjectMapUnmarshaller um =
              new DbBbObjectMapUnmarshaller(LayoutDbMap.MAP, "l");
          return um;
      }

      @Override
      protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
      {
          // A default layout is one with no owning user and default_ind 'Y', in the family linked
          // to the tab.
          PreparedStatement stmt = con.prepareStatement(
                  "select " + LayoutDbMap.MAP.getSelectColumnListSql("l") + " from layout l, layout_family lf where l.layout_family_pk1=lf.pk1 and l.users_pk1 is null and l.default_ind='Y' and lf.tab_pk1=?");
          _tabId.assertIsSet();
          Bb5Util.setId(stmt, 1, _tabId);
          return stmt;
      }
      
  }

  /**
   * Used for loading the default ModuleLayouts of a given layout pk1 for a user
   * through the get_default_module_layouts stored procedure
   *
   */
  private static class LoadModuleLayoutsByLayoutAndUser extends StoredProcedureQuery
  {
      Id _userId = Id.UNSET_ID;
      Id _layoutId = Id.UNSET_ID;
      /**
       * Collects one ModuleLayout per result row; it starts as an empty list, so getModuleLayouts
       * never returns null.
       */
      List<ModuleLayout> _modLayouts = new ArrayList<ModuleLayout>();

      /**
       * Constructor
       * @param userId
       * @param layoutId
       */
      public LoadModuleLayoutsByLayoutAndUser(Id userId, Id layoutId) {
          // Parameters are registered in call order: user id, layout id, then the record set
          // output. getColumnPosition later looks each one up by name.
          super("get_default_module_layouts");
          _userId = userId;
          _layoutId = layoutId;
          addInputParameter("p_users_pk1");
          addInputParameter("p_layout_pk1");
          addOutputParameter("p_recordset");
      }
      /* (non-Javadoc)
       * @see blackboard.persist.impl.StoredProcedureQuery#marshallParams(java.sql.CallableStatement)
       */
      @Override
      protected void marshallParams(CallableStatement stmt) throws SQLException {
          Bb5Util.setId(stmt, getColumnPosition("p_users_pk1"), _userId);
          Bb5Util.setId(stmt, getColumnPosition("p_layout_pk1"), _layoutId);
          // The output parameter is registered only when the results do not come back as a plain
          // result set.
          if ( !this.getUseResultSet() )
          {
              // -10 is the Oracle cursor type
              stmt.registerOutParameter(getColumnPosition("p_recordset"), -10);
          }
      }
      /* (non-Javadoc)
       * @see blackboard.persist.impl.StoredProcedureQuery#processResults(java.sql.CallableStatement)
       */
      @Override
      public void processResults(CallableStatement stmt) throws SQLException, PersistenceException {
          // Turns the cursor output into a ResultSet and moves to its first row.
          // processResults(ResultSet) is a do-while that reads the current row before advancing,
          // so it is called only when at least one row exists.
          ResultSet rs = DbUtil.cursorToResultSet(stmt, getColumnPosition("p_recordset"));
          if ( rs.next() ) {
              this.processResults(rs);
          }
      }
      /* (non-Javadoc)
       * @see blackboard.persist.impl.StoredProcedureQuery#processResults(java.sql.ResultSet)
       */
      @Override
      public void processResults(ResultSet rst) throws SQLException, PersistenceException {
          do {
              // A fresh unmarshaller for each row, initialised on the current row of rst.
              CustomModuleLayoutUnmarshaller um = new CustomModuleLayoutUnmarshaller();
              um.init(this.getContainer(), rst);
              ModuleLayout obj = (ModuleLayout)um.unmarshall();
              _modLayouts.add(obj);
          } while ( rst.next() );
      }
      
      public List<ModuleLayout> getModuleLayouts() {
          return _modLayouts;
      }
  }

  /**
   * Unmarshaller for module layouts that also sets the required flag from
   * the is_required column
   *
   */
  private static class CustomModuleLayoutUnmarshaller extends DbBbObjectMapUnmarshaller {

      public CustomModuleLayoutUnmarshaller() {
         super(ModuleLayoutDbMap.MAP);
      }
      /* (non-Javadoc)
       * @see blackboard.persist.impl.DbBbObjectMapUnmarshaller#unmarshall()
       */
      @Override
      public Object unmarshall() throws SQLException, PersistenceException {
          // The base map unmarshaller fills the mapped fields; the required flag is then set from
          // the is_required column of the same row.
          ModuleLayout ml = (ModuleLayout)super.unmarshall();
          boolean isRequired = true;
          // Only -1 means not required; any other value, for example 0 or 1, leaves it true. JDBC
          // getInt returns 0 for SQL NULL, so a null column also counts as required.
          if ( _rst.getInt("is_required") == -1 ) {
              isRequired = false;
          }
          ml.setIsRequired(isRequired);
          return ml;
      }
      
  }
}
