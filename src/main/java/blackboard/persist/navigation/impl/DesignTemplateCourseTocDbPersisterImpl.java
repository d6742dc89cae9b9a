/*
 * Writes, deletes and reorders DesignTemplateCourseToc rows. persist and deleteById build on
 * DesignTemplateCourseTocDbMap, and each form without a Connection passes null to the form that
 * takes one. reposition does not go through the map. It runs a stored procedure through the nested
 * query class, which carries the item id and the target position.
 */
package blackboard.persist.navigation.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.navigation.DesignTemplateCourseTocDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class DesignTemplateCourseTocDbPersisterImpl extends NewBaseDbPersister<DesignTemplateCourseToc> implements DesignTemplateCourseTocDbPersister
{
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    _createPermission = new PersistPermission("DesignTemplateCourseToc", "create");
    _modifyPermission = new PersistPermission("DesignTemplateCourseToc", "modify");
    _deletePermission = new PersistPermission("DesignTemplateCourseToc", "delete");

    // Runs only after the three permission fields are assigned.
    super.init(pm, appVersion);
  }

  @Override
  public void persist(DesignTemplateCourseToc target)
  throws ValidationException, PersistenceException
  {
    persist(target, (Connection)null);
  }

  @Override
  public void persist(DesignTemplateCourseToc DesignTemplateCourseToc, Connection con)
  throws ValidationException, PersistenceException
  {
    super.doPersist(DesignTemplateCourseTocDbMap.MAP, DesignTemplateCourseToc, con);
  }

  @Override
  public void deleteById(Id id)
  throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, (Connection)null);
  }

  @Override
  public void deleteById(Id id, Connection con)
  throws KeyNotFoundException, PersistenceException
  {
    // The delete permission is checked before the delete query is built.
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(DesignTemplateCourseTocDbMap.MAP);
    // "id" is the name of the primary-key mapping in DesignTemplateCourseTocDbMap.
    query.addParameter("id", id);

    super.runQuery(query, con);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void reposition(Id itemId, int newPosition)
  throws KeyNotFoundException, PersistenceException
  {
    reposition(itemId, newPosition, (Connection)null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void reposition(Id itemId, int newPosition, Connection con)
  throws KeyNotFoundException, PersistenceException
  {
    // The item id and the new position are held by the query object and are bound to the procedure
    // call in its marshallParams.
    RepositionDesignTemplateItemQuery query = new RepositionDesignTemplateItemQuery(itemId, newPosition);
    super.runQuery(query, con);
  }

  /**
   * A stored-procedure query holding one item id and one new position, both final and fixed when
   * it is built.
   */
  private static class RepositionDesignTemplateItemQuery extends StoredProcedureQuery
  {
    private static final String ITEM_ID_PARAMETER = "design_template_item_pk1";
    private static final String NEW_POSITION_PARAMETER = "new_position";

    private final Id _itemId;
    private final int _newPosition;

    /**
     * Constructs this RepositionDesignTemplateItemQuery.
     */
    public RepositionDesignTemplateItemQuery(Id itemId, int newPosition)
    {
      super("reposition_design_template_itm");
      // Parameters are registered by name, and marshallParams looks each one up with
      // getColumnPosition. Each value therefore follows its name rather than a hard-coded index.
      addInputParameter(ITEM_ID_PARAMETER);
      addInputParameter(NEW_POSITION_PARAMETER);

      _itemId = itemId;
      _newPosition = newPosition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // For example, reposition(itemId, 3) binds itemId at the position registered for
      // design_template_item_pk1 and 3 at the position registered for new_position.
      Bb5Util.setId(stmt, getColumnPosition(ITEM_ID_PARAMETER), _itemId);
      DbUtil.setInteger(stmt, getColumnPosition(NEW_POSITION_PARAMETER), _newPosition);
    }
  }
}
