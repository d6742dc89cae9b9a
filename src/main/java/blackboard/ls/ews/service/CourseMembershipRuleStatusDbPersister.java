package blackboard.ls.ews.service;

import blackboard.data.ValidationException;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * An interface for persisting {@link CourseMembershipRuleStatus } objects to the database.
 */
public interface CourseMembershipRuleStatusDbPersister extends Persister
{
  /**
   * Name under which the persister implementation is registered. Default looks the implementation
   * up by this value.
   */
  public static final String TYPE = "CourseMembershipRuleStatusDbPersister";

  /**
   * Shared factory that resolves the registered implementation of this interface for TYPE.
   */
  public static final DbPersisterFactory<CourseMembershipRuleStatusDbPersister> Default = 
      DbPersisterFactory.newInstance(CourseMembershipRuleStatusDbPersister.class, TYPE);


  /**
   * Save the Rule Status object
   * 
   * @param ruleStatus
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(CourseMembershipRuleStatus ruleStatus)
      throws ValidationException, PersistenceException;


  /**
   * Save the Rule Status object within a transaction
   * 
   * @param ruleStatus
   * @param connection
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(CourseMembershipRuleStatus ruleStatus, Connection connection)
      throws ValidationException, PersistenceException;


  /**
   * Delete Rule Status by using rule status Id.
   * 
   * @param ruleStatusId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id ruleStatusId) throws KeyNotFoundException, PersistenceException;


  /**
   * Delete Rule Status by using rule status Id within a transaction.
   * 
   * @param ruleStatusId
   * @param connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id ruleStatusId, Connection connection)
      throws KeyNotFoundException, PersistenceException;
}
