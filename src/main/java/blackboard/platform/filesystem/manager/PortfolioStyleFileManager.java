package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * PortfolioStyleFileManager knows the folder of a portfolio style's files:
 * &lt;vi data&gt;/portfoliostyles/&lt;style id&gt;.
 */
public class PortfolioStyleFileManager extends AbstractFileManager
{
  private static final String FOLDER = "portfoliostyles";

  @Override
  public File getRootDirectory(Id styleId) throws FileSystemException
  {
    // Style files live under the shared VI data folder, not under any course folder.
    return new File(new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), FOLDER),
                    styleId.toExternalString());
  }

  /**
   * Copies the files of one style to another; a style without files copies nothing.
   */
  public static void copyFileContentFolder(Id sourceStyleId, Id targetStyleId)
    throws FileSystemException, IOException
  {
    // A fresh manager is enough here, because the path depends only on the style id and the VI
    // data folder.
    PortfolioStyleFileManager mgr = new PortfolioStyleFileManager();
    File source = mgr.getRootDirectory(sourceStyleId);
    // A style that never had files has no folder. Returning leaves the target untouched.
    if (!source.exists())
    {
      return;
    }
    FileUtil.copyDirectory(source, mgr.getRootDirectory(targetStyleId));
  }
}
