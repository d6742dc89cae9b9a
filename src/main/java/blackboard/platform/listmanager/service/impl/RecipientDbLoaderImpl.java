/*
 * Loads Recipient objects from the table described by RecipientDbMap.MAP, either one by primary
 * key or all recipients belonging to one list.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.listmanager.service.RecipientDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * @see blackboard.platform.listmanager.service.RecipientDbLoader
 */
public class RecipientDbLoaderImpl
  extends NewBaseDbLoader<Recipient>
  implements RecipientDbLoader
{

  /* (non-Javadoc)
   * @see blackboard.platform.listmanager.service.RecipientDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public Recipient loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // r is the table alias for the generated select. The filter on the id property becomes a match
    // on the pk1 column, and loadObject returns the single matching row.
    SimpleSelectQuery query = new SimpleSelectQuery(RecipientDbMap.MAP, "r");
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.listmanager.service.RecipientDbLoader#loadByListId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public List<Recipient> loadByListId(Id listId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RecipientDbMap.MAP, "r");
    // parentListId maps to materialized_list_pk1 in RecipientDbMap, so this returns every
    // recipient whose row points at the given list.
    query.addWhere(RecipientDef.RECIPIENT_LIST_PK1, listId);
    return super.loadList(query, con);
  }
}
