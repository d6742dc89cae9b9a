/*
 * Deletes and saves Recipient rows through RecipientDbMap.MAP: by a single id, by owning list id,
 * or by a full persist of one recipient.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.listmanager.service.RecipientDbPersister;

import java.sql.Connection;

/**
 * @see blackboard.platform.listmanager.service.RecipientDbPersister
 */
public class RecipientDbPersisterImpl
  extends NewBaseDbPersister<Recipient>
  implements RecipientDbPersister
{

  public RecipientDbPersisterImpl()
  {
    super(false);
  }


  @Override
  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(RecipientDbMap.MAP);
    // The id property maps to the pk1 column, so only rows with that key are removed.
    query.addWhere("id", id);
    super.runQuery(query, con);
  }

  @Override
  public void deleteByListId(Id listId, Connection con) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(RecipientDbMap.MAP);
    // Removes every recipient of the list in one statement. RecipientListDbPersisterImpl calls
    // this before saving an updated list, so that old recipients are replaced rather than added
    // to.
    query.addWhere(RecipientDef.RECIPIENT_LIST_PK1, listId);
    super.runQuery(query, con);
  }

  @Override
  public void persist(Recipient recipient, Connection con)
    throws ValidationException, PersistenceException
  {
    // Writing is left to doPersist, which receives the same map the loader reads with.
    super.doPersist(RecipientDbMap.MAP, recipient, con);
  }
}
