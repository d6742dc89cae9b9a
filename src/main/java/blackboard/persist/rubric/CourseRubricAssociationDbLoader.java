package blackboard.persist.rubric;

import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.util.List;

/**
 * Interface for CourseRubricAssociationDbLoader
 *
 */
public interface CourseRubricAssociationDbLoader extends Loader
{
  /**
   * TYPE is the key the factory uses to find the implementation behind Default.
   */
  public static final String TYPE = "CourseRubricAssociationDbLoader";
  public static final DbLoaderFactory<CourseRubricAssociationDbLoader> Default =
    DbLoaderFactory.newInstance(CourseRubricAssociationDbLoader.class, TYPE);

  /**
   * Load CourseRubricAssociation for the given id
   *
   * @param id The id
   * @return The actual object
   * @throws KeyNotFoundException in case the key is not found
   * @throws PersistenceException in case of persistence error
   */
  public CourseRubricAssociation loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all association objects for the given Gradebook column id.
   *
   * @param id The gradebook id
   * @return The associations
   * @throws KeyNotFoundException in case the key is not found
   * @throws PersistenceException in case of persistence error
   */
  public List<CourseRubricAssociation> loadAllAssociationsByGradebookId(Id id)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load all association objects for the given rubric id.
   *
   * @param id The rubric id
   * @return The associations
   * @throws KeyNotFoundException in case the key is not found
   * @throws PersistenceException in case of persistence error
   */
  public List<CourseRubricAssociation> loadAllAssociationsByRubicId(Id id)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Retrieves an association object for the given rubric and gradebook id.
   *
   * @param rubricId The rubric id
   * @param colId The gradebook id
   * @return The actual object
   * @throws KeyNotFoundException in case the key is not found
   * @throws PersistenceException in case of persistence error
   */
  public CourseRubricAssociation loadByRubricAndGradebookId(Id rubricId, Id colId)
      throws KeyNotFoundException, PersistenceException;
}
