package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.listmanager.Recipient;

import java.sql.Connection;

/**
 * Provides methods for persisting Recipient objects.
 */
public interface RecipientDbPersister extends Persister
{
  /** A unique String constant used by LoaderFactory to find this Loader. */
  public static final String TYPE = "RecipientDbPersister";

  /** The default factory. */
  public static final DbPersisterFactory<RecipientDbPersister> Default = DbPersisterFactory.newInstance(RecipientDbPersister.class,
      TYPE);

  /**
   * Persists the recipient on the given connection; a recipient that fails validation raises
   * ValidationException.
   */
  public void persist(Recipient recipient, Connection connection) throws ValidationException, PersistenceException;

  /**
   * Deletes the single recipient with the given id.
   */
  public void deleteById(Id id, Connection connection) throws PersistenceException;

  /**
   * Deletes every recipient that belongs to the given list.
   */
  public void deleteByListId(Id listId, Connection connection) throws PersistenceException;
}
