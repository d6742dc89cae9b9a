package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.listmanager.RecipientList;
import blackboard.platform.listmanager.service.RecipientDbLoader;
import blackboard.platform.listmanager.service.RecipientListDbLoader;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

/**
 * @see blackboard.platform.listmanager.service.RecipientListDbLoader
 */
public class RecipientListDbLoaderImpl
  extends NewBaseDbLoader<RecipientList>
  implements RecipientListDbLoader
{

  /**
   * <p>
   * Load a RecipientList by ID.
   * </p>
   *
   * @see blackboard.platform.listmanager.service.RecipientListDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public RecipientList loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The cast assumes RecipientListDbMap builds RecipientListImpl instances, which its MAP
    // constructor argument guarantees.
    RecipientListImpl list = (RecipientListImpl) loadList(id, con);
    // Recipients are loaded with a second query on the same connection and attached after the list
    // row is read.
    List<Recipient> recipients = loadRecipients(id, con);
    list.setRecipients(recipients);

    return list;
  }


  /**
   * <p>
   * Load a List of RecipientLists by Materialized List Definition ID.
   * </p>
   *
   * @see blackboard.platform.listmanager.service.RecipientListDbLoader#loadByListDefinitionId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public List<RecipientList> loadByListDefinitionId(Id listDefinitionId,
      Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RecipientListDbMap.MAP, "r");
    query.addWhere(RecipientListDef.LIST_DEFINITION_PK1, listDefinitionId);

    List<RecipientList> lists = super.loadList(query, con);
    // Runs one extra recipient query per list, so N lists cost N+1 queries in total.
    for (Iterator<RecipientList> i = lists.iterator(); i.hasNext();)
    {
      RecipientList list = i.next();
      ((RecipientListImpl) list).setRecipients(this.loadRecipients(list.getId(), con));
    }

    return lists;
  }

  /**
   * Load list.
   *
   * @param id the id
   * @param con the con
   * @return the recipient list
   * @throws KeyNotFoundException the key not found exception
   * @throws PersistenceException the persistence exception
   */
  private RecipientList loadList(Id id, Connection con)
  throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RecipientListDbMap.MAP, "r");
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  /**
   * Load recipients.
   *
   * @param listId the list id
   * @param con the con
   * @return the list< recipient>
   * @throws KeyNotFoundException the key not found exception
   * @throws PersistenceException the persistence exception
   */
  private List<Recipient> loadRecipients(Id listId, Connection con)
  throws KeyNotFoundException, PersistenceException
  {
    RecipientDbLoader recipientLoader =
      RecipientDbLoader.Default.getInstance();

    return recipientLoader.loadByListId(listId, con);
  }

}
