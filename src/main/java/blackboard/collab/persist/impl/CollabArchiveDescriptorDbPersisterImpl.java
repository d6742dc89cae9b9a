/*
 * Saves and deletes archive descriptors through the inherited NewBaseDbPersister helpers, all
 * driven by CollabArchiveDescriptorDbMap.MAP. Each method without a connection passes null to its
 * two-argument overload. Each delete builds a DeleteProcedureQuery over the map with one parameter
 * named after a mapping. "id" selects a single descriptor by pk1, and "CollabSessionId" selects
 * the descriptors tied to one session.
 */
package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.persist.CollabArchiveDescriptorDbPersister;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class CollabArchiveDescriptorDbPersisterImpl extends NewBaseDbPersister<CollabArchiveDescriptor>
    implements CollabArchiveDescriptorDbPersister
{

  /* (non-Javadoc)
   * @see blackboard.collab.persist.CollabArchiveDescriptorDbPersister#persist(blackboard.collab.data.CollabArchiveDescriptor)
   */
  @Override
  public void persist(CollabArchiveDescriptor target) 
      throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  /* (non-Javadoc)
   * @see blackboard.collab.persist.CollabArchiveDescriptorDbPersister#persist(blackboard.collab.data.CollabArchiveDescriptor, java.sql.Connection)
   */
  @Override
  public void persist(CollabArchiveDescriptor target, Connection con)
      throws ValidationException, PersistenceException
  {
      // The map supplies the table, the columns and their INPUT or OUTPUT marks to doPersist.
      super.doPersist(CollabArchiveDescriptorDbMap.MAP, target, con);
  }

  /* (non-Javadoc)
   * @see blackboard.collab.persist.CollabArchiveDescriptorDbPersister#deleteById(blackboard.persist.Id)
   */
  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /* (non-Javadoc)
   * @see blackboard.collab.persist.CollabArchiveDescriptorDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(CollabArchiveDescriptorDbMap.MAP);

    // The parameter name must match a mapping name in the map; "id" is the one bound to pk1.
    query.addParameter("id", id);

    super.runQuery(query, con);
  }


  /* (non-Javadoc)
   * @see blackboard.collab.persist.CollabArchiveDescriptorDbPersister#deleteBySessionId(blackboard.persist.Id)
   */
  @Override
  public void deleteBySessionId(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteBySessionId(id, null);
  }

  /* (non-Javadoc)
   * @see blackboard.collab.persist.CollabArchiveDescriptorDbPersister#deleteBySessionId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public void deleteBySessionId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(CollabArchiveDescriptorDbMap.MAP);

    // "CollabSessionId" is the mapping bound to collab_session_pk1, so this call targets every
    // descriptor of the given session rather than one row.
    query.addParameter("CollabSessionId", id);

    super.runQuery(query, con);
  }
  
}
