package blackboard.platform.integration.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.integration.UserLmsIntegration;

/**
 * An interface to persist and delete UserLmsIntegration objects
 *
 */
public interface UserLmsIntegrationDbPersister extends Persister
{
  /**
   * A string to query the persister registry
   */
  public static final String TYPE = "UserLmsIntegrationDbPersister";

  /**
   * The default instance of this persister
   */
  public static final DbPersisterFactory<UserLmsIntegrationDbPersister> Default = DbPersisterFactory
      .newInstance(UserLmsIntegrationDbPersister.class, TYPE);

  /**
   * Used to persist UserLmsIntegration objects
   * 
   * @param dbObj
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(UserLmsIntegration dbObj) throws ValidationException, PersistenceException;


  /**
   * Used to delete a user lms integration
   * 
   * @param id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

}
