package blackboard.persist.metadata.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.impl.EnumeratedAttributeType;

import java.sql.Connection;

/**
 * Loader for EnumeratedAttributeType rows, by Id or by name. Both lookups throw
 * KeyNotFoundException on a miss instead of returning null.
 */
public interface EnumeratedAttributeTypeDbLoader extends Loader
{
  /**
   * Registration name that Default resolves; it must stay identical to the registered key.
   */
  public static final String TYPE = "EnumeratedAttributeTypeDbLoader";
  
  /**
   * Shared factory used to reach the loader without naming an implementation class.
   */
  public static final DbLoaderFactory<EnumeratedAttributeTypeDbLoader> Default = DbLoaderFactory.newInstance(EnumeratedAttributeTypeDbLoader.class, TYPE);
  
  /**
   * @param id An <code>Id</code> values corresponding to the database identfier
   * of a given <code>EnumeratedAttributeType</code>.
   * @return This will load an <code>EnumeratedAttributeType</code> represented by the
   * input <code>Id</code>.
   * @throws KeyNotFoundException The <code>Id</code> was not for a valid <code>EnumeratedAttributeType</code>.
   * @throws PersistenceException
   */
  public EnumeratedAttributeType loadById(Id id) throws KeyNotFoundException, PersistenceException;
  
  /**
   * @param id An <code>Id</code> values corresponding to the database identfier
   * of a given <code>EnumeratedAttributeType</code>.
   * @param connection A <code>Connection</code> to be used rather than getting
   * a connection from the DbConnectionService in this method.
   * @return This will load an <code>EnumeratedAttributeType</code> represented by the
   * input <code>Id</code>.
   * @throws KeyNotFoundException The <code>Id</code> was not for a valid <code>EnumeratedAttributeType</code>.
   * @throws PersistenceException
   */
  public EnumeratedAttributeType loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;
  
  /**
   * @param name A name which corresponds to the name of a given
   * <code>EnumeratedAttributeType</code>.
   * @return This will load the <code>EnumeratedAttributeType</code>
   * represented by the input name.
   * @throws KeyNotFoundException The name was not for a valid <code>EnumeratedAttributeType</code>.
   * @throws PersistenceException
   */
  public EnumeratedAttributeType loadByName(String name) throws KeyNotFoundException, PersistenceException;
  
  /**
   * @param name A name which corresponds to the name of a given
   * <code>EnumeratedAttributeType</code>.
   * @param connection A <code>Connection</code> to be used rather than getting
   * a connection from the DbConnectionService in this method.
   * @return This will load the <code>EnumeratedAttributeType</code>
   * represented by the input name.
   * @throws KeyNotFoundException The name was not for a valid <code>EnumeratedAttributeType</code>.
   * @throws PersistenceException
   */
  public EnumeratedAttributeType loadByName(String name, Connection connection) throws KeyNotFoundException, PersistenceException;
}
