/*
 * Persists ReportPublication beans through the shared report_pub_ctx mapping, with create, modify
 * and delete operations guarded by permissions under the name ReportPublication.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.base.AppVersion;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistPermission;
import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.platform.reporting.ReportPublication;
import blackboard.platform.reporting.service.ReportPublicationDbPersister;

/**
 * Database persister for the <code>ReportPublication</code> bean. This class allows generic persistence operations
 * (create, modify, delete) on the bean.
 * 
 */
public class ReportPublicationDbPersisterImpl extends DefaultIdentifiableDbPersister<ReportPublication> implements
    ReportPublicationDbPersister
{
  
  private static final String permName = "ReportPublication";

  public ReportPublicationDbPersisterImpl()
  {
    super(ReportPublicationMappingFactory.getMap(), false);    
  }

  /** {@inheritDoc} */
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // The three permissions are assigned before delegating to super.init, so they are already
    // present while the base class initializes.
    this._createPermission = new PersistPermission(permName, "create");
    this._modifyPermission = new PersistPermission(permName, "modify");
    this._deletePermission = new PersistPermission(permName, "delete");
    super.init(pm, appVersion);
  }

}
