package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.listmanager.service.impl.ListDefRecord;

import java.sql.Connection;
import java.util.List;

/**
 * Provides methods for persisting ListDefRecord objects.
 */

public interface ListDefRecordDbPersister extends Persister
{
  /** A unique String constant used by LoaderFactory to find this Loader */
  public static final String TYPE = "ListDefRecordDbPersister";

  /** The default factory */
  public static final DbPersisterFactory<ListDefRecordDbPersister> Default = DbPersisterFactory.newInstance(ListDefRecordDbPersister.class, TYPE);

  /**
   * Persists the list definition record on the given connection; a record that fails validation
   * raises ValidationException.
   */
  public void persist(ListDefRecord listDefinition, Connection connection) throws ValidationException, PersistenceException;

  /**
   * Deletes the specified ListRecord
   *
   * @param id  the Id to be used to uniquely identify the List Definition.
   * @param connection  The Connection object to use.
   * @throws PersistenceException
   */
  public void deleteById(Id id, Connection connection) throws PersistenceException;

  /**
   * Adds work context mappings for the given list
   *
   * @param listId
   * @param workContextIds
   * @param connection
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void addWorkContextMapping(Id listId, List<Id> workContextIds, Connection connection) throws ValidationException, PersistenceException;

  /**
   * removes work context mappings for the given list
   *
   * @param listId
   * @param workContextIds
   * @param connection
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void removeWorkContextMapping(Id listId, List<Id> workContextIds, Connection connection) throws ValidationException, PersistenceException;


}
