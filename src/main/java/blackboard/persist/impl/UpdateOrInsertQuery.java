package blackboard.persist.impl;

import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class implements a logical "update or insert" query.
 */
public class UpdateOrInsertQuery extends UpdateQuery
  {
  //
  //Public methods
  //

  public UpdateOrInsertQuery(DbObjectMap map, Object obj)
    {
    super(map, obj);
    }


  /**
   * Runs the update; if it modified no rows, the object is inserted instead.
   */
  @Override
  protected void doExecute(Connection con) throws KeyNotFoundException, SQLException, PersistenceException
    {
    super.doExecute(con);

    // Zero rows updated is taken to mean that no row with this primary key exists yet.
    if(getRowsModified() == 0)
      {
      doInsert(con);
      }
    }


  //
  //protected
  //

  protected void doInsert(Connection con) throws PersistenceException, SQLException
    {
    InsertQuery insert = new InsertQuery(getDbObjectMap(), getObject());
    insert.init(getBbDatabase(), getContainer());

    try
      {
      insert.executeQuery(con);
      // Replaces the update's count of 0 with the insert's count, so callers see the rows affected
      // by whichever step did the work.
      _nRowsModified = insert.getRowsModified();
      }
    catch(ConnectionNotAvailableException err)
      {
      // executeQuery is given an open connection here, so a connection-availability failure is
      // treated as impossible.
      throw new IllegalStateException("The connection is passed in.");
      }
    }
  }
