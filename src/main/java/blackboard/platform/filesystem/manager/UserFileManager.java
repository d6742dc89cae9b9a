package blackboard.platform.filesystem.manager;

import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;

/**
 * UserFileManager knows how to create and find File objects within a user's context.
 */
public class UserFileManager extends AbstractFileManager
{
 
  /**
   * The web path is resolved against the VI data directory, so its leading '/' does not make it
   * absolute here.
   */
  public File getAvatarDirectory(boolean userUploaded, boolean defaultInitLoc, Id userId) throws FileSystemException {
    String strAvatarDir = getWebAvatarDirectory(userUploaded, defaultInitLoc, userId);

    File fAvatarDir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), strAvatarDir);
    if (!fAvatarDir.exists())
    {
      fAvatarDir.mkdirs();
    }
    return fAvatarDir;
  }
  
  /**
   * @return the web dir location on the server for the location of the image, with the path relative
   *   to the VI data directory. If userId is provided, then add on the user portion as well
   */
  public String getWebAvatarDirectory(boolean userUploaded, boolean defaultInitLoc, Id userId) {
    String strAvatarDir = null;
    // System avatars come from the registry-configured directory, while user uploads always go
    // under /avatar/custom/.
    if (!userUploaded) {
      SystemRegistryEntry imageDirEntry = null;

      try
      {
        SystemRegistryEntryDbLoader srel = SystemRegistryEntryDbLoader.Default.getInstance();
        imageDirEntry = srel.loadByKey("system_avatar_setting.image_dir");
      }
      catch(KeyNotFoundException knfe)
      {
        // do nothing
      }
      catch(PersistenceException e)
      {
        // A persistence failure is only logged, and the default directory is used instead.
        String errorMessage = "PersistenceException occured while retrieving system registry entry with key: " + "system_avatar_setting.image_dir";
        LogServiceFactory.getInstance().logError(errorMessage, e);
      }

      if(defaultInitLoc || imageDirEntry == null)
      {
        strAvatarDir = "/avatar/system/";
      }
      else
      {
        // Platform separators are turned into '/', and a leading '/' is added if missing, so the
        // value can be joined like the defaults.
        strAvatarDir = imageDirEntry.getValue().replace(File.separatorChar, '/');
        // leading slash required
        if (!strAvatarDir.startsWith(String.valueOf('/'))) {
          strAvatarDir = '/' + strAvatarDir;
        }
      }
    } else {
      strAvatarDir = "/avatar/custom/";
        
    }

    if(userId != null)
    {
      // Assumes the directory ends in '/'; the two defaults do, but a registry value without a
      // trailing slash would run straight into the user segment.
      strAvatarDir += "user" + userId.toExternalString() + '/';
    }
    return strAvatarDir;

  }
  

}
