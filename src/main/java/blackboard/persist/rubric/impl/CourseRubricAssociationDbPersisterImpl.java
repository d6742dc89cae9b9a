/*
 * Deletes and saves course rubric association rows through CourseRubricAssociationMappingFactory.
 * Deletes on a single column use DeleteByIdQuery, and the rubric-and-gradebook delete builds a
 * SimpleDeleteQuery with two conditions. persist passes the object and the shared map to
 * doPersist. Only deleteById and persist have overloads that take a connection;
 * deleteByGradebookId, deleteByRubricId and deleteByRubricAndGradebookId always pass null.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.rubric.CourseRubricAssociationDbPersister;

import java.sql.Connection;

/**
 * Persister object for CourseRubricAssociation objects.
 */
public class CourseRubricAssociationDbPersisterImpl extends NewBaseDbPersister<CourseRubricAssociation>
    implements CourseRubricAssociationDbPersister
{

  /**
   * Constructor.
   */
  public CourseRubricAssociationDbPersisterImpl()
  {
    super(false);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.rubric.CourseRubricAssociationDbPersister#deleteByGradebookId(blackboard.persist.Id)
   */
  public void deleteByGradebookId(Id gradeBookId) throws KeyNotFoundException, PersistenceException
  {
    // Removes every association that references this gradebook id, which can be many rows.
    DeleteByIdQuery query = new DeleteByIdQuery(CourseRubricAssociationMappingFactory.getMap(), "gradebookId",
        gradeBookId);

    super.runQuery(query, null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.rubric.CourseRubricAssociationDbPersister#deleteById(blackboard.persist.Id)
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.rubric.CourseRubricAssociationDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteById(Id id, Connection connection) throws PersistenceException
  {
    // Targets the one row whose pk1 column matches the id.
    DeleteByIdQuery query = new DeleteByIdQuery(CourseRubricAssociationMappingFactory.getMap(), "id", id);

    super.runQuery(query, connection);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.rubric.CourseRubricAssociationDbPersister#deleteByRubricId(blackboard.persist.Id)
   */
  public void deleteByRubricId(Id rubricId) throws KeyNotFoundException, PersistenceException
  {
    // Removes every association of the rubric, across all gradebooks.
    DeleteByIdQuery query = new DeleteByIdQuery(CourseRubricAssociationMappingFactory.getMap(), "rubricId", rubricId);

    super.runQuery(query, null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.rubric.CourseRubricAssociationDbPersister#deleteByRubricAndGradebookId(blackboard.persist.Id,
   * blackboard.persist.Id)
   */
  public void deleteByRubricAndGradebookId(Id rubricId, Id gradeBookId) throws KeyNotFoundException,
      PersistenceException
  {
    // DeleteByIdQuery takes a single column, so a SimpleDeleteQuery is used to add both the rubric
    // and the gradebook conditions.
    SimpleDeleteQuery query = new SimpleDeleteQuery(CourseRubricAssociationMappingFactory.getMap());
    query.addWhere("rubricId", rubricId);
    query.addWhere("gradebookId", gradeBookId);

    super.runQuery(query, null);
  }

  @Override
  public void persist(CourseRubricAssociation courseRubricAssociation)
    throws ValidationException, PersistenceException
  {
    persist(courseRubricAssociation, null);
  }
  
    @Override
    public void persist(CourseRubricAssociation courseRubricAssociation,
                        Connection connection) throws ValidationException,
            PersistenceException {
        // Insert or update behaviour follows the use flags declared in
        // CourseRubricAssociationMappingFactory.
        super.doPersist(CourseRubricAssociationMappingFactory.getMap(),
                        courseRubricAssociation, connection);

    }
}
