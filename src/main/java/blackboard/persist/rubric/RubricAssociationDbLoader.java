package blackboard.persist.rubric;

import blackboard.data.rubric.BaseRubricAssociation;
import blackboard.data.rubric.RubricAssociation;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * RubricAssociation database loader interface
 * 
 */
public interface RubricAssociationDbLoader extends Loader
{
  /**
   * This key is passed with the interface class to DbLoaderFactory to select the implementation.
   */
  public static final String TYPE = "RubricAssociationDbLoader";
  /**
   * Default is the shared factory for obtaining this loader; each pair of methods below offers a
   * variant with no connection and one that takes a caller's Connection.
   */
  public static final DbLoaderFactory<RubricAssociationDbLoader> Default = DbLoaderFactory.newInstance(RubricAssociationDbLoader.class,
      TYPE);

  /**
   * Load the object with the given id.
   * 
   * @param id
   * @return RubricAssociation
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public RubricAssociation loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Load the object with the given id.
   * 
   * @param id
   * @param db
   * @return RubricAssociation
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public RubricAssociation loadById(Id id, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Load rubric association for the given rubric id, association entity id and sub-association id
   * 
   * @param rubricId
   * @param associationEntityId
   * @param subAssocId
   * @return rubric association
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public RubricAssociation loadByRubricIdAndAssociationEntityIdAndSubAssocId(Id rubricId, Id associationEntityId, Id subAssocId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load rubric association for the given rubric id, association entity id and sub-association id
   * 
   * @param rubricId
   * @param associationEntityId
   * @param subAssocId
   * @param db
   * @return rubric association
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public RubricAssociation loadByRubricIdAndAssociationEntityIdAndSubAssocId(Id rubricId, Id associationEntityId, Id subAssocId,
      Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all rubric association for the given rubric id and association entity id
   * 
   * @param rubricId
   * @param associationEntityId
   * @return list of RubricAssociation objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricAssociation> loadAllByRubricIdAndAssociationEntityId(Id rubricId, Id associationEntityId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load all rubric association for the given rubric id and association entity id
   * 
   * @param rubricId
   * @param associationEntityId
   * @param db
   * @return list of RubricAssociation objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricAssociation> loadAllByRubricIdAndAssociationEntityId(Id rubricId, Id associationEntityId, Connection db)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load all rubric association for the given rubric id
   * 
   * @param rubricId
   * @return list of RubricAssociation objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricAssociation> loadAllByRubricId(Id rubricId) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all rubric association for the given rubric id
   * 
   * @param rubricId
   * @param db
   * @return list of RubricAssociation objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricAssociation> loadAllByRubricId(Id rubricId, Connection db) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all rubric association for the given association entity id
   * 
   * @param associationEntityId
   * @return list of RubricAssociation objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricAssociation> loadAllByAssociationEntityId(Id associationEntityId) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all rubric association for the given association entity id
   * 
   * @param associationEntityId
   * @param db
   * @return list of RubricAssociation objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RubricAssociation> loadAllByAssociationEntityId(Id associationEntityId, Connection db) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Load all rubric association for the given entity id
   * 
   * @param entityObjectId
   * @return list of BaseRubricAssociation objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<BaseRubricAssociation> loadAllByEntityObjectId(Id entityObjectId) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all rubric association for the given entity id
   * 
   * @param entityObjectId
   * @param db
   * @return list of BaseRubricAssociation objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<BaseRubricAssociation> loadAllByEntityObjectId(Id entityObjectId, Connection db) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Load rubric association count for a query
   * 
   * @param query
   * @return count
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public Integer loadByRubricAssociationCount(RubricAssociationCountQuery query) throws KeyNotFoundException, PersistenceException;

  /**
   * Load rubric association count for a query
   * 
   * @param query
   * @param db
   * @return count
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public Integer loadByRubricAssociationCount(RubricAssociationCountQuery query, Connection db) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Load rubric association object by rubric id, entity id and subassociation id
   * 
   * @param rubricId
   * @param entityObjectId
   * @param subAssocId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public RubricAssociation loadByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId, Id entityObjectId, Id subAssocId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load rubric association object by rubric id, entity id and subassociation id
   * 
   * @param rubricId
   * @param entityObjectId
   * @param subAssocId
   * @param db
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public RubricAssociation loadByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId, Id entityObjectId, Id subAssocId, Connection db)
      throws KeyNotFoundException, PersistenceException;
}
