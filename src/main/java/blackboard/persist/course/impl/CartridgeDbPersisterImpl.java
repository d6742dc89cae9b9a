/*
 * Writes and deletes Cartridge rows through the inherited NewBaseDbPersister helpers, using
 * CartridgeDbMap.MAP for both. The single-argument overloads pass a null Connection to the
 * two-argument ones, which do the work.
 */
package blackboard.persist.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Cartridge;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CartridgeDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;

import java.sql.Connection;

public class CartridgeDbPersisterImpl extends NewBaseDbPersister<Cartridge>
  implements CartridgeDbPersister
{
  public void persist(Cartridge target)
    throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(Cartridge target, Connection con)
    throws ValidationException, PersistenceException
  {
    super.doPersist(CartridgeDbMap.MAP, target, con);
  }

  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // Deletes by primary key only. The id condition maps to the pk1 column through the map, and
    // the query runs through the inherited runQuery.
    SimpleDeleteQuery query = new SimpleDeleteQuery(CartridgeDbMap.MAP);
    query.addWhere("id", id);

    super.runQuery(query, con);
  }
}
