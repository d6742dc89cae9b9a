package blackboard.platform.reporting.service;

import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.reporting.service.impl.ReportDefinitionType;

import java.sql.Connection;

/**
 * This interface is used to persist the ReportDefinitionType.
 */
public interface ReportDefinitionTypeDbPersister extends IdentifiableDbPersister<ReportDefinitionType>
{
  /**
   * This field reads TYPE before its textual declaration. That works because TYPE is a
   * compile-time constant and is inlined, so moving it or making it non-constant could pass null
   * here.
   */
  public static final DbPersisterFactory<ReportDefinitionTypeDbPersister> Default = 
    DbPersisterFactory.newInstance(ReportDefinitionTypeDbPersister.class, ReportDefinitionTypeDbPersister.TYPE);

  /**
   * This is the key passed to the persister factory when it creates the default instance.
   */
  public static final String TYPE = "ReportDefinitionTypeDbPersister"; //$NON-NLS-1$

  /**
  * Deletes all report definition types of a resource definition.
  *
  * @param resourceDefinitionID
  * @param conn
  * @throws KeyNotFoundException
  * @throws PersistenceException
  */
  public void deleteAllTypesByResourceDefinition(Id resourceDefinitionID, Connection conn) throws KeyNotFoundException, PersistenceException;
};
