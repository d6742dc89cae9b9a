/*
 * Loads RubricColumn objects, one by id or all columns of a rubric. Each two-argument method
 * builds a SimpleSelectQuery over the column map, filters on one mapped property and calls
 * loadObject or loadList with the Connection; each one-argument method forwards with a null
 * Connection.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricColumn;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.RubricColumnDbLoader;

import java.sql.Connection;
import java.util.List;

public class RubricColumnDbLoaderImpl extends
    NewBaseDbLoader<RubricColumn> implements
    RubricColumnDbLoader
{

  @Override
  public RubricColumn loadById(Id columnId) throws PersistenceException
  {
    return loadById(columnId, null);
  }

  @Override
  public RubricColumn loadById(Id columnId, Connection con) 
    throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricColumnMappingFactory.getMap());
    query.addWhere("id", columnId);
    return super.loadObject(query, con);
  }
  
  @Override
  public List<RubricColumn> loadAllByRubricId(Id rubricId) 
    throws PersistenceException
  {
    return loadAllByRubricId(rubricId, null);
  }
  
  @Override
  public List<RubricColumn> loadAllByRubricId(Id rubricId, Connection con)
    throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricColumnMappingFactory.getMap());
    query.addWhere("rubricId", rubricId);
    // Sorts on the mapped position property, with true passed as the direction flag, so callers
    // get columns in position order.
    query.addOrderBy("position", true);

    return super.loadList(query, con);
  }
}
