/*
 * Adapts outcome definitions to the lineitem interface. Every lookup goes to the outcome
 * definition loader and wraps each column in a Lineitem. The course lookups load the course's
 * columns in DEFAULT order and pass them through toLineitems, which keeps all of them or, for the
 * name lookup, only exact title matches.
 */
package blackboard.persist.gradebook.impl.bb5;

import blackboard.base.BbList;
import blackboard.data.gradebook.Lineitem;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.LineitemDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Loads lineitems as the outcome definitions (grade columns) they wrap: a lineitem id is the
 * outcome definition id, its name the column title.
 */
public class LineitemDbLoaderImpl extends NewBaseDbLoader<Lineitem> implements LineitemDbLoader
{
  @Override
  public Lineitem loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // A null Connection is passed straight through to the outcome definition loader.
    return loadById(id, null);
  }

  @Override
  public Lineitem loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // A missing column surfaces as whatever the outcome definition loader throws for that id,
    // since nothing is caught here.
    return new Lineitem(getOutcomeDefinitionDbLoader().loadById(id, con));
  }

  @Override
  public BbList<Lineitem> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  /** In column position order. */
  @Override
  public BbList<Lineitem> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    return toLineitems(getOutcomeDefinitionDbLoader().loadByCourseId(courseId, OutcomeDefinitionDbLoader.Order.DEFAULT, con),
                       null);
  }

  @Override
  public BbList<Lineitem> loadByCourseIdAndLineitemName(Id courseId, String lineitemName)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseIdAndLineitemName(courseId, lineitemName, null);
  }

  @Override
  public BbList<Lineitem> loadByCourseIdAndLineitemName(Id courseId, String lineitemName, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The name filter runs in memory after every column of the course is loaded, so the cost
    // follows the course's column count, not the number of matches.
    return toLineitems(getOutcomeDefinitionDbLoader().loadByCourseId(courseId, OutcomeDefinitionDbLoader.Order.DEFAULT, con),
                       lineitemName);
  }

  private OutcomeDefinitionDbLoader getOutcomeDefinitionDbLoader() throws PersistenceException
  {
    // Looked up by name on every call.
    return (OutcomeDefinitionDbLoader) _pm.getLoader("OutcomeDefinitionDbLoader");
  }

  /** The lineitems of the columns, only those of that name when a name is given. */
  private BbList<Lineitem> toLineitems(List<OutcomeDefinition> columns, String name)
  {
    BbList<Lineitem> lineitems = new BbList<Lineitem>();
    for (OutcomeDefinition column : columns)
    {
      // This is an exact, case-sensitive String.equals check: with columns "Quiz 1" and "quiz 1"
      // and name "Quiz 1", only the first is kept. A column with a null title never matches a
      // non-null name, and no match gives an empty list, not an exception.
      if (name == null || name.equals(column.getTitle()))
      {
        lineitems.add(new Lineitem(column));
      }
    }
    return lineitems;
  }
}
