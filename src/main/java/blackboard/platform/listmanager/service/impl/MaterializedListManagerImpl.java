/*
 * Serves materialized lists by handing each call to a loader or persister fetched from its
 * Default.getInstance() and passing the caller's Connection straight through. Checked
 * PersistenceException and ValidationException failures are rethrown as ListManagementException.
 * Callers need not catch it, because none of these methods declares a throws clause for it.
 * getNumberOfRecipients differs: it lets PersistenceException out and passes no Connection. No
 * state is kept between calls, so the methods can be called in any order.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.MaterializedListMemberCount;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.listmanager.service.MaterializedListDbLoader;
import blackboard.platform.listmanager.service.MaterializedListDbPersister;
import blackboard.platform.listmanager.service.MaterializedListManager;
import blackboard.platform.listmanager.service.MaterializedListSearch;

import java.sql.Connection;
import java.util.List;

/**
 * @see blackboard.platform.listmanager.service.MaterializedListManager
 */
public class MaterializedListManagerImpl implements MaterializedListManager
{
  public MaterializedList loadById(Id id, Connection conn)
  {
    try
    {
      // The loader is looked up on every call instead of being held in a field, so this class
      // keeps no state of its own.
      MaterializedListDbLoader loader = MaterializedListDbLoader.Default.getInstance();
      MaterializedList list = loader.loadById(id, conn);
      return list;
    }
    catch(PersistenceException e)
    {
      // The checked failure is rewrapped with its cause attached, so callers only ever see
      // ListManagementException from this method.
      throw new ListManagementException("Error loading Materialized List", e);
    }
  }
  
  
  public void deleteById(Id id, Connection conn)
  {
    try
    {
      MaterializedListDbPersister persister = MaterializedListDbPersister.Default.getInstance();
      persister.deleteById(id, conn);
    }
    catch(PersistenceException e)
    {
      throw new ListManagementException("Error deleting List Definition ID:" + id, e);
    }
  }
  
  public void persist(MaterializedList materializedList, Connection conn)
  {
    try
    {
      MaterializedListDbPersister persister = MaterializedListDbPersister.Default.getInstance();
      // The persister can reject the list with a ValidationException as well as fail in the
      // database. Both are caught below with the same message, so only the attached cause tells
      // them apart.
      persister.persist(materializedList, conn);
    }
    catch(PersistenceException e)
    {
      throw new ListManagementException("Error persisting Materialized List", e);
    }
    catch (ValidationException e)
    {
      throw new ListManagementException("Error persisting Materialized List", e);
    }
  }


  public List<MaterializedList> loadByListDefinitionId(Id id, MaterializedListSearch search, Connection conn)
  {
    // Behaves as the four-argument form with withRecipientCount set to false.
    return this.loadByListDefinitionId(id, search, false, conn);
  }


  public List<MaterializedList> loadByListDefinitionId(Id id, MaterializedListSearch search, boolean withRecipientCount, Connection conn)
  {
    try {
      MaterializedListDbLoader loader = MaterializedListDbLoader.Default.getInstance();
      return loader.loadByListDefinitionId(id, search, withRecipientCount, conn);
    }
    catch(PersistenceException e)
    {
      throw new ListManagementException("Error loading Materialized List", e);
    }
  }

  public MaterializedList loadByName(Id  listDefinitionId, String name, boolean withRecipientCount, Connection conn)
  {
    try
    {
      MaterializedListDbLoader loader = MaterializedListDbLoader.Default.getInstance();
      // Matching on the list definition and name is done entirely by the loader. This method only
      // adds the exception wrapping.
      return loader.loadByName(listDefinitionId, name, withRecipientCount, conn);
    }
    catch(PersistenceException e)
    {
      throw new ListManagementException("Error loading Materialized List", e);
    }
  }
  
  public MLDependencyType checkDependencies(Id mLId, Connection con)
  {
    try
    {
      MaterializedListDbLoader loader = MaterializedListDbLoader.Default.getInstance();
      return loader.checkDependencies(mLId, con);
    }
    catch(PersistenceException e)
    {
      throw new ListManagementException("Error loading Materialized List", e);
    }
  }


  public List<MaterializedListMemberCount> getNumberOfRecipients(List<Id> mLIdList, DeployableInstrument.DuplicationTolerance scrubbingLevel,
      DeployableInstrument.DeploymentOptions[] deploymentOptions) throws PersistenceException
  {
    MaterializedListDbLoader loader = MaterializedListDbLoader.Default.getInstance();
    // Unlike the other methods, a PersistenceException from this call is not rewrapped and reaches
    // the caller, and no Connection is handed to the loader.
    return loader.getNumberOfRecipients(mLIdList, scrubbingLevel, deploymentOptions);
  }
}
