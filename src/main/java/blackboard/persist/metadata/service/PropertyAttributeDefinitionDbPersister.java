package blackboard.persist.metadata.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.sql.Connection;

/**
 * Persister for PropertyAttributeDefinition, registered under TYPE. persist both inserts and
 * updates, and deletion goes by Id.
 */
public interface PropertyAttributeDefinitionDbPersister extends Persister
{
  /**
   * Registration key; Default looks the implementation up by this exact string.
   */
  public static final String TYPE = "PropertyAttributeDefinitionDbPersister";
  
  /**
   * Factory handle through which callers obtain the registered persister.
   */
  public static final DbPersisterFactory<PropertyAttributeDefinitionDbPersister> Default = DbPersisterFactory.newInstance(PropertyAttributeDefinitionDbPersister.class, TYPE);
                                                  
  /**
   * Insert or Update as needed.
   * 
   * @param pad <code>PropertyAttributeDefinition</code> to persist.
   * @throws ValidationException <code>PropertyAttributeDefinition</code> is invalid
   * @throws KeyNotFoundException Valid Id set on object because the database key was
   * not present for a requested update
   * @throws PersistenceException
   */
  public void persist(PropertyAttributeDefinition pad)
    throws ValidationException, PersistenceException;
  
  /**
   * Insert or Update as needed.
   * 
   * @param pad <code>PropertyAttributeDefinition</code> to persist.
   * @param connection A <code>Connection</code> to be used rather than getting
   * a connection from the DbConnectionService in this method.
   * @throws ValidationException <code>PropertyAttributeDefinition</code> is invalid
   * @throws KeyNotFoundException Valid Id set on object because the database key was
   * not present for a requested update
   * @throws PersistenceException
   */
  public void persist(PropertyAttributeDefinition pad, Connection connection)
    throws ValidationException, PersistenceException;
  
  /**
   * Delete the <code>PropertyAttributeDefinition</code> associated with the
   * given <code>Id</code>.
   * 
   * @param id <code>Id</code> of <code>PropertyAttributeDefinition</code> to be deleted.
   * @throws KeyNotFoundException <code>PropertyAttributeDefinition</code> was not present for the <code>Id</code>.
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Delete the <code>PropertyAttributeDefinition</code> associated with the
   * given <code>Id</code>.
   * 
   * @param id <code>Id</code> of <code>PropertyAttributeDefinition</code> to be deleted.
   * @param connection A <code>Connection</code> to be used rather than getting
   * a connection from the DbConnectionService in this method.
   * @throws KeyNotFoundException <code>PropertyAttributeDefinition</code> was not present for the <code>Id</code>.
   * @throws PersistenceException
   */
  public void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;
}
