package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.util.ReportingPaths;

import java.io.File;
import java.util.Calendar;

/**
 * This class encapsulates the algorithm for generating paths to report files. The paths are organized
 * by year/month/day/reportId.
 */
public class ReportFileFactory
{

  /**
   * Gets the stored report file for the given report
   * 
   * @param report
   * @return the report file
   */
  public static File getReportFile(Report report)
  {
    return getReportFile(report.getId(), report.getDateExecuted(), report.getReportFileName());
  }

  /**
   * Gets the stored report file for the given report attributes
   * 
   * @param reportId
   * @param dateExecuted
   * @param fileName
   * @return the report file
   * @throws RuntimeException If the stored report file location cannot be determined
   */
  public static File getReportFile(Id reportId, Calendar dateExecuted, String fileName)
  {
    File reportFile = null;
    // Without an execution date there is no stored file yet, so null is returned rather than a
    // path.
    if (dateExecuted != null)
    {
      try
      {
        reportFile = new File(ReportingPaths.getStoredReportRoot(), getBaseReportFileDirectory(reportId, dateExecuted));
        reportFile = new File(reportFile, fileName);
      }
      catch (Exception e)
      {
        // Any failure resolving the storage root is rethrown unchecked, as the javadoc promises.
        throw new RuntimeException(e);
      }
    }

    return reportFile;
  }

  /**
   * Gets the stored report file show UI context url for the given report
   * 
   * @param report
   * @return the report file url
   */
  public static String getReportFileUrl(Report report)
  {
    return getReportFileUrl(report.getId(), report.getDateExecuted(), report.getReportFileName());
  }

  /**
   * Gets the stored report file show UI context url for the given report attributes
   * 
   * @param reportId
   * @param dateExecuted
   * @param fileName
   * @return the report file url
   */
  public static String getReportFileUrl(Id reportId, Calendar dateExecuted, String fileName)
  {
    String result = null;
    // Same null rule as getReportFile: unexecuted reports have no URL.
    if (dateExecuted != null)
    {
      StringBuilder path = new StringBuilder();
      // Always uses '/' for the URL, independent of the platform file separator; e.g.
      // /reports/2020/0/15/<id>/out.pdf.
      path.append("/reports/").append(getBaseReportFilePath(reportId, dateExecuted, '/')).append(fileName);

      result = path.toString();
    }

    return result;
  }

  /**
   * Gets the base directory for the given report's stored report files including the report id
   * 
   * @param reportId
   * @param dateExecuted
   * @return the base report file directory
   */
  private static String getBaseReportFileDirectory(Id reportId, Calendar dateExecuted)
  {
    return getBaseReportFilePath(reportId, dateExecuted, File.separatorChar);
  }

  /**
   * Gets the base path for the given report's stored report files including the report id
   * 
   * @param reportId
   * @param dateExecuted
   * @param separator
   * @return the base report file path
   */
  private static String getBaseReportFilePath(Id reportId, Calendar dateExecuted, char separator)
  {
    StringBuilder path = new StringBuilder();
    // Calendar.MONTH is zero-based, so January makes a 0 directory; changing this would orphan
    // files already stored. Ends with a trailing separator so the file name can be appended
    // directly.
    path.append(dateExecuted.get(Calendar.YEAR)).append(separator).append(dateExecuted.get(Calendar.MONTH)).append(separator).append(dateExecuted.get(Calendar.DATE))
        .append(separator).append(reportId.toExternalString()).append(separator);

    return path.toString();
  }
}
