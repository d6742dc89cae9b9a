package blackboard.persist.metadata.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.impl.CustomEnumeratedValue;

import java.sql.Connection;

/**
 * Loader for single CustomEnumeratedValue rows. Implementations are found through the registry
 * under TYPE.
 */
public interface CustomEnumeratedValueDbLoader extends Loader
{
  /**
   * Registration name; Default depends on this exact string.
   */
  public static final String TYPE = "CustomEnumeratedValueDbLoader";
  
  /**
   * Shared factory handle; resolving the loader through it keeps callers off any concrete class.
   */
  public static final DbLoaderFactory<CustomEnumeratedValueDbLoader> Default = DbLoaderFactory.newInstance(CustomEnumeratedValueDbLoader.class, TYPE);
  
  /**
   * Loads the <code>CustomEnumeratedValue</code> for the passed in <code>Id</code>.
   * 
   * @param id A <code>CustomEnumeratedValue</code> <code>Id</code>.
   * @return The corresponding <code>blackboard.persist.metadata.impl.CustomEnumeratedValue</code>.
   * @exception KeyNotFoundException The given <code>Id</code> is for a non-existent
   * <code>CustomEnumeratedValue</code>.
   * @exception PersistenceException
   * 
   */
  public CustomEnumeratedValue loadById(Id id) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Loads the <code>CustomEnumeratedValue</code> for the passed in <code>Id</code>.
   * 
   * @param id A <code>CustomEnumeratedValue</code> <code>Id</code>.
   * @param connection A <code>Connection</code> to be used rather than getting
   * a connection from the DbConnectionService in this method.
   * @return The corresponding <code>blackboard.persist.metadata.impl.CustomEnumeratedValue</code>.
   * @exception KeyNotFoundException The given <code>Id</code> is for a non-existent
   * <code>CustomEnumeratedValue</code>.
   * @exception PersistenceException
   * 
   */
  public CustomEnumeratedValue loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;
}
