/*
 * Declares the persister for DeploymentAnnouncement records; it adds nothing to
 * IdentifiableDbPersister but a TYPE name and a Default factory keyed by that same name.
 */
package blackboard.platform.deployment.service.internal;

import blackboard.persist.DbPersisterFactory;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.platform.deployment.DeploymentAnnouncement;

public interface DeploymentAnnouncementDbPersister extends IdentifiableDbPersister<DeploymentAnnouncement>
{
	public static final String TYPE = "DeploymentAnnouncementDbPersister";
	public static final DbPersisterFactory<DeploymentAnnouncementDbPersister> Default = DbPersisterFactory.newInstance(DeploymentAnnouncementDbPersister.class, "DeploymentAnnouncementDbPersister");

}
