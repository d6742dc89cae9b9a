/*
 * Declares the database persister for recipient list mappings. It saves a mapping, deletes one by
 * its own id or by a deployment and list pair, and updates send times for a whole deployment.
 */
package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.listmanager.RecipientListMapping;

import java.sql.Connection;
import java.util.Calendar;

public interface RecipientListMappingDbPersister extends Persister {

  static final String TYPE = "RecipientListMappingDbPersister";
  static final DbPersisterFactory<RecipientListMappingDbPersister> Default = DbPersisterFactory.newInstance(RecipientListMappingDbPersister.class, TYPE);

  public void persist(RecipientListMapping recipientListMapping, Connection con) throws ValidationException, PersistenceException;

  public void deleteById(Id listMappingId, Connection con) throws PersistenceException;
  
  public void delete(Id deploymentId, Id listId, Connection con) throws PersistenceException;

  /**
   * Unlike the other methods it takes no Connection, so a caller cannot run it on its own
   * connection or transaction.
   */
  void updateSendTimes(Id deploymentId,  Calendar sentDate) throws PersistenceException;

}
