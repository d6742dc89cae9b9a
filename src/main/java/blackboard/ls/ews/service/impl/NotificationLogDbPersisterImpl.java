/*
 * Saves and deletes notification log entries through the base persister and the log object map.
 * The one-argument methods pass a null connection to their two-argument forms.
 */
package blackboard.ls.ews.service.impl;

import blackboard.data.ValidationException;
import blackboard.ls.ews.NotificationLog;
import blackboard.ls.ews.impl.NotificationLogDbObjectMap;
import blackboard.ls.ews.service.NotificationLogDbPersister;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

/**
 * Stores and deletes entries of the log of sent notifications (table ews_log) with plain SQL.
 */
public class NotificationLogDbPersisterImpl extends NewBaseDbPersister<NotificationLog>
    implements NotificationLogDbPersister
{
  public NotificationLogDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void persist(NotificationLog notificationLog) throws ValidationException, PersistenceException
  {
    persist(notificationLog, null);
  }

  @Override
  public void persist(NotificationLog notificationLog, Connection connection)
      throws ValidationException, PersistenceException
  {
    // The mapping between NotificationLog fields and columns comes from
    // NotificationLogDbObjectMap.MAP, which is handed to doPersist.
    super.doPersist(NotificationLogDbObjectMap.MAP, notificationLog, connection);
  }

  @Override
  public void deleteById(Id notificationLogId) throws KeyNotFoundException, PersistenceException
  {
    deleteById(notificationLogId, null);
  }

  @Override
  public void deleteById(Id notificationLogId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    // Deletes the row whose mapped id equals the given Id. The loader's loadById selects on the
    // same id property.
    super.runQuery(new DeleteByIdQuery(NotificationLogDbObjectMap.MAP, "id", notificationLogId), connection);
  }
}
