package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

/**
 * Interface for CourseRubricAssociationDbPersister
 *
 */
public interface CourseRubricAssociationDbPersister
    extends IdentifiableDbPersister<CourseRubricAssociation>
{
  /**
   * TYPE is the key the factory uses to find the implementation behind Default.
   */
  public static final String TYPE = "CourseRubricAssociationDbPersister";
  public static final DbPersisterFactory<CourseRubricAssociationDbPersister> Default =
    DbPersisterFactory.newInstance(CourseRubricAssociationDbPersister.class, TYPE);

  /**
   * Deletes the CourseRubricAssociation with the specified rubricId and gradebookId.
   *
   * @param rubricId The rubric id
   * @param gradebookId The gradebook id
   * @throws KeyNotFoundException if no such association exists
   * @throws PersistenceException on database error
   */
  public void deleteByRubricAndGradebookId(Id rubricId, Id gradebookId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes all CourseRubricAssociation with the specified associated rubric.
   *
   * @param rubricId The rubric id
   * @throws KeyNotFoundException if no such association exists
   * @throws PersistenceException on database error
   */
  public void deleteByRubricId(Id rubricId) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes all CourseRubricAssociation with the specified associated gradebook.
   *
   * @param gradebookId The gradebook id
   * @throws KeyNotFoundException if no such association exists
   * @throws PersistenceException on database error
   */
  public void deleteByGradebookId(Id gradebookId) throws KeyNotFoundException, PersistenceException;

  /**
   * Saves the CourseRubricAssociation.
   *
   * @param association The association
   * @throws ValidationException in case the object is not properly initialized
   * @throws PersistenceException on database error
   */
  public void persist(CourseRubricAssociation association)
      throws ValidationException, PersistenceException;
}
