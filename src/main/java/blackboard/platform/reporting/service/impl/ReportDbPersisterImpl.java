/*
 * Persists Report objects through the default identifiable persister bound to the report mapping,
 * and checks create, modify and delete permissions that are all named after Report.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.base.AppVersion;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistPermission;
import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.service.ReportDbPersister;

public class ReportDbPersisterImpl extends DefaultIdentifiableDbPersister<Report> implements ReportDbPersister {

    /**
     * One permission name is shared by all three operations; only the action string differs.
     */
    private static final String permName = "Report";
    public ReportDbPersisterImpl() {
      super(ReportMappingFactory.getMap(), false);
    }
    
    @Override
    public void init(BbPersistenceManager pManager, AppVersion appVersion)
    {
      // These are assigned before super.init, so they are already set when the base initialization
      // runs.
      _createPermission = new PersistPermission(permName, "create");
      _modifyPermission = new PersistPermission(permName, "modify");
      _deletePermission = new PersistPermission(permName, "delete");

      super.init(pManager, appVersion);
    }

}
