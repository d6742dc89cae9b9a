/*
 * Loads RubricCell objects by cell id, row id, column id, or by the rubric that owns the cell's
 * row. Each two-argument method builds a query over the map from RubricCellMappingFactory, filters
 * on a property name from that map and passes it with the Connection to the inherited loadObject
 * or loadList; each one-argument method forwards with a null Connection. Only the rubric lookup
 * needs joins, because the cell map holds row and column ids but no rubric id.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricCell;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.RubricCellDbLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

public class RubricCellDbLoaderImpl extends NewBaseDbLoader<RubricCell>
  implements RubricCellDbLoader
{
  /**
   * Aliases that name the rubric, row and cell tables in the join built by loadAllByRubricId; the
   * row alias is used again to anchor the second join.
   */
  private static final String RUBRIC_ALIAS = "r";
  private static final String RUBRIC_ROW_ALIAS = "w";
  private static final String RUBRIC_CELL_ALIAS = "e";

  /**
   * {@inheritDoc}
   */
  @Override
  public RubricCell loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public RubricCell loadById(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(
        RubricCellMappingFactory.getMap());
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public List<RubricCell> loadAllByRubricId(Id rubricId)
    throws PersistenceException
  {
    return loadAllByRubricId(rubricId, null);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public List<RubricCell> loadAllByRubricId(Id rubricId, Connection con)
    throws PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(
        RubricCellMappingFactory.getMap(), RUBRIC_CELL_ALIAS);

    // Marks the query as yielding a single object type; the row and rubric maps are joined in only
    // to reach the rubric id, and loadList still returns RubricCell values.
    query.setSingleObject(true);
    
    // Joins each cell to its row by matching the row's id to the cell's rubricRowId; the second
    // join matches the rubric's id to that row's rubricId. The rubricId filter is then reached
    // through these joins, so for a rubric with rows A and B the cells of both rows come back.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, RubricRowMappingFactory
        .getMap(), RUBRIC_ROW_ALIAS, "id", "rubricRowId", false);
    
    query.addJoin(SimpleJoinQuery.JoinType.Inner, RubricMappingFactory.getMap(),
        RUBRIC_ALIAS, "id", RUBRIC_ROW_ALIAS, "rubricId", false);
    
    Criteria c = query.getCriteria();
    c.add(c.createBuilder().equal("rubricId", rubricId));

    return super.loadList(query, con);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<RubricCell> loadAllByRubricRowId(Id rubricRowId, Connection con)
    throws PersistenceException
  {
    SimpleSelectQuery query = 
      new SimpleSelectQuery(RubricCellMappingFactory.getMap());
    
    query.addWhere("rubricRowId", rubricRowId);
    
    return super.loadList(query, con);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public List<RubricCell> loadAllByRubricRowId(Id rubricRowId)
    throws PersistenceException
  {
    return loadAllByRubricRowId(rubricRowId, null);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public List<RubricCell> loadAllByRubricColumnId(Id rubricColumnId, Connection con)
    throws PersistenceException
  {
    SimpleSelectQuery query =
      new SimpleSelectQuery(RubricCellMappingFactory.getMap());
    
    query.addWhere("rubricColumnId", rubricColumnId);
    
    return super.loadList(query, con);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public List<RubricCell> loadAllByRubricColumnId(Id rubricColumnId)
    throws PersistenceException
  {
    return loadAllByRubricColumnId(rubricColumnId, null);
  }
}
