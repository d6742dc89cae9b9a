/*
 * Saves and removes plug-in rows. Saving goes through the shared PlugInDbMap.MAP. Both removal
 * methods run the plugins_rm stored procedure through the nested DeletePluginQuery and differ only
 * in the full-delete flag. init passes setup to the base persister and then sets up permissions
 * under the name Plugin.
 */
package blackboard.platform.plugin.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInDbPersister;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class PlugInDbPersisterImpl
    extends NewBaseDbPersister<PlugIn>
    implements
    PlugInDbPersister
{
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
    super.initPermissions("Plugin");
  }

  public void persist(PlugIn target)
      throws ValidationException,
        PersistenceException
  {
    // A null connection is passed on to doPersist, which decides which connection is used.
    persist(target, (Connection) null);
  }

  public void persist(PlugIn target, Connection con)
      throws ValidationException,
        PersistenceException
  {
    super.doPersist(PlugInDbMap.MAP, target, con);
  }

  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException,
        PersistenceException
  {
    // true asks plugins_rm to remove the plug-in together with all of its references.
    DeletePluginQuery query = new DeletePluginQuery(id, true);
    super.runQuery(query, con);
  }

  public void clearForUpdateById(Id id, Connection con)
      throws KeyNotFoundException,
        PersistenceException
  {
    // This runs the same procedure as deleteById but with the flag false, so the plug-in row
    // itself remains.
    DeletePluginQuery query = new DeletePluginQuery(id, false);
    super.runQuery(query, con);
  }

  /**
   * DeletePluginQuery executes the stored procedure {@code plugins_rm}
   * using the provided Id and full delete indicator.
   */
  private static class DeletePluginQuery
      extends StoredProcedureQuery
  {
    /**
     * Logical parameter names are registered in the constructor, and getColumnPosition looks up
     * each name's position when values are bound.
     */
    private final static String PLUGIN_ID_PARAMETER = "p1";

    private final static String FULL_DELETE_PARAMETER = "FULL_DELETE";

    private final Id _pluginId;

    private final boolean _fullDelete;

    /**
     * Creates a new DeletePluginQuery object.
     * 
     * @param pluginId
     *          the Id of the Plugin to delete
     * @param fullDelete
     *          <code>true</code> for deleting the item and all associated database references,
     *          <code>false</code> for deleting all associated references but leaving the item
     */
    public DeletePluginQuery(Id pluginId, boolean fullDelete)
    {
      super("plugins_rm");
      addInputParameter(PLUGIN_ID_PARAMETER);
      addInputParameter(FULL_DELETE_PARAMETER);
      _pluginId = pluginId;
      _fullDelete = fullDelete;
    }

    @Override
    protected void marshallParams(CallableStatement stmt)
        throws SQLException
    {
      // Values are bound by registered name, not by a fixed index, so the id and the flag go to
      // the positions recorded during registration.
      Bb5Util.setId(stmt, getColumnPosition(PLUGIN_ID_PARAMETER), _pluginId);
      DbUtil.setBoolean(stmt, getColumnPosition(FULL_DELETE_PARAMETER), _fullDelete);
    }
  }
}
