/*
 * Writes and deletes permanent column definitions, building every query from
 * PermanentColumnDefinitionDbMap.MAP. Each operation has an overload that takes a connection and
 * does the work, and a one-argument overload that calls it with a null connection. Changes to
 * behaviour therefore belong in the connection versions.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.attributelist.PermanentColumnDefinition;
import blackboard.platform.attributelist.service.PermanentColumnDefinitionDbPersister;

import java.sql.Connection;

public class PermanentColumnDefinitionDbPersisterImpl  extends NewBaseDbPersister<PermanentColumnDefinition> implements PermanentColumnDefinitionDbPersister
{
  /**
   * Base setup for impl
   */
  public PermanentColumnDefinitionDbPersisterImpl()
  {
    super(false);
  } 
  
  /* (non-Javadoc)
   * @see blackboard.platform.attributelist.service.PermanentColumnDefinitionDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The where clause names the mapped property "id", which the map binds to column pk1 rather
    // than to a column called id.
    SimpleDeleteQuery query = new SimpleDeleteQuery(PermanentColumnDefinitionDbMap.MAP);
    query.addWhere("id", id);
    super.runQuery(query, con);
  }

  /**
   * @param id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */ 
  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Passes null as the connection, and the base class's runQuery receives it unchanged.
    deleteById(id, null);
  }
  

  /* (non-Javadoc)
   * @see blackboard.platform.attributelist.service.PermanentColumnDefinitionDbPersister#persist(blackboard.platform.attributelist.PermanentColumnDefinition, java.sql.Connection)
   */
  @Override
  public void persist(PermanentColumnDefinition characteristics, Connection con) throws ValidationException, PersistenceException
  {
    // doPersist is given the same map, so the columns written are exactly those mapped in
    // PermanentColumnDefinitionDbMap.
    super.doPersist(PermanentColumnDefinitionDbMap.MAP, characteristics, con);
  }


  /**
   * @param characteristics
   * @throws ValidationException
   * @throws PersistenceException
   */
  @Override
  public void persist(PermanentColumnDefinition characteristics) throws ValidationException, PersistenceException
  {
    // Delegates the same way as deleteById, passing null as the connection.
    persist(characteristics, null);
  }
  
  
}
