/*
 * Persists the links between report definitions and work contexts, and deletes a link by its pair
 * of definition id and context id.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.persist.impl.DeleteQuery;
import blackboard.platform.reporting.ReportDefContextAssociation;
import blackboard.platform.reporting.service.ReportDefContextAssociationDbPersister;

import java.sql.Connection;

public class ReportDefContextAssociationDbPersisterImpl extends DefaultIdentifiableDbPersister<ReportDefContextAssociation> implements ReportDefContextAssociationDbPersister {

  public ReportDefContextAssociationDbPersisterImpl() {
    super(ReportDefContextAssociationMappingFactory.getMap(), false);
  }

    @Override
    public void deleteByDefAndContext(Id reportDef, Id workContext) throws PersistenceException {
        // A null connection is passed to the connection-taking overload.
        deleteByDefAndContext(reportDef, workContext, null);
    }
    @Override
    public void deleteByDefAndContext(Id reportDef, Id workContext, Connection conn) throws PersistenceException {
        // Both equality criteria are added to the same delete, so only rows matching this
        // definition and this context are removed.
        DeleteQuery q = new DeleteQuery(ReportDefContextAssociationMappingFactory.getMap());
        q.getCriteria().add(q.getCriteria().equal(ReportDefContextAssociationDef.REPORT_DEFINITION_ID, reportDef));
        q.getCriteria().add(q.getCriteria().equal(ReportDefContextAssociationDef.WORK_CONTEXT_ID, workContext));
        
        runQuery(q, conn);
    }

}
