package blackboard.platform.listmanager.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.RecipientList;

import java.sql.Connection;
import java.util.List;

/**
 * Provides methods for loading RecipientList objects based on their persisted data.
 */
public interface RecipientListDbLoader extends Loader
{
  /** A unique String constant used by LoaderFactory to find this Loader. */
  public static final String TYPE = "RecipientListDbLoader";

  /** The default factory. */
  public static final DbLoaderFactory<RecipientListDbLoader> Default = DbLoaderFactory.newInstance(RecipientListDbLoader.class,
      TYPE);

  /**
   * Loads a single RecipientList based on the supplied ID.
   * 
   * @param id
   * @param connection
   * @return RecipientList
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public RecipientList loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   *
   * @param listDefId list def id to find record for
   * @param connection
   * @return Returns list for the specified listDefId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<RecipientList> loadByListDefinitionId(Id listDefId, Connection connection) throws KeyNotFoundException, PersistenceException;

}
