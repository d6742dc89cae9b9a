/*
 * Declares loading of DeploymentAnnouncement records by deployment id, with one overload that
 * takes no Connection and one that runs on a caller's Connection. Default is the factory callers
 * use to obtain an implementation, registered under the same name as TYPE.
 */
package blackboard.platform.deployment.service.internal;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbLoader;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.DeploymentAnnouncement;

import java.sql.Connection;
import java.util.List;

public interface DeploymentAnnouncementDbLoader extends IdentifiableDbLoader<DeploymentAnnouncement>
{
	public static final String TYPE = "DeploymentAnnouncementDbLoader";
	public static final DbLoaderFactory<DeploymentAnnouncementDbLoader> Default = DbLoaderFactory.newInstance(DeploymentAnnouncementDbLoader.class, "DeploymentAnnouncementDbLoader");

	public List<DeploymentAnnouncement> loadByDeploymentId(Id deploymentId) throws KeyNotFoundException, PersistenceException;
	
	public List<DeploymentAnnouncement> loadByDeploymentId(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException;

}
