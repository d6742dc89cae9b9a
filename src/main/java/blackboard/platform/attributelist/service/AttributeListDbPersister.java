/*
 * Declares the persister for whole attribute lists, obtained through the Default factory keyed by
 * TYPE. persist and persistHeavy are separate operations on the same list. Every operation,
 * including delete by Id, also has a form that takes a Connection from the caller.
 */
package blackboard.platform.attributelist.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.attributelist.AttributeList;

import java.sql.Connection;

public interface AttributeListDbPersister extends Persister
{
  public static final String TYPE = "AttributeListColumnSetDbPersister";
  public static final DbPersisterFactory<AttributeListDbPersister> Default = 
    DbPersisterFactory.newInstance(AttributeListDbPersister.class, TYPE);

  void persist(AttributeList list) throws ValidationException, PersistenceException;
  void persist(AttributeList list, Connection conn) throws ValidationException, PersistenceException;
  void persistHeavy(AttributeList list) throws ValidationException, PersistenceException;
  void persistHeavy(AttributeList list, Connection conn) throws ValidationException, PersistenceException;
  
  /**
   * Unlike the column definition persister, deletion here declares ValidationException rather than
   * KeyNotFoundException.
   */
  void deleteById(Id id) throws ValidationException, PersistenceException;
  void deleteById(Id id, Connection conn) throws ValidationException, PersistenceException;
  
  
}
