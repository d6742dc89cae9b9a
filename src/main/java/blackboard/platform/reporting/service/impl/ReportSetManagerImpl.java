/*
 * Service methods for report sets that delegate to a ReportSetDAO, which getInstance creates anew
 * on each call, and wrap any exception in ReportingException. buildArchiveOfReportsInSet loads the
 * set's reports, filters them by execution state and the current user's entitlements, copies their
 * output into a temporary directory, zips that directory into the given file and always deletes
 * the temporary directory.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportSet;
import blackboard.platform.reporting.ReportingEntitlement;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportSetManager;
import blackboard.util.FileUtil;
import blackboard.util.ZipUtil;

import java.io.File;
import java.util.List;

public class ReportSetManagerImpl implements ReportSetManager
{
  public ReportSet loadById(Id id)
      throws ReportingException
  {
    try
    {
      return ReportSetDAO.getInstance().loadById(id);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public void save(ReportSet reportSet)
      throws ReportingException
  {
    try
    {
      ReportSetDAO.getInstance().persist(reportSet);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public void deleteById(Id id)
      throws ReportingException
  {
    try
    {
      ReportSetDAO.getInstance().deleteById(id);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public List<Report> loadReportsInSet(Id reportSetId)
      throws ReportingException
  {
    try
    {
      return ReportSetDAO.getInstance().loadReportsInSet(reportSetId);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public List<ReportSet> loadSetsForReport(Id reportId)
      throws ReportingException
  {
    try
    {
      return ReportSetDAO.getInstance().loadSetsForReport(reportId);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public void addReportToSet(Id reportSetId, Id reportId)
      throws ReportingException
  {
    try
    {
      ReportSetDAO.getInstance().addReportToSet(reportSetId, reportId);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public void deleteReportFromSet(Id reportSetId, Id reportId)
      throws ReportingException
  {
    try
    {
      ReportSetDAO.getInstance().deleteReportFromSet(reportSetId, reportId);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public void buildArchiveOfReportsInSet(Id reportSetId, File archiveFile)
      throws ReportingException
  {
    // User must have the 'ViewStoredReports' right to view non-secure reports.
    // User must have the 'ViewSecureStoredReports' right to view "secure" reports.
    boolean bViewReports = ReportingEntitlement.ViewStoredReports.isEntitled();
    // Both entitlements are checked once, before the loop, and then applied to every report in the
    // set.
    boolean bViewSecureReports = ReportingEntitlement.ViewSecureStoredReports.isEntitled();
    File tempDir = null;

    int copyCount = 0;
    // Called outside the try, so its ReportingException reaches the caller directly instead of
    // being wrapped a second time.
    List<Report> reports = loadReportsInSet(reportSetId);
    try
    {
      FileSystemService service = FileSystemServiceFactory.getInstance();
      tempDir = service.getTempDirectory();
      for (Report report : reports)
      {
        // Skip incomplete reports and those to which the user does not have entitlement
        // to view
        if ((report.getDateExecuted() == null) || (report.getIsSecure() && !bViewSecureReports)
            || (!report.getIsSecure() && !bViewReports))
        {
          // A report with no execution date is skipped. A secure report is skipped without
          // ViewSecureStoredReports, and a non-secure one without ViewStoredReports, even if the
          // other right is held.
          continue;
        }

        // Reports are packaged in their own subdirectory (with name of the report)
        // if the report directory holds more than one file. Otherwise the single file
        // is copied directly into the archive root.
        File reportFile = ReportFileFactory.getReportFile(report);
        File reportDir = reportFile.getParentFile();
        File copyDir = tempDir;
        String escapedName = FileUtil.escapeFileName(report.getName());
        File[] files = reportDir.listFiles();
        // For example, a report directory holding three files is copied into a subdirectory named
        // after the escaped report name. A directory holding one file is copied straight into the
        // archive root.
        if (files.length > 1)
        {
          copyDir = new File(tempDir, escapedName);
        }
        FileUtil.copyDirectory(reportDir, copyDir);
        copyCount++;
      }

      // When nothing was copied, no zip is written and the archive file is left untouched.
      if (copyCount > 0)
      {
        ZipUtil.zip(archiveFile, tempDir);
      }
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
    finally
    {
      if (tempDir != null)
      {
        // Removes the staging copy whether zipping succeeded or failed.
        FileUtil.delete(tempDir);
      }
    }
  }
}
