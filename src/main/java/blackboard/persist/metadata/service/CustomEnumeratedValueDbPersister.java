package blackboard.persist.metadata.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.metadata.impl.CustomEnumeratedValue;

import java.sql.Connection;

/**
 * Persister for CustomEnumeratedValue rows, registered under TYPE. Each operation has an overload
 * that takes a connection so it can run inside the caller's transaction.
 */
public interface CustomEnumeratedValueDbPersister extends Persister
{
  /**
   * Registration name read by Default; renaming it breaks that lookup.
   */
  public static final String TYPE = "CustomEnumeratedValueDbPersister";
  
  /**
   * Factory handle used to obtain the registered persister implementation.
   */
  public static final DbPersisterFactory<CustomEnumeratedValueDbPersister> Default = DbPersisterFactory.newInstance(CustomEnumeratedValueDbPersister.class, TYPE);
  
  /**
   * Saves and validates the <code>CustomEnumeratedValue</code>.
   * 
   * @param customEnumeratedValue A <code>CustomEnumeratedValue</code>.
   * @exception ValidationException
   * @exception PersistenceException
   * 
   */
  public void persist(CustomEnumeratedValue customEnumeratedValue) throws ValidationException, PersistenceException;
  
  /**
   * Saves and validates the <code>CustomEnumeratedValue</code>.
   * 
   * @param customEnumeratedValue A <code>CustomEnumeratedValue</code>.
   * @param connection A <code>Connection</code> to be used rather than getting
   * a connection from the DbConnectionService in this method.
   * @exception ValidationException
   * @exception PersistenceException
   * 
   */
  public void persist(CustomEnumeratedValue customEnumeratedValue, Connection connection) throws ValidationException, PersistenceException;
  
  /**
   * Deletes the <code>CustomEnumeratedValue</code> matching the passsed in <code>Id</code>.
   * 
   * @param id A <code>CustomEnumeratedValue</code> <code>Id</code>.
   * @exception KeyNotFoundException The given <code>Id</code> is for a non-existent
   * <code>CustomEnumeratedValue</code>.
   * @exception PersistenceException
   * 
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Deletes the <code>CustomEnumeratedValue</code> matching the passsed in <code>Id</code>.
   * 
   * @param id A <code>CustomEnumeratedValue</code> <code>Id</code>.
   * @param connection A <code>Connection</code> to be used rather than getting
   * a connection from the DbConnectionService in this method.
   * @exception KeyNotFoundException The given <code>Id</code> is for a non-existent
   * <code>CustomEnumeratedValue</code>.
   * @exception PersistenceException
   * 
   */
  public void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;
}
