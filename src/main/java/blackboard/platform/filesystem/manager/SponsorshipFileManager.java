/*
 * Maps a sponsor Id to its storage location, both as a web path of the form /sponsors/<external
 * id>/ and as the directory sponsors/<external id> under the VI data directory. The directory is
 * created when it is first requested. Both methods wrap any failure in a FileSystemException with
 * the filesys.err.dir.sponsors message, including the NullPointerException from a null Id.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;

/**
 * SponsorshipFileManager knows how to create and find File objects within a sponsor's context.
 */
public class SponsorshipFileManager extends AbstractFileManager
{

  @Override
  public String getWebRootDirectory(Id sponsorsId) throws FileSystemException
  {
    StringBuilder webSponsorsDir = new StringBuilder();
    
    try
    {
      webSponsorsDir.append('/');
      webSponsorsDir.append("sponsors");
      webSponsorsDir.append('/');
      // The Id's external string is the only per-sponsor path segment, so the web path and the
      // disk directory always name the same sponsor.
      webSponsorsDir.append(sponsorsId.toExternalString());
      webSponsorsDir.append('/');
    }
    catch(Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.sponsors");
      throw new FileSystemException(errMsg, e);
    }
    
    return webSponsorsDir.toString();
  }


  @Override
  public File getRootDirectory(Id sponsorsId) throws FileSystemException
  {
    try
    {
      File fSponsorsDir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), "sponsors");
      fSponsorsDir = new File(fSponsorsDir, sponsorsId.toExternalString());
      // Existing directories are reused as they are; mkdirs also creates the sponsors parent if
      // needed.
      if(!fSponsorsDir.exists())
      {
        fSponsorsDir.mkdirs();
      }
      return fSponsorsDir;
    }
    catch(Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.sponsors");
      throw new FileSystemException(errMsg, e);
    }
  }

}
