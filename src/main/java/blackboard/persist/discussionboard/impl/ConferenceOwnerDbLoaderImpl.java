/*
 * Loads ConferenceOwner rows by building SimpleSelectQuery objects over ConferenceOwnerDbMap.MAP.
 * Each overload without a Connection passes null to its Connection overload. The filters use the
 * mapping names "id", "OwnerId" and "OwnerName", which must match the map. Lookups for a single
 * owner go through loadObject, while loadByOwnerType uses loadList to return a list.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ConferenceOwnerDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

/**
 * This is the db loader for ConferenceOwnerDbLoader.
 *
 */
public class ConferenceOwnerDbLoaderImpl extends NewBaseDbLoader<ConferenceOwner> implements ConferenceOwnerDbLoader
{
  public ConferenceOwner loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public ConferenceOwner loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ConferenceOwnerDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  public ConferenceOwner loadByCourseId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(id, null);
  }

  public ConferenceOwner loadByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // OwnerId is only the raw owner_pk1 value. Adding the OwnerName filter, which the map stores
    // in owner_table as COURSE_MAIN, limits the match to owners that are courses.
    SimpleSelectQuery query = new SimpleSelectQuery(ConferenceOwnerDbMap.MAP);
    query.addWhere("OwnerId", id);
    query.addWhere("OwnerName", ConferenceOwner.OwnerType.COURSE);
    return super.loadObject(query, con);
  }
  
  public ConferenceOwner loadByGroupId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadByGroupId(id, null);
  }

  public ConferenceOwner loadByGroupId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ConferenceOwnerDbMap.MAP);
    query.addWhere("OwnerId", id);
    // Works like loadByCourseId, but limits the match to rows whose owner_table holds GROUPS.
    query.addWhere("OwnerName", ConferenceOwner.OwnerType.GROUP);
    return super.loadObject(query, con);
  }
    
  public List<ConferenceOwner> loadByOwnerType(ConferenceOwner.OwnerType owner_type) throws KeyNotFoundException, PersistenceException
  {
    return loadByOwnerType(owner_type, null);
  }

  public List<ConferenceOwner> loadByOwnerType(ConferenceOwner.OwnerType owner_type, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ConferenceOwnerDbMap.MAP);    
    // This query filters only on owner type, so it is the one method in this loader that can
    // return SYSTEM owners.
    query.addWhere("OwnerName", owner_type);    
    return super.loadList(query, con);
  }  
}
