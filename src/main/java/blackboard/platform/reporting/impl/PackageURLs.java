package blackboard.platform.reporting.impl;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.util.ReportingPaths;
import blackboard.platform.security.AccessManagerService;
import blackboard.platform.security.AccessManagerServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FilePermission;
import java.io.IOException;
import java.net.SocketPermission;
import java.net.URL;

import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.ArrayList;
import java.util.PropertyPermission;

/**
 * Determine the resource URLs for a package.
 */
public class PackageURLs
{
  /**
   * Find the package URLs for the specified package.
   *
   * @param packageName Package to find
   * @return Array of URLs
   */
  public static URL[] findPackageURLs(String packageName)
  {
    // The package directory lives under the report definition root; an unreadable or absent
    // directory yields an empty array, not an error.
    File packagePath = new File(ReportingPaths.getReportDefRoot(), packageName);
    if(packagePath.canRead())
    {
      AccessManagerService ams = AccessManagerServiceFactory.getInstance();
      // One permission set is built per call and shared by every location registered for this
      // package.
      PermissionCollection perms = getDefaultPermissions();
      ArrayList<URL> urls = new ArrayList<URL>();
      
      try
      {
        File lib = new File(packagePath, "lib");
        if(lib.canRead())
        {
          // Only files ending in ".jar", ignoring case, are taken. The order of the jars follows
          // listFiles, which is unspecified.
          File[] jars = lib.listFiles(new JarFilter());
          for(File jar : jars)
          {
            // Every location put on the class path is also registered with the access manager, so
            // its code runs with the permissions built above.
            urls.add(FileUtil.toURL(jar));
            ams.registerCodeSource(jar, perms);
          }
        }
        
        File classes = new File(packagePath, "classes");
        if(classes.canRead())
        {
          urls.add(FileUtil.toURL(classes));
          ams.registerCodeSource(classes, perms);
        }
        
        // Unlike lib and classes, the resources directory and the package root are added without a
        // readability check.
        File resourcesPath = new File(packagePath, "resources");
        urls.add(FileUtil.toURL(resourcesPath));
        ams.registerCodeSource(resourcesPath, perms);
        
        // Search order is jars, then classes, then resources, then the package root. A class in a
        // jar therefore wins over one of the same name in classes.
        urls.add(FileUtil.toURL(packagePath));
        ams.registerCodeSource(packagePath, perms);
      }
      catch(IOException err)
      {
        // A failed path-to-URL conversion aborts the whole lookup as an unchecked exception.
        throw new IllegalStateException(err);
      }
      
      return urls.toArray(new URL[urls.size()]);
    }
    else
    {
      return new URL[0];
    }
  }

  /**
   * Builds the permissions granted to all report packages.
   */
  private static PermissionCollection getDefaultPermissions()
  {
    Permissions perms = new Permissions();
    Log log = LogServiceFactory.getInstance();

    // All packages can read files from the reports directory.
    try
    {
      // The trailing "-" grants read on every file below the root, recursively. The canonical path
      // makes the grant match resolved file paths.
      perms.add(new FilePermission(
          ReportingPaths.getReportDefRoot().getCanonicalPath() + File.separator + "-", "read"));
    }
    catch(IOException e)
    {
      // If the path cannot be resolved, only the file grant is skipped; the socket and property
      // grants are still added.
      log.logError("Unable to grant file system permission for " + ReportingPaths.getReportDefRoot(), e);
    }

    // Allow all packages to connect to the database host.
    VirtualInstallation vi = VirtualInstallationManagerFactory.getInstance()
        .getDefaultVirtualInstallation();
    // Connect is allowed only to the database host of the default virtual installation.
    perms.add(new SocketPermission(vi.getDbHost(), "connect"));
    
    // Allow all packages to read system properties.
    perms.add(new PropertyPermission("*", "read"));

    return perms;
  }
  
  /**
   * Filter must pass the JAR file.
   */
  private static class JarFilter implements FileFilter
  {
    /**
     * Test to see if the specified file passes this filter.
     *
     * @param pathname File to test
     * @return True if specified file passes, false otherwise
     */
    public boolean accept(File pathname)
    {
      return pathname.getName().toLowerCase().endsWith(".jar");
    }
  }
}
