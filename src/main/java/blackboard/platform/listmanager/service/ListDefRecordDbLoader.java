package blackboard.platform.listmanager.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.listmanager.ListDefinitionMemberCount;
import blackboard.platform.listmanager.service.impl.ListDefRecord;
import blackboard.platform.listmanager.service.impl.ListDefinitionSearch;
import blackboard.platform.workctx.WorkContextInfo;

import java.sql.Connection;
import java.util.List;

/**
 * Provides methods for loading ListDefRecord objects based on their persisted data.
 */

public interface ListDefRecordDbLoader extends Loader
{
  /** A unique String constant used by LoaderFactory to find this Loader */
  public static final String TYPE = "ListDefRecordDbLoader";

  /** The default factory */
  public static final DbLoaderFactory<ListDefRecordDbLoader> Default = DbLoaderFactory.newInstance(ListDefRecordDbLoader.class, TYPE);

  /**
   * Loads a single ListDefRecord based on the supplied ID.
   *
   * @param id  the Id to be used to uniquely identify the List Definition.
   * @param connection  The Connection object to use.
   * @throws KeyNotFoundException  Thrown if the specified ID cannot be found in the DB.
   * @throws PersistenceException
   */
  public ListDefRecord loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all ListDefRecord objects in the system
   * @param connection
   * @return List of all ListDefRecord objects in the system
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<ListDefRecord> loadAll(Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all ListDefRecord objects which match the supplied search criteria
   * @param srchCriteria
   * @param connection
   * @return List of matching ListDefRecord objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<ListDefRecord> loadBySearch(ListDefinitionSearch srchCriteria, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the work contexts mapped to the list definition with the given id.
   */
  public List<WorkContextInfo> loadAssociatedWorkContexts(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Counts recipients for each given list definition id, one count entry per definition, applying
   * the duplicate tolerance and deployment options. This call takes no Connection, so it does not
   * join a caller's transaction.
   */
  public List<ListDefinitionMemberCount> getNumberOfRecipients(List<Id> ids, DeployableInstrument.DuplicationTolerance tolerance, DeployableInstrument.DeploymentOptions[] options) throws PersistenceException;
}
