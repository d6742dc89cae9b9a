package blackboard.platform.listmanager.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.Recipient;

import java.sql.Connection;
import java.util.List;

/**
 * Provides methods for loading Recipient objects based on their persisted data.
 */
public interface RecipientDbLoader extends Loader
{
  /** A unique String constant used by LoaderFactory to find this Loader. */
  public static final String TYPE = "RecipientDbLoader";

  /** The default factory. */
  public static final DbLoaderFactory<RecipientDbLoader> Default = DbLoaderFactory.newInstance(RecipientDbLoader.class,
      TYPE);

  /**
   * Loads a single Recipient based on the supplied ID.
   * 
   * @param id
   * @param connection
   * @return Recipient
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public Recipient loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all recipients that belong to the list with the given id.
   */
  public List<Recipient> loadByListId(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

}
