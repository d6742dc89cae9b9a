/*
 * Reads course rubric association rows from the gradebook_rubric table through
 * CourseRubricAssociationMappingFactory. Each method builds a select query on the mapped
 * properties "id", "rubricId" or "gradebookId" and passes it to the base loader, using loadList
 * for lookups that may match many rows and loadObject for lookups expected to match one. Only
 * loadById has an overload that takes a connection; the other methods pass null.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.CourseRubricAssociationDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * DB loader object for CourseRubricAssociation objects.
 */
public class CourseRubricAssociationDbLoaderImpl extends NewBaseDbLoader<CourseRubricAssociation> implements
        CourseRubricAssociationDbLoader
{
  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.rubric.CourseRubricAssociationDbLoader#loadAllAssociationsByGradebookId(blackboard.persist.Id)
   */
  public List<CourseRubricAssociation> loadAllAssociationsByGradebookId(Id gradeBookId)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseRubricAssociationMappingFactory.getMap());
    // One gradebook id can have several associations, so the result is a list.
    query.addWhere("gradebookId", gradeBookId);

    return super.loadList(query, null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.rubric.CourseRubricAssociationDbLoader#loadAllAssociationsByRubicId(blackboard.persist.Id)
   */
  public List<CourseRubricAssociation> loadAllAssociationsByRubicId(Id rubricId) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseRubricAssociationMappingFactory.getMap());
    // Returns every association of the rubric across gradebooks.
    query.addWhere("rubricId", rubricId);

    return super.loadList(query, null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.rubric.CourseRubricAssociationDbLoader#loadById(blackboard.persist.Id)
   */
  public CourseRubricAssociation loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }
  
  /**
   * Loads the association with the given id using the given connection.
   */
  public CourseRubricAssociation loadById(Id id, Connection connection) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseRubricAssociationMappingFactory.getMap());
    query.addWhere("id", id);
    // "id" maps to the pk1 column, so this matches a single row.
    return super.loadObject(query, connection);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.rubric.CourseRubricAssociationDbLoader#loadByRubricAndGradebookId(blackboard.persist.Id, blackboard.persist.Id)
   */
  public CourseRubricAssociation loadByRubricAndGradebookId(Id rubricId, Id gradeBookId)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseRubricAssociationMappingFactory.getMap());
    query.addWhere("rubricId", rubricId);
    // Both ids are added as conditions on the same query to select the single association of this
    // rubric with this gradebook.
    query.addWhere("gradebookId", gradeBookId);

    return super.loadObject(query, null);
  }
}
