/*
 * Declares the persister for PermanentColumnDefinition records, obtained through the Default
 * factory built from this interface and TYPE. Saving and deleting by Id each come in two forms:
 * one without a connection and one that runs on a Connection from the caller.
 */
package blackboard.platform.attributelist.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.attributelist.PermanentColumnDefinition;

import java.sql.Connection;

public interface PermanentColumnDefinitionDbPersister extends Persister
{
  public static final String TYPE = "PermanentColumnDefinitionDbPersister";
  public static final DbPersisterFactory<PermanentColumnDefinitionDbPersister> Default = 
    DbPersisterFactory.newInstance(PermanentColumnDefinitionDbPersister.class, TYPE);

  void persist(PermanentColumnDefinition col) throws ValidationException, PersistenceException;
  void persist(PermanentColumnDefinition col, Connection conn) throws ValidationException, PersistenceException;
  
  /**
   * Deleting an Id that has no stored record may surface as the declared KeyNotFoundException.
   */
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
}
