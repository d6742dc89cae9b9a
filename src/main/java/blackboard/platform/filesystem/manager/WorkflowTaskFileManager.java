/*
 * Resolves per-entity workflow task storage as workflow_task/<external id> under the VI data
 * directory, with the matching web path /workflow_task/<external id>/. The directory is not
 * created here. Both unprotected variants always throw.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;

public class WorkflowTaskFileManager implements FileManager
{

  public final static String ROOT = "workflow_task";
  
  @Override
  public File getRootDirectory(Id entityId) throws FileSystemException
  {
    // A null entityId throws NullPointerException uncaught, not FileSystemException.
    return new File(new File(FileSystemServiceFactory.getInstance()
        .getVIDataDirectory(), ROOT), entityId.getExternalString());
  }

  @Override
  public String getWebRootDirectory(Id entityId)
  {
    return "/" + ROOT + "/" + entityId.getExternalString() + '/';
  }

  @Override
  public File getUnprotectedRootDirectory(Id entityId)
  {
    // Any call fails with IllegalAccessError, so no unprotected path is ever returned.
    throw new IllegalAccessError();
  }
  
  @Override
  public String getUnprotectedWebRootDirectory(Id entityId)
  {
    throw new IllegalAccessError();
  }
}
