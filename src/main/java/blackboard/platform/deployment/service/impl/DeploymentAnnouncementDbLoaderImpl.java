/*
 * Loads DeploymentAnnouncement rows through the shared DeploymentAnnouncementDbMap, which the
 * constructor hands to the generic identifiable loader. Each lookup builds a select on that map
 * filtered by deploymentId and lets the base class turn the matching rows into a list.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultIdentifiableDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.deployment.DeploymentAnnouncement;
import blackboard.platform.deployment.service.internal.DeploymentAnnouncementDbLoader;

import java.sql.Connection;
import java.util.List;

public class DeploymentAnnouncementDbLoaderImpl extends DefaultIdentifiableDbLoader<DeploymentAnnouncement> implements DeploymentAnnouncementDbLoader
{
    public DeploymentAnnouncementDbLoaderImpl() {
        super(DeploymentAnnouncementDbMap.MAP);
    }

    @Override
    public List<DeploymentAnnouncement> loadByDeploymentId(final Id deploymentId) throws KeyNotFoundException, PersistenceException {
        // Delegates with a null connection, so both overloads run the same query.
        return this.loadByDeploymentId(deploymentId, null);
    }
    
    @Override
    public List<DeploymentAnnouncement> loadByDeploymentId(final Id deploymentId, final Connection con) throws KeyNotFoundException, PersistenceException {
        final SimpleSelectQuery query = new SimpleSelectQuery(DeploymentAnnouncementDbMap.MAP, "da");
        // deploymentId is the property name that the map binds to the deployment_pk1 column, so
        // this filter targets that column.
        query.addWhere("deploymentId", deploymentId);
        return super.loadList(query, con);
    }
}
