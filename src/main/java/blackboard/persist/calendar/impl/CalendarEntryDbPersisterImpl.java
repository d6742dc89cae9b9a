/*
 * Saves and deletes calendar entries in the database by driving the generic base persister with
 * CalendarEntryDbMap. Each operation has a form without a connection that passes null to the form
 * taking a Connection, which leaves the choice of connection to the base class methods. init must
 * run before use so that the permission fields exist.
 */
package blackboard.persist.calendar.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.calendar.CalendarEntryDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class CalendarEntryDbPersisterImpl extends NewBaseDbPersister<CalendarEntry> implements CalendarEntryDbPersister
{

  public CalendarEntryDbPersisterImpl()
  {
  }

  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // These permissions are assigned before super.init so they are already in place when the base
    // class initialises.
    _createPermission = new PersistPermission("CalendarEntry", "create");
    _modifyPermission = new PersistPermission("CalendarEntry", "modify");
    _deletePermission = new PersistPermission("CalendarEntry", "delete");
    super.init(pm, appVersion);
  }

  public void persist(CalendarEntry target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(CalendarEntry target, Connection con) throws ValidationException,
      PersistenceException
  {
    super.doPersist(CalendarEntryDbMap.MAP, target, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The delete permission is checked before the delete query is built or run.
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(CalendarEntryDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

}
