/*
 * Loads the work contexts a report definition is linked to. It inner-joins work-context info to
 * the association map on the association's workContextId and filters on the definition id,
 * returning only the work-context objects.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultIdentifiableDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.reporting.ReportDefContextAssociation;
import blackboard.platform.reporting.service.ReportDefContextAssociationDbLoader;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.service.impl.WorkContextInfoDbMapFactory;

import java.sql.Connection;
import java.util.List;

public class ReportDefContextAssociationDbLoaderImpl extends
        DefaultIdentifiableDbLoader<ReportDefContextAssociation> implements
        ReportDefContextAssociationDbLoader {

    @Override
    public List<WorkContextInfo> loadAssociationsByReportDef(Id defId, boolean includeChildren, Connection conn) 
            throws PersistenceException {
        // Only direct associations are supported; asking for child contexts throws
        // UnsupportedOperationException before any query runs.
        if(includeChildren) {
            throw new UnsupportedOperationException("Loading the full hierarchy not currently supported");
        }
        SimpleJoinQuery q = new SimpleJoinQuery(WorkContextInfoDbMapFactory.getMap(), "w");
        // Makes the loader return WorkContextInfo objects directly, matching the return type,
        // rather than a list of objects per row.
        q.setSingleObject(true);
        SimpleJoinQuery.Join assoc = q.addJoin(SimpleJoinQuery.JoinType.Inner, ReportDefContextAssociationMappingFactory.getMap(), "a", ReportDefContextAssociationDef.WORK_CONTEXT_ID, "id", false);
        // The definition filter sits on the inner join's criteria, so contexts without an
        // association for this definition are not returned.
        assoc.getCriteria().add(assoc.getCriteria().equal(ReportDefContextAssociationDef.REPORT_DEFINITION_ID, defId));
        
        return new QueryLoader<WorkContextInfo>().loadList(this, q, conn);
    }

    @Override
    public List<WorkContextInfo> loadAssociationsByReportDef(Id defId, boolean includeChildren) throws PersistenceException {
        // A null connection is passed to the connection-taking overload.
        return loadAssociationsByReportDef(defId, includeChildren, null);
        
    }
    public ReportDefContextAssociationDbLoaderImpl() {
        super(ReportDefContextAssociationMappingFactory.getMap());
    }

}
