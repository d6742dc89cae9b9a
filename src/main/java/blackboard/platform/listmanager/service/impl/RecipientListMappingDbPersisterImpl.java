/*
 * Deletes, saves and time-stamps recipient-list mapping rows through the inherited base persister,
 * with RecipientListMappingDbMap.MAP supplying the table and column mapping for every query. Rows
 * can be deleted by their own id or by a deployment id plus a list id. persist hands the object to
 * doPersist. updateSendTimes sets one timestamp on every mapping of a deployment that has not been
 * stamped yet.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.listmanager.service.RecipientListMappingDbPersister;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.Calendar;

public class RecipientListMappingDbPersisterImpl extends NewBaseDbPersister<RecipientListMapping> implements RecipientListMappingDbPersister
{

  public RecipientListMappingDbPersisterImpl() 
  {
    super(false);
  }

  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(RecipientListMappingDbMap.MAP);
    query.addWhere("id", id);
    super.runQuery(query, con);
  }
  
  public void delete(Id deploymentId, Id listId, Connection con) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(RecipientListMappingDbMap.MAP);
    // The deployment and list ids together pick out one list's mapping within one deployment,
    // using the property names from RecipientListMappingDef.
    query.addWhere(RecipientListMappingDef.DEPLOYMENT_PK1, deploymentId);
    query.addWhere(RecipientListMappingDef.RECIPIENT_LIST_PK1, listId);
    super.runQuery(query, con);  
  }

  public void persist(RecipientListMapping mappingDeployment, Connection con)
      throws ValidationException, PersistenceException
  {
    super.doPersist(RecipientListMappingDbMap.MAP, mappingDeployment, con);
  }

  
  public void updateSendTimes(Id deploymentId, Calendar timestamp) throws PersistenceException
  {
    GenericUpdateQuery query = new GenericUpdateQuery(RecipientListMappingDbMap.MAP);
    query.set(RecipientListMappingDef.SEND_TIME, timestamp);
    
    // Only stamp mappings of this deployment that have not been sent yet
    Criteria crit = query.getCriteria();
    crit.add(crit.equal(RecipientListMappingDef.DEPLOYMENT_PK1, deploymentId));
    // Rows that already have a send time are left alone, so a repeated call does not overwrite
    // earlier times. For example, if a deployment has three mappings and one was stamped before,
    // only the other two get this timestamp.
    crit.add(crit.isNull(RecipientListMappingDef.SEND_TIME));
    
    // Unlike the other methods, this one gets no Connection from its caller, so the update does
    // not run on a connection the caller supplies.
    super.runQuery(query, null);
  }
  
}
