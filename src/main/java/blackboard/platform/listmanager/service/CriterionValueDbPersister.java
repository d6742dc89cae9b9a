package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.listmanager.CriterionValue;

import java.sql.Connection;

/**
 * Provides database persistence functionality for Criterion Values
 */
public interface CriterionValueDbPersister extends Persister
{
  /** A unique String constant used by LoaderFactory to find this Loader */
  public static final String TYPE = "CriterionValueDbPersister";

  /** The default factory */
  public static final DbPersisterFactory<CriterionValueDbPersister> Default =
      DbPersisterFactory.newInstance(CriterionValueDbPersister.class, TYPE);

  /**
   * Persists the supplied object.
   * 
   * @param criterionVal
   *          The CriterionValue object to persist.
   * @param connection
   *          The Connection object to use.
   * @throws ValidationException
   *           Thrown if criterionVal fails validation
   * @throws PersistenceException
   */
  public void persist(CriterionValue criterionVal, Connection connection) throws ValidationException, PersistenceException;

  /**
   * Deletes all criterion values associated with the specified ListCriteriaId
   * 
   * @param criteriaId
   *          the ID of the values to be deleted
   * @param connection
   * @throws PersistenceException
   */
  public void deleteByCriteriaId(Id criteriaId, Connection connection) throws PersistenceException;

}
