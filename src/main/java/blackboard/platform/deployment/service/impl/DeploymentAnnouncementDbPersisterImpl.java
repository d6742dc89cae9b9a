/*
 * Persists DeploymentAnnouncement objects by giving the shared DeploymentAnnouncementDbMap to the
 * generic identifiable persister; the only other thing its constructor does is pass false to the
 * base class.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.platform.deployment.DeploymentAnnouncement;
import blackboard.platform.deployment.service.internal.DeploymentAnnouncementDbPersister;

public class DeploymentAnnouncementDbPersisterImpl extends DefaultIdentifiableDbPersister<DeploymentAnnouncement> implements DeploymentAnnouncementDbPersister
{
    public DeploymentAnnouncementDbPersisterImpl() {
        super(DeploymentAnnouncementDbMap.MAP, false);
    }
}
