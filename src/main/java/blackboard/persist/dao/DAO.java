package blackboard.persist.dao;

import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;

import java.util.List;

/**
 * Definition for the DAO patterns loading methods. Use this interface
 * to define data access objects.
 */
public interface DAO<T extends Identifiable>
{
  /**
   * Load object by id.
   */
  public T loadById(Id id) throws KeyNotFoundException, PersistenceRuntimeException;

  /**
   * Loads all objects in the data base
   */
  public List<T> loadAll() throws PersistenceRuntimeException;

  /**
   * Persist the object to the data base. If the object requires an insert then this
   * operation will result in an insert, otherwise an update will be triggered.
   * Will perform validation.
   */
  public void persist(T t) throws PersistenceRuntimeException;

  /**
   * Remove all the records referenced by id
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceRuntimeException;

}
