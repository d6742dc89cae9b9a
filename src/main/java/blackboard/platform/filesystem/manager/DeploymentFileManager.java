/*
 * Maps a deployment id to its folder and to its web path, both built from the id's external string
 * under the deployments folder.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;

/**
 * DeploymentFileManager knows the folder of a deployment: &lt;vi data&gt;/deployments/&lt;id&gt;.
 */
public class DeploymentFileManager extends AbstractFileManager
{
  private static final String FOLDER = "deployments";

  @Override
  public File getRootDirectory(Id deploymentId) throws FileSystemException
  {
    return new File(new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), FOLDER),
                    deploymentId.toExternalString());
  }

  @Override
  public String getWebRootDirectory(Id deploymentId)
  {
    // This is plain string joining, e.g. /deployments/<external id>/, so unlike getRootDirectory
    // it declares no FileSystemException.
    return WEB_DELIMITER + FOLDER + WEB_DELIMITER + deploymentId.toExternalString() + WEB_DELIMITER;
  }
}
