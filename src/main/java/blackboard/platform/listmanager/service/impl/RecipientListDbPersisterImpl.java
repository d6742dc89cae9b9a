package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.listmanager.RecipientList;
import blackboard.platform.listmanager.service.RecipientDbPersister;
import blackboard.platform.listmanager.service.RecipientImpl;
import blackboard.platform.listmanager.service.RecipientListDbPersister;

import java.sql.Connection;

/**
 * @see blackboard.platform.listmanager.service.RecipientListDbPersister
 */
public class RecipientListDbPersisterImpl
  extends NewBaseDbPersister<RecipientList>
  implements RecipientListDbPersister
{

  public RecipientListDbPersisterImpl()
  {
    super(false);
  }

  /**
   * <p>Delete Recipient List by ID.</p>
   *
   * @see blackboard.platform.listmanager.service.RecipientListDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(RecipientListDbMap.MAP);

    query.addWhere("id", id);
    super.runQuery(query, con);
  }


  /**
   * <p>
   * Persist a Recipient List. Will delete any Children Recipients and Persist
   * them as well.
   * </p>
   *
   * @see blackboard.platform.listmanager.service.RecipientListDbPersister#persist(blackboard.platform.listmanager.RecipientList,
   *      java.sql.Connection)
   */
  @Override
  public void persist(RecipientList list, Connection con)
    throws ValidationException, PersistenceException
  {
    // Parent row and children are written inside one transaction, so a failure rolls back the
    // delete and the partial inserts together.
    PersistHeavyTransaction transaction = new PersistHeavyTransaction(list);

    // With no connection supplied the manager opens its own; otherwise the transaction runs on the
    // caller's connection.
    if (con == null)
    {
      _bbDatabase.getConnectionManager().performTransaction(transaction);
    }
    else
    {
      _bbDatabase.getConnectionManager().performTransaction(transaction, con);
    }
  }

  /**
   * <p>
   * Persist List.
   * </p>
   *
   * @param list
   *          the list
   * @param con
   *          the con
   * @throws ValidationException
   *           the validation exception
   * @throws PersistenceException
   *           the persistence exception
   */
  private void persistList(RecipientList list, Connection con)
    throws ValidationException, PersistenceException
  {
    super.doPersist(RecipientListDbMap.MAP, list, con);
  }


  /**
   * <p>
   * The Class PersistHeavyTransaction.
   * </p>
   */
  private class PersistHeavyTransaction
    extends DatabaseTransaction
  {

    /** The list. */
    private final RecipientList _list;

    /** The recipient persister. */
    private final RecipientDbPersister _recipientPersister;

    /**
     * <p>
     * Instantiates a new persit heavy transaction.
     * </p>
     *
     * @param list
     *          the list
     * @throws PersistenceException
     *           the persistence exception
     */
    public PersistHeavyTransaction(RecipientList list)
      throws PersistenceException
    {
      super("Persist Recipient List");
      _list = list;
      _recipientPersister = RecipientDbPersister.Default.getInstance();
    }

    /* (non-Javadoc)
     * @see blackboard.db.DatabaseTransaction#run(java.sql.Connection)
     */
    @Override
    public void run(Connection con)
    throws PersistenceException, ValidationException
    {
      // A list counts as an update only when it already has an id that its container reports as
      // valid; a null or unset id means insert.
      Container container =
        (_list.getId() == null ? null : _list.getId().getContainer());
      boolean isUpdate =
        (container == null ? false : container.isValidId(_list.getId()));

      // Delete any Children
      if (isUpdate)
      {
        // Existing children are deleted first so the re-insert below does not duplicate them.
        this.deleteRecipients(con);
      }

      // The list row is written before the recipients so a new list gets its id, which
      // persistRecipients then copies into each child.
      persistList(_list, con);

      persistRecipients(con);
    }


    /**
     * Persist recipients.
     *
     * @param con
     *          the con
     * @throws PersistenceException
     *           the persistence exception
     * @throws ValidationException
     *           the validation exception
     */
    private void persistRecipients(Connection con)
      throws PersistenceException, ValidationException
    {
      // Persist Recipients
      for (Recipient recipient : _list.getRecipients())
      {
        RecipientImpl internalRecipient = (RecipientImpl) recipient;
        // Every recipient is pointed at this list's id, whatever parent it held before.
        internalRecipient.setParentListId(_list.getId());
        _recipientPersister.persist(internalRecipient, con);
      }
    }


    /**
     * Delete recipients.
     *
     * @param con
     *          the con
     * @throws KeyNotFoundException
     *           the key not found exception
     * @throws PersistenceException
     *           the persistence exception
     */
    private void deleteRecipients(Connection con)
      throws KeyNotFoundException, PersistenceException
    {
      // After the bulk delete the in-memory recipients still carry their old ids; resetting them
      // to UNSET_ID below makes persist insert them rather than update rows that no longer exist.
      this._recipientPersister.deleteByListId(_list.getId(), con);
      for (Recipient recipient : _list.getRecipients())
      {
        RecipientImpl internalRecipient = (RecipientImpl) recipient;
        internalRecipient.setId(Id.UNSET_ID);
      }
    }
  }

}
