/*
 * Declares the persister that stores and deletes attribute list column definitions, obtained
 * through the Default factory keyed by TYPE. Saving, deleting by Id and deleting by column set
 * each come in a pair. One form takes no connection and the other takes a Connection from the
 * caller, so the call can run within the caller's own database work. Deleting a list's customized
 * columns is offered only in the form with a connection.
 */
package blackboard.platform.attributelist.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.ListId;

import java.sql.Connection;

public interface AttributeListColumnDefinitionDbPersister extends Persister
{
  public static final String TYPE = "AttributeListColumnDefinitionDbPersister";
  public static final DbPersisterFactory<AttributeListColumnDefinitionDbPersister> Default = 
    DbPersisterFactory.newInstance(AttributeListColumnDefinitionDbPersister.class, TYPE);

  void persist(AttributeColumnDefinition column) throws ValidationException, PersistenceException;
  void persist(AttributeColumnDefinition column, Connection conn) throws ValidationException, PersistenceException;
  
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Delete all the column definitions for the given column set id.
   * 
   * @param columnSetId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteByColumnSetId(Id columnSetId) throws KeyNotFoundException, PersistenceException;
  /**
   * Same deletion as above, run on the given connection.
   */
  void deleteByColumnSetId(Id columnSetId, Connection conn) throws KeyNotFoundException, PersistenceException;
  
  void deleteCustomizedColumns(ListId listId, Connection conn) throws KeyNotFoundException, PersistenceException;
}
