/*
 * Implements the queued-task loader by building a SimpleSelectQuery over the shared
 * QueueTaskDbMap.MAP and passing it to the NewBaseDbLoader helpers: loadObject for a single task
 * and loadList for lists. Every overload without a Connection forwards to its Connection overload,
 * passing null as the connection. Every list query orders by the createdDate property. The
 * property names used in the where and order clauses must match the mapping names registered in
 * QueueTaskDbMap.
 */
package blackboard.platform.queue.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.queue.persist.QueueTaskDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Data loader implementation for QueueTask domain objects.
 * 
 */
public class QueueTaskDbLoaderImpl extends NewBaseDbLoader<QueueTask> implements
    QueueTaskDbLoader
{
  /* (non-Javadoc)
   * @see blackboard.platform.queue.persist.QueueTaskDbLoader#loadById(blackboard.persist.Id)
   */
  @Override
  public final QueueTask loadById(Id id) 
     throws KeyNotFoundException, PersistenceException
  {
    // Passes null as the connection, so this overload and the two-argument one share one query
    // path.
    return loadById(id, null);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.queue.persist.QueueTaskDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public final QueueTask loadById(Id id, Connection con) 
     throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(QueueTaskDbMap.MAP);
    // "id" is the mapping name for the pk1 column in QueueTaskDbMap, so this filters on the
    // primary key.
    query.addWhere("id", id);
    // loadObject returns the mapped object untyped here, hence the cast to QueueTask.
    return (QueueTask)super.loadObject(query, con);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.queue.persist.QueueTaskDbLoader#loadAll()
   */
  @Override
  public List<QueueTask> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.queue.persist.QueueTaskDbLoader#loadAll(java.sql.Connection)
   */
  @Override
  public List<QueueTask> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(QueueTaskDbMap.MAP);
    // The boolean sets the sort direction as SimpleSelectQuery defines it; the other list loads
    // pass the same value, so they all order their results alike.
    query.addOrderBy("createdDate", true);
    return super.loadList(query, con);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.queue.persist.QueueTaskDbLoader#loadByEntryNodeAndStatus(java.lang.String, blackboard.platform.queue.data.QueueTask.Status)
   */
  @Override
  public List<QueueTask> loadByEntryNodeAndStatus(String strNodeName, QueueTask.Status status) throws KeyNotFoundException, PersistenceException
  {
    return loadByEntryNodeAndStatus(strNodeName, status, null);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.queue.persist.QueueTaskDbLoader#loadByEntryNodeAndStatus(java.lang.String, blackboard.platform.queue.data.QueueTask.Status, java.sql.Connection)
   */
  @Override
  public List<QueueTask> loadByEntryNodeAndStatus(String strNodeName, QueueTask.Status status, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(QueueTaskDbMap.MAP);
    // "EntryNode" and "Status" must match the mapping names in QueueTaskDbMap exactly; the status
    // enum is matched through the enum mapping registered there.
    query.addWhere("EntryNode", strNodeName);
    query.addWhere("Status", status);
    query.addOrderBy("createdDate", true);
    return super.loadList(query, con);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.queue.persist.QueueTaskDbLoader#loadAllLight()
   */
  @Override
  public List<QueueTask> loadAllLight() throws KeyNotFoundException, PersistenceException
  {
    return loadAllLight(null);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.queue.persist.QueueTaskDbLoader#loadAllLight(java.sql.Connection)
   */
  @Override
  public List<QueueTask> loadAllLight(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Load without the large argument and result columns.
    DbObjectMap lightMap = (DbObjectMap)QueueTaskDbMap.MAP.clone();
    // The mappings are removed from a clone rather than from MAP, because MAP is shared by every
    // other query here and by the persister, and removing them there would strip these columns
    // from every later load and save.
    lightMap.removeMapping("Arguments");
    lightMap.removeMapping("Results");
    // The query is built on the reduced map, so the two CLOB columns are left out of this select.
    SimpleSelectQuery query = new SimpleSelectQuery(lightMap);
    query.addOrderBy("createdDate", true);
    return super.loadList(query, con);
  }
}
