/*
 * Writes PaletteItem rows: it saves them through the shared map, deletes them through a delete
 * procedure built from the same map, and moves them with the reposition_palette_item procedure.
 * Each write has a form without a Connection that passes null to the form taking one. Each write
 * ends by refreshing the "PaletteItemDbLoader" loader through the inherited persistence manager,
 * so the refresh runs only after the write returns without throwing.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.PaletteItem;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.navigation.PaletteItemDbPersister;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Database persister for PaletteItem data object.
 * @see blackboard.data.navigation.PaletteItem
 */

public class PaletteItemDbPersisterImpl extends NewBaseDbPersister<PaletteItem> implements PaletteItemDbPersister
{
  public void persist(PaletteItem pi) throws ValidationException, PersistenceException 
  {
    persist(pi, null);
  }

  public void persist(PaletteItem pi, Connection con) throws ValidationException, PersistenceException 
  {
    // The base class decides between insert and update, using the field mappings in
    // PaletteItemDbMap.
    super.doPersist(PaletteItemDbMap.MAP, pi, con);
    // If the write throws, this refresh is skipped.
    notifyCache();
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException 
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException 
  {
    // The "id" parameter name must match the id property name registered in PaletteItemDbMap.
    DeleteProcedureQuery query = new DeleteProcedureQuery(PaletteItemDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
    notifyCache();
  }  

  public void repositionPaletteItem(Id piId, int newPos) throws KeyNotFoundException, PersistenceException 
  {
    repositionPaletteItem(piId, newPos, null);
  }

  public void repositionPaletteItem(Id piId, int newPos, Connection con) throws KeyNotFoundException, PersistenceException 
  {
    RepositionPaletteItemQuery query = new RepositionPaletteItemQuery(piId, newPos);
    // Runs on the given connection, or on whatever the base class picks when the connection is
    // null.
    super.runQuery(query, con);
    notifyCache();
  }

  private void notifyCache() throws PersistenceException
  {
    // The loader name is a literal here, so it must stay in step with the name the palette item
    // loader is registered under.
    _pm.refreshLoader("PaletteItemDbLoader");
  }

  // Moves a palette item to a new position through a stored procedure
  private static class RepositionPaletteItemQuery extends StoredProcedureQuery
  {
    /**
     * Fixed when the query is built, so one query object always moves the same item to the same
     * position.
     */
    private final Id _piId;
    private final int _newPosition;

    public RepositionPaletteItemQuery(Id piId, int newPos)
    {
      super("reposition_palette_item");
      // The parameters are registered by name, and marshallParams looks up their positions by
      // those names, so the two must use the same strings.
      addInputParameter("palette_item_pk1");
      addInputParameter("new_position");
      _piId = piId;
      _newPosition = newPos;
    }

    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // Binding by looked-up position rather than a fixed index keeps this correct if the order of
      // registration changes.
      Bb5Util.setId(stmt, getColumnPosition("palette_item_pk1"), _piId);
      DbUtil.setInteger(stmt, getColumnPosition("new_position"), _newPosition);
    }
  }
}
