/*
 * Writes and deletes ConferenceOwner rows through ConferenceOwnerDbMap.MAP. Each overload without
 * a Connection passes null to its Connection overload. That overload checks a permission first,
 * then builds a persist or delete query from the map and hands it to the base persister along with
 * the given connection. Deletes match either the primary key or an owner id paired with its owner
 * type, the same pairs the loader filters on.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ConferenceOwnerDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 * This ConferenceOwnerDbPersisterImpl class is an implementation class for ConferenceOwnerDbPersister interface.
 *
 */
public class ConferenceOwnerDbPersisterImpl extends NewBaseDbPersister<ConferenceOwner> implements ConferenceOwnerDbPersister
{
  /**
   * Both permissions are named for "Conference", not for ConferenceOwner, so owner rows are
   * governed by the same persist and delete rights as conferences.
   */
  private final PersistPermission _persistPermission = new PersistPermission("Conference", "persist");  
  private final PersistPermission _deletePermission = new PersistPermission("Conference", "delete");   
    
  /**
   * This override adds nothing beyond the base initialization.
   */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);    
  }
  
  public void persist(ConferenceOwner conferenceOwner) throws ValidationException, PersistenceException
  {
    persist(conferenceOwner, null);
  }

  public void persist(ConferenceOwner conferenceOwner, Connection con) throws ValidationException, PersistenceException
  {
    SecurityUtil.checkPermission(_persistPermission);    
    
    super.doPersist(ConferenceOwnerDbMap.MAP, conferenceOwner, con);
  }
  
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {    
    deleteById(id, null);    
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The permission check runs before the delete query is built or run.
    SecurityUtil.checkPermission(_deletePermission);
    
    DeleteProcedureQuery query = new DeleteProcedureQuery(ConferenceOwnerDbMap.MAP);
    query.addParameter("id", id);
    // con is null when the call comes through deleteById(Id), and runQuery receives it unchanged.
    super.runQuery(query, con);   
  }

  public void deleteByCourseId(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteByCourseId(id, null);        
  }

  public void deleteByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    
    DeleteProcedureQuery query = new DeleteProcedureQuery(ConferenceOwnerDbMap.MAP);
    // Setting both OwnerId and OwnerName limits the delete to the course owner with this id.
    // Without OwnerName, a group or system owner with the same owner_pk1 value would also match.
    query.addParameter("OwnerId", id);
    query.addParameter("OwnerName", ConferenceOwner.OwnerType.COURSE);
    super.runQuery(query, con);      
  }
    
  public void deleteByGroupId(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteByGroupId(id, null);        
  }

  public void deleteByGroupId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    
    DeleteProcedureQuery query = new DeleteProcedureQuery(ConferenceOwnerDbMap.MAP);
    // Works like deleteByCourseId, except that OwnerName is GROUP, which the map stores as GROUPS
    // in owner_table.
    query.addParameter("OwnerId", id);
    query.addParameter("OwnerName", ConferenceOwner.OwnerType.GROUP);
    super.runQuery(query, con);      
  }
}
