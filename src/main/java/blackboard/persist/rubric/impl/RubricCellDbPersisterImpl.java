/*
 * Writes and deletes RubricCell records using the map from RubricCellMappingFactory. persist hands
 * a cell to the inherited doPersist; the delete methods each build a DeleteByIdQuery on one mapped
 * property, removing a single cell by id or every cell of a given row or column, and run it
 * through runQuery. As in the loader, each one-argument method forwards with a null Connection so
 * both forms share one code path.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricCell;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricCellDbPersister;

import java.sql.Connection;

public class RubricCellDbPersisterImpl extends NewBaseDbPersister<RubricCell>
  implements RubricCellDbPersister
{

  public RubricCellDbPersisterImpl()
  {
    super(false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    DeleteByIdQuery query = new DeleteByIdQuery(RubricCellMappingFactory.getMap(), "id", id);
    super.runQuery(query, con);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteAllByRowId(Id rowId)
    throws KeyNotFoundException, PersistenceException
  {
    deleteAllByRowId(rowId, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteAllByRowId(Id rowId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // DeleteByIdQuery is used here on a non-key property: naming rubricRowId deletes every cell
    // whose row matches, so a row with four cells loses all four in one query.
    DeleteByIdQuery query = new
      DeleteByIdQuery(RubricCellMappingFactory.getMap(), "rubricRowId", rowId);
    
    super.runQuery(query, con);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteAllByColumnId(Id columnId)
    throws KeyNotFoundException, PersistenceException
  {
    deleteAllByColumnId(columnId, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteAllByColumnId(Id columnId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // Same pattern on rubricColumnId, which must stay in step with the property name registered in
    // RubricCellMappingFactory.
    DeleteByIdQuery query = new
      DeleteByIdQuery(RubricCellMappingFactory.getMap(), "rubricColumnId", columnId);
    
    super.runQuery(query, con);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void persist(RubricCell rubricCell)
      throws ValidationException, PersistenceException
  {
    persist(rubricCell, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void persist(RubricCell rubricCell, Connection con)
    throws ValidationException, PersistenceException
  {
    super.doPersist(RubricCellMappingFactory.getMap(), rubricCell, con);
  }
}
