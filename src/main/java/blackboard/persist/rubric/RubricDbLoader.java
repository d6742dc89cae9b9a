package blackboard.persist.rubric;

import blackboard.data.rubric.Rubric;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbLoader;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.util.List;

/**
 * Rubric database loader interface.
 * 
 */
public interface RubricDbLoader extends IdentifiableDbLoader<Rubric>
{
  /**
   * This key is passed to DbLoaderFactory to resolve the rubric loader.
   */
  public static final String TYPE = "RubricDbLoader";
  /**
   * Default is the shared factory. This loader extends IdentifiableDbLoader for Rubric, and
   * loadAnyStatusById returns a rubric regardless of its status, as its javadoc states. Most
   * finders offer a Connection overload, but loadAllRubricsByCourseId and
   * loadAllRubricsByAssociatedColumnId have none.
   */
  public static final DbLoaderFactory<RubricDbLoader> Default = DbLoaderFactory.newInstance(RubricDbLoader.class, TYPE);

  /**
   * Load the object with the given id, regardless of its status.
   * 
   * @param id
   * @return Rubric
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public Rubric loadAnyStatusById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Load the object with the given id, regardless of its status.
   * 
   * @param id
   * @param db
   * @return Rubric
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public Rubric loadAnyStatusById(Id id, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all rubric objects
   * 
   * @return rubric objects
   * @throws PersistenceException
   */
  public List<Rubric> loadAllRubrics() throws PersistenceException;

  /**
   * Load all rubric objects
   * 
   * @param db
   * @return rubric objects
   * @throws PersistenceException
   */
  public List<Rubric> loadAllRubrics(Connection db) throws PersistenceException;

  /**
   * Load all rubrics by work context id
   * 
   * @param workContextId
   * @param onlyPublic
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Rubric> loadAllByWorkContextId(Id workContextId, boolean onlyPublic) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all rubrics by work context id
   * 
   * @param workContextId
   * @param onlyPublic
   * @param db
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Rubric> loadAllByWorkContextId(Id workContextId, boolean onlyPublic, Connection db) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Load all rubrics by work context id and title
   * 
   * @param workContextId
   * @param title
   * @param onlyPublicInd
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Rubric> loadAllByWorkContextIdAndTitle(Id workContextId, String title, boolean onlyPublicInd) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Load all rubrics by work context id and title
   * 
   * @param workContextId
   * @param title
   * @param onlyPublicInd
   * @param db
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Rubric> loadAllByWorkContextIdAndTitle(Id workContextId, String title, boolean onlyPublicInd, Connection db)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load the rubric and its sub rubrics by work context id
   * 
   * @param workContextId
   * @param onlyPublic
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Rubric> loadHierarchyByWorkContextId(Id workContextId, boolean onlyPublic) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Load the rubric and its sub rubrics by work context id
   * 
   * @param workContextId
   * @param onlyPublic
   * @param db
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Rubric> loadHierarchyByWorkContextId(Id workContextId, boolean onlyPublic, Connection db) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Load all rubrics attached to the given entity
   * 
   * @param entityId
   * @param rubricAssocMap
   * @param onlyPublic
   * @return list of Rubric objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Rubric> loadAllByEntityId(Id entityId, DbObjectMap rubricAssocMap, boolean onlyPublic) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Load all rubrics attached to the given entity
   * 
   * @param entityId
   * @param rubricAssocMap
   * @param onlyPublic
   * @param db
   * @return list of Rubric objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Rubric> loadAllByEntityId(Id entityId, DbObjectMap rubricAssocMap, boolean onlyPublic, Connection db)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load rubrics for the given association entity id.
   * 
   * @param associationEntityId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Rubric> loadAllByAssociatedEntityId(Id associationEntityId) throws KeyNotFoundException, PersistenceException;

  /**
   * Load rubrics for the given association entity id.
   * 
   * @param associationEntityId
   * @param db
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Rubric> loadAllByAssociatedEntityId(Id associationEntityId, Connection db) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Load rubrics for the given evaluation entity id.
   * 
   * @param evaluationEntityId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Rubric> loadAllByEvaluationEntityId(Id evaluationEntityId) throws KeyNotFoundException, PersistenceException;

  /**
   * Load rubrics for the given evaluation entity id.
   * 
   * @param evaluationEntityId
   * @param db
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Rubric> loadAllByEvaluationEntityId(Id evaluationEntityId, Connection db) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Load a query result set by search query
   * 
   * @param query
   * @return
   * @throws PersistenceException
   */
  public List<Rubric> loadBySearch(RubricSearch query) throws PersistenceException;

  /**
   * Load a query result set by search query
   * 
   * @param query
   * @param db
   * @return
   * @throws PersistenceException
   */
  public List<Rubric> loadBySearch(RubricSearch query, Connection db) throws PersistenceException;

  /**
   * Load rubrics for the course id.
   * 
   * @param courseId
   * @return list of rubrics
   * @throws PersistenceException
   */
  public List<Rubric> loadAllRubricsByCourseId(Id courseId) throws PersistenceException;

  /**
   * Load rubrics for the column id.
   * 
   * @param columnId
   * @return list of rubrics
   * @throws PersistenceException
   */
  public List<Rubric> loadAllRubricsByAssociatedColumnId(Id columnId) throws PersistenceException;
}
