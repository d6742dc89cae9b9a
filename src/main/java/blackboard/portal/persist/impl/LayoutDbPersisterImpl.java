/*
 * Saves Layout rows through LayoutDbMap and manages users' own copies of a tab's layout.
 * createUserTabLayout loads the default layout for the tab and the user's roles, saves a
 * non-default copy for the user, then saves one ModuleLayout copy per module place, each pointing
 * at the new layout. deletePersonalizedByLayoutFamilyId removes such copies for a whole family
 * with two SQL deletes. Both deletes run through the private DeletePersonalizedQuery, which binds
 * the family id to the single placeholder.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.Layout;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutDbPersister;
import blackboard.portal.persist.ModuleLayoutDbPersister;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Saves tab layouts. A user's own layout of a tab starts as a copy of the tab's default layout.
 */
public class LayoutDbPersisterImpl extends NewBaseDbPersister<Layout> implements LayoutDbPersister
{
  public LayoutDbPersisterImpl()
  {
    super(false);
  }

  public void persist(Layout target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(Layout target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(LayoutDbMap.MAP, target, con);
  }

  /**
   * Copies the default layout of the tab, with the module places the user's roles see there (the
   * layout the user was shown), into a layout of the user.
   */
  public void createUserTabLayout(Id userId, Id tabId) throws ValidationException, PersistenceException
  {
    // Every value copied below comes from this loaded layout, so its columns must already hold the
    // module places; if the loader throws, the method stops before anything is written.
    Layout defaultLayout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabIdAndUserRoles(tabId, userId);
    Layout userLayout = new Layout();
    userLayout.setLayoutFamilyId(defaultLayout.getLayoutFamilyId());
    userLayout.setUserId(userId);
    // Marks the row as the user's own, which is what the 'N' filter in
    // deletePersonalizedByLayoutFamilyId later matches.
    userLayout.setDefaultInd(false);
    userLayout.setUIStyle(defaultLayout.getUIStyle());
    userLayout.setContentColumn1(defaultLayout.getContentColumn1());
    userLayout.setContentColumn2(defaultLayout.getContentColumn2());
    userLayout.setContentColumn3(defaultLayout.getContentColumn3());
    userLayout.setLayoutType(defaultLayout.getLayoutType());
    userLayout.setMenuColumnWidth(defaultLayout.getMenuColumnWidth());
    userLayout.setMenuColumnWidthType(defaultLayout.getMenuColumnWidthType());
    // Saved before the module places because each copy below reads userLayout.getId() as its
    // layout id.
    persist(userLayout);

    ModuleLayoutDbPersister mlPersister = ModuleLayoutDbPersister.Default.getInstance();
    // Walks every column, then every place inside it; column number and position are copied as
    // stored rather than taken from the loop order.
    for (List<ModuleLayout> column : defaultLayout.getColumns())
    {
      for (ModuleLayout ml : column)
      {
        ModuleLayout copy = new ModuleLayout();
        copy.setLayoutId(userLayout.getId());
        copy.setModuleId(ml.getModuleId());
        copy.setColumnNumber(ml.getColumnNumber());
        copy.setPosition(ml.getPosition());
        copy.setManuallyAddedInd(ml.getManuallyAddedInd());
        copy.setMinimizedInd(ml.getMinimizedInd());
        mlPersister.persist(copy);
      }
    }
  }

  /**
   * Drops the users' own layouts of a layout family (and their module places), so that everyone
   * sees the default layout again.
   */
  public void deletePersonalizedByLayoutFamilyId(Id layoutFamilyId) throws PersistenceException
  {
    // Module places are deleted first because their subquery finds the personal layouts through
    // the layout table; deleting the layouts first would leave their module_layout rows unmatched.
    super.runQuery(new DeletePersonalizedQuery(
        "delete from module_layout where layout_pk1 in (select pk1 from layout where layout_family_pk1 = ? and default_ind = 'N')",
        layoutFamilyId), null);
    // Then removes the personal layouts themselves, leaving rows whose default_ind is not 'N'.
    super.runQuery(new DeletePersonalizedQuery(
        "delete from layout where layout_family_pk1 = ? and default_ind = 'N'", layoutFamilyId), null);
  }

  /**
   * Runs one fixed SQL string with the family id as its only parameter; both statements above
   * contain exactly one placeholder.
   */
  private static class DeletePersonalizedQuery extends ModificationQuery
  {
    private final String _sql;
    private final Id _layoutFamilyId;

    DeletePersonalizedQuery(String sql, Id layoutFamilyId)
    {
      _sql = sql;
      _layoutFamilyId = layoutFamilyId;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(_sql);
      // Binds the family id to placeholder 1, the only one in either statement.
      Bb5Util.setId(stmt, 1, _layoutFamilyId);
      return stmt;
    }
  }
}
