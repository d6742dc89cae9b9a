package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.listmanager.ListCriterion;

import java.sql.Connection;

/**
 * Provides database persistence functionality for ListCriterion
 */
public interface ListCriterionDbPersister extends Persister
{
  /** A unique String constant used by LoaderFactory to find this Loader */
  public static final String TYPE = "ListCriterionDbPersister";

  /** The default factory */
  public static final DbPersisterFactory<ListCriterionDbPersister> Default = 
    DbPersisterFactory.newInstance(ListCriterionDbPersister.class, TYPE);

  /**
   * Persists the supplied object.
   * @param listCriterion The ListCriterion object to persist.
   * @param connection    The Connection object to use.
   * @throws ValidationException  Thrown if listCriterion fails validation
   * @throws PersistenceException
   */
  public void persist(ListCriterion listCriterion, Connection connection) throws ValidationException, PersistenceException;

  /**
   * Deletes all criteria associated with the specified ListDefinitionId
   * @param listDefinitionId  ID of list whose criteria are to be deleted
   * @param connection
   * @throws PersistenceException
   */
  public void deleteByListDefId(Id listDefinitionId, Connection connection) throws PersistenceException;


  /**
   * Deletes a criterion.
   *
   * @param criterionId the unique id of the ListCriterion to delete
   * @param c
   * @throws PersistenceException
   */
  public void deleteById(Id criterionId, Connection c) throws PersistenceException;


}
