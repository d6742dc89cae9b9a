package blackboard.platform.filesystem;

import blackboard.platform.BbServiceManager;

/**
 * The FileSystemServiceFactory fetches the FileSystemService from the BbServiceManager
 *
 */
public class FileSystemServiceFactory {
  /**
   * Gets an instance of the File System Service.
   *
   * @return FileSystemService instance
   */
  public static final FileSystemService getInstance() {
    // Every call goes to the service manager, so a caller that keeps the result must not outlive
    // service reinitialization.
    return (FileSystemService)BbServiceManager.safeLookupService(FileSystemService.class);
  }
}
