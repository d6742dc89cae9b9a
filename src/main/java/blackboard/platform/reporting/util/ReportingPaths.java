package blackboard.platform.reporting.util;

import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.reporting.ReportingException;

import java.io.File;

/**
 * Where reporting keeps its files, under the installation's system data folder: the imported
 * report packages (one folder per package) and the stored report output.
 */
public class ReportingPaths
{
  public static File getReportDefRoot()
  {
    // made on first use, as the file system service makes the system data folder
    File root = new File(reportingRoot(), "definitions");
    // The result is ignored, so a folder that already exists is fine.
    root.mkdirs();
    return root;
  }

  public static File getStoredReportRoot()
  {
    // This folder is not created here.
    return new File(reportingRoot(), "stored");
  }

  private static File reportingRoot()
  {
    try
    {
      return new File(FileSystemServiceFactory.getInstance().getVISystemDataDirectory(), "reporting");
    }
    catch (FileSystemException e)
    {
      // The lookup failure becomes unchecked, so callers of the path methods declare nothing.
      throw new ReportingException("The system data folder cannot be found", e);
    }
  }
}
