package blackboard.persist.metadata.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.metadata.impl.EnumeratedAttributeType;

import java.sql.Connection;

/**
 * Persister for EnumeratedAttributeType. A single persist call inserts or updates depending on
 * whether the object already carries an Id.
 */
public interface EnumeratedAttributeTypeDbPersister extends Persister
{
  /**
   * Registration name Default uses for its lookup.
   */
  public static final String TYPE = "EnumeratedAttributeTypeDbPersister";
  
  /**
   * Factory handle returning the registered persister.
   */
  public static final DbPersisterFactory<EnumeratedAttributeTypeDbPersister> Default = DbPersisterFactory.newInstance(EnumeratedAttributeTypeDbPersister.class, TYPE);
  
  /**
   * Insert or Update as needed.
   * 
   * @param eat <code>EnumeratedAttributeType</code> to persist.
   * @throws ValidationException <code>EnumeratedAttributeType</code> is invalid
   * @throws KeyNotFoundException Valid Id set on object because the database key was
   * not present for a requested update
   * @throws PersistenceException
   */
  public void persist(EnumeratedAttributeType eat) throws ValidationException, PersistenceException;
  
  /**
   * Insert or Update as needed.
   * 
   * @param eat <code>EnumeratedAttributeType</code> to persist.
   * @param connection A <code>Connection</code> to be used rather than getting
   * a connection from the DbConnectionService in this method.
   * @throws ValidationException <code>EnumeratedAttributeType</code> is invalid
   * @throws KeyNotFoundException Valid Id set on object because the database key was
   * not present for a requested update
   * @throws PersistenceException
   */
  public void persist(EnumeratedAttributeType eat, Connection connection) throws ValidationException, PersistenceException;
  
  /**
   * Delete the <code>EnumeratedAttributeType</code> associated with the
   * given <code>Id</code>.
   * 
   * @param id <code>Id</code> of <code>EnumeratedAttributeType</code> to be deleted.
   * @throws KeyNotFoundException <code>Id</code> was not for a valid <code>EnumeratedAttributeType</code>.
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Delete the <code>EnumeratedAttributeType</code> associated with the
   * given <code>Id</code>.
   * 
   * @param id <code>Id</code> of <code>EnumeratedAttributeType</code> to be deleted.
   * @param connection A <code>Connection</code> to be used rather than getting
   * a connection from the DbConnectionService in this method.
   * @throws KeyNotFoundException <code>Id</code> was not for a valid <code>EnumeratedAttributeType</code>.
   * @throws PersistenceException
   */
  public void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;
}
