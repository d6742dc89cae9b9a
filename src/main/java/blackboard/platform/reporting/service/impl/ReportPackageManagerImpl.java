package blackboard.platform.reporting.service.impl;

import blackboard.platform.reporting.ReportPackage;
import blackboard.platform.reporting.service.ImportResults;
import blackboard.platform.reporting.service.ImportValidationException;
import blackboard.platform.reporting.service.ReportPackageManager;
import blackboard.platform.security.SecurityUtil;

import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

/**
 * Default ReportPackageManager implementation. Delegates import operations to
 * ReportDefinitionPackageImporter and keeps track of installed packages in an in memory HashMap.
 */
public class ReportPackageManagerImpl implements ReportPackageManager
{
  /**
   * Static and shared by all instances, held only in memory and lost on restart; a plain HashMap
   * guarded by synchronizing on the map itself.
   */
  private static HashMap<String, ReportPackage> _cache = new HashMap<String, ReportPackage>();
  private final Permission _installPerm = new RuntimePermission("report.install");

  /*
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.reporting.service.ReportPackageManager#importPackage(java.util.zip.ZipInputStream
   * )
   */
  public ImportResults importPackage(ZipInputStream packageInputStream) throws ImportValidationException
  {
    // The caller must hold report.install before the import runs with this code's own privileges.
    SecurityUtil.checkPermission(_installPerm);

    final ReportDefinitionPackageImporter importer = new ReportDefinitionPackageImporter(packageInputStream);

    ImportResults results;
    try
    {
      // Runs the importer with this class's privileges, not the caller's; a checked
      // ImportValidationException from it comes back wrapped.
      results = (ImportResults) AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
      {
        public Object run() throws ImportValidationException
        {
          return importer.execute();
        }
      });
    }
    catch (PrivilegedActionException e)
    {
      // Every checked failure from the importer, validation errors included, is reported with this
      // one key.
      throw new ImportValidationException("report.import.error.permission_problem", e);
    }

    // Caches the imported package by name, replacing any earlier entry with the same name.
    synchronized (_cache)
    {
      _cache.put(results.getPackage().getName(), results.getPackage());
    }

    return results;
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.platform.reporting.service.ReportPackageManager#getPackage(java.lang.String)
   */
  public ReportPackage getPackage(String packageName)
  {
    synchronized (_cache)
    {
      ReportPackage pkg = _cache.get(packageName);
      // A missing or modified entry is replaced with a fresh ReportPackage, so callers never get a
      // modified cached copy.
      if (pkg == null || pkg.isModified())
      {
        pkg = new ReportPackage(packageName);
        _cache.put(packageName, pkg);
      }
      return pkg;
    }
  }
}
