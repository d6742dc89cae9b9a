package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.listmanager.RecipientList;

import java.sql.Connection;

/**
 * Provides methods for persisting RecipientList objects.
 */
public interface RecipientListDbPersister extends Persister
{
  /** A unique String constant used by LoaderFactory to find this Loader. */
  public static final String TYPE = "RecipientListDbPersister";

  /** The default factory. */
  public static final DbPersisterFactory<RecipientListDbPersister> Default = DbPersisterFactory.newInstance(RecipientListDbPersister.class,
      TYPE);

  /**
   * Persists the recipient list on the given connection; a list that fails validation raises
   * ValidationException. Any recipients it holds are stored through RecipientDbPersister, not
   * here.
   */
  public void persist(RecipientList recipientList, Connection connection) throws ValidationException, PersistenceException;

  /**
   * Deletes the specified RecipientList
   *
   * @param id  the Id to be used to uniquely identify the RecipientList.
   * @param connection  The Connection object to use.
   * @throws PersistenceException
   */
  public void deleteById(Id id, Connection connection) throws PersistenceException;

}
