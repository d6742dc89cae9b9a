package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;

/**
 * SessionFileManager knows how to create and find File objects within session cache.
 */
public class SessionFileManager extends AbstractFileManager
{

  /**
   * Returns the location of the file cache system for a session.
   * Returns {@code <root>/sessions/<digits of pk1>/session} where {@code <root>} is the VI data directory location.
   * @param session
   * @return File cache location for a session.
   */
  @Override
  public File getRootDirectory(Id session) throws FileSystemException
  {
    try {
      File root = getRootDirectory();
      // Each digit of the pk1 becomes its own directory level, so pk1 407 resolves to
      // <root>/sessions/4/0/7/session.
      root = new File(root, getSessionPath(session));
      return root;
    } catch(Exception e) {
      String errMsg = buildMessage("filesys.err.dir.module");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Builds the path relative to the sessions root, with '/' between levels and no leading or
   * trailing slash.
   */
  private String getSessionPath(Id session) {

    // An Id that is not a PkId falls back to 0, so every such session shares the path 0/session.
    int pk1 = 0;
    if (session instanceof PkId) {
      pk1 = ((PkId)session).getPk1();
    }
    String id = String.valueOf(pk1);

    // one directory level per digit of the id
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < id.length(); i++) {
      if (i > 0) {
        sb.append('/');
      }
      sb.append(id.charAt(i));
    }
    // A pk1 of 0 still has one digit, giving "0/session" and never an empty path.
    sb.append('/').append("session");
    return sb.toString();

  }

  /**
   * Returns the absolute url for the sessions virtual installation level cache
   * url = /sessions/N1/N2/N3/session/
   * @param session 
   * @return File cache location for the session
   */
  @Override
  public String getWebRootDirectory(Id session) throws FileSystemException
  {
    StringBuilder sb = new StringBuilder();
    try
    {
      sb.append(getWebRootDirectory());
      // The root already ends in '/', so no separator is needed before the session path; pk1 12
      // gives /sessions/1/2/session/.
      sb.append(getSessionPath(session));
      sb.append('/');
    } catch(Exception e) {
      String errMsg = buildMessage("filesys.err.dir.module");
      throw new FileSystemException(errMsg, e);
    }
    return sb.toString();
  }

  
  
  /**
   * Returns the virtual installation level root directory 
   * @return File 
   */
    public File getRootDirectory() throws FileSystemException
        {
          try
          {
            // Only the shared sessions directory is created here; the per-session subdirectories
            // are not created by either method.
            File fSessionDir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), "sessions");
            if(!fSessionDir.exists())
            {
                // The mkdirs result is ignored, so a directory that cannot be created still comes
                // back as a File.
                fSessionDir.mkdirs();
            }
            return fSessionDir;
          }
          catch(Exception e)
          {
            String errMsg = buildMessage("filesys.err.dir.session");
            throw new FileSystemException(errMsg, e);
          }
        }

  
  /**
   * Returns the top level sessions cache directory 
   * @return root folder for sessions cache
   */
  public String getWebRootDirectory()
  {
    StringBuilder sb = new StringBuilder();
    sb.append('/').append("sessions").append('/');
    return sb.toString();
  }

}
