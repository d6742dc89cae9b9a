/*
 * Saves and deletes RubricColumn records through the map from RubricColumnMappingFactory. persist
 * passes the column to the inherited doPersist; deleteById removes one column and
 * deleteAllByRubricId removes every column of a rubric, each by building a DeleteByIdQuery on one
 * mapped property and running it with runQuery. Each one-argument method forwards with a null
 * Connection so both forms share one path.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricColumn;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricColumnDbPersister;

import java.sql.Connection;

public class RubricColumnDbPersisterImpl extends
    NewBaseDbPersister<RubricColumn> implements
    RubricColumnDbPersister
{

  public RubricColumnDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException,
      PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    DeleteByIdQuery query =
        new DeleteByIdQuery(RubricColumnMappingFactory.getMap(), "id", id);
    super.runQuery(query, con);
  }

  @Override
  public void deleteAllByRubricId(Id rubricId)
      throws KeyNotFoundException, PersistenceException
  {
    deleteAllByRubricId(rubricId, null);
  }

  @Override
  public void deleteAllByRubricId(Id rubricId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Filters on rubricId rather than id, so a rubric with five columns loses all five in one
    // query; cells that point to those columns are not touched by this method.
    DeleteByIdQuery query =
         new DeleteByIdQuery(RubricColumnMappingFactory.getMap(),
          "rubricId", rubricId);
    super.runQuery(query, con);
  }

  @Override
  public void persist(RubricColumn rubricColumn)
    throws ValidationException, PersistenceException
  {
    persist(rubricColumn, null);
  }

  @Override
  public void persist(RubricColumn rubricColumn, Connection con)
    throws ValidationException, PersistenceException
  {
    super.doPersist(RubricColumnMappingFactory.getMap(), rubricColumn, con);
  }
}
