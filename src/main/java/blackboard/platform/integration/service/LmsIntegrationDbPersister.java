/*
 * Declares the database writes for LMS integration records: saving one integration and deleting
 * one by id. The Default factory resolves the implementation by the TYPE key, and persist declares
 * ValidationException for an integration it refuses to store.
 */
package blackboard.platform.integration.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.integration.LmsIntegration;

public interface LmsIntegrationDbPersister extends Persister
{
  public final static String TYPE = "LmsIntegrationDbPersister";

  public final static DbPersisterFactory<LmsIntegrationDbPersister> Default = DbPersisterFactory.newInstance(LmsIntegrationDbPersister.class,
                                                                                                             TYPE);
  public void persist(LmsIntegration lmsIntegration) throws ValidationException, PersistenceException;

  /**
   * Declares KeyNotFoundException, so an unknown id is reported rather than ignored.
   */
  public void deleteById(Id lmsIntegrationId) throws KeyNotFoundException, PersistenceException;
}
