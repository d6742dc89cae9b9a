/*
 * Stores and removes ReportDefinitionType rows through the generic identifiable persister, using
 * the mapping from ReportDefinitionTypeMappingFactory. It also adds one bulk delete that clears
 * every type attached to a report definition, run on a connection the caller supplies.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.platform.reporting.service.ReportDefinitionTypeDbPersister;

import java.sql.Connection;

/**
 * Implementation of the ReportDefinitionTypeDbPersister interface
 */
public class ReportDefinitionTypeDbPersisterImpl extends DefaultIdentifiableDbPersister<ReportDefinitionType> implements ReportDefinitionTypeDbPersister
{
  public ReportDefinitionTypeDbPersisterImpl()
  {
    super(ReportDefinitionTypeMappingFactory.getMap(), false);
    // The persister's permission setup is keyed by this entity name.
    initPermissions("ReportDefinitionType");
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.platform.reporting.service.ReportDefinitionTypeDbPersister#deleteAllTypesByResourceDefinition(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteAllTypesByResourceDefinition(Id resourceDefinitionId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The given id is matched against the report_def_pk1 column through the REPORT_DEF_ID
    // property, so every type row for that definition is removed and no other row is touched.
    runQuery(new DeleteByIdQuery(ReportDefinitionTypeMappingFactory.getMap(), ReportDefinitionTypeDef.REPORT_DEF_ID, resourceDefinitionId), con);
  }
}
