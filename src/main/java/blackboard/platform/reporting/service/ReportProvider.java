package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportingException;

import java.io.File;
import java.util.List;

/**
 * Interface encapsulating a report provider operations (Crystal Reports,JBirt,iReport,Etc).
 */
public interface ReportProvider
{
  /**
   * Formats supported by the Report Provider.
   *
   */
  public static enum Format
  {
    PDF(Report.Format.PDF),
    HTML(Report.Format.HTML),
    /**
     * DHTML has no static report format. getReportFormat returns null for it, and isStaticFormat
     * returns false, so callers must check before using the format as a report output.
     */
    DHTML(null),
    RTF(Report.Format.RTF),
    Excel(Report.Format.Excel),
    Word(Report.Format.Word);

    /**
     * Constructor
     *
     * @param rFormat The report (output) format corrspended to the provider format.
     */
    Format(Report.Format rFormat)
    {
      _rFormat = rFormat;
    }

    /**
     * Returns the report format corresponded to this provider format.
     *
     * @return the report format corresponded to this provider format.
     */
    public Report.Format getReportFormat()
    {
      return _rFormat;
    }

    /**
     * Returns <code>true</code> when this format is to export to a "static" document.
     * <code>Format.DHTML</code> returns <code>false</code>.  Otherwise, this method returns <code>true</code>.
     *
     * @return whether this format exports to a static document
     */
    public boolean isStaticFormat()
    {
      // Static means that a matching report format exists. DHTML is the only constant built with
      // null here.
      return _rFormat != null;
    }

    /**
     * This field is package-visible and not final, so code in the same package can change the
     * mapping for every user of a constant.
     */
    Report.Format _rFormat = null;
  };

  /**
   * Helper API to get parameter info for a report definition from a report provider.
   * @param rDef  A report definition representing the report we are interacting with.
   * @return A list of available ReportProvider.ParameterInfo objects representing the
   * available report definition parameters
   * @throws ReportingException   If an error occurs getting the parmaters for the report definition.
   */
  public abstract List<ParameterInfo> getParameters(ReportDefinition rDef)
    throws ReportingException;

  /**
   * Helper API.  Returns the format supported by the report provider.
   * @param rDef  A report definition representing the report we are interacting with.
   * @return the formats supported.
   * @throws ReportingException   If an error occurs getting the formosts supported info.
   */
  public abstract Format[] getSupportedFormats(ReportDefinition rDef)
    throws ReportingException;

  /**
   * This method executes and runs a given report. It also takes a output, where the file can be output.
   * Once the report has been successfully executed, the framework moves the file back to reporting base folder
   *
   * @param preport the parameterized report instance
   * @param file the output report file
   * @return A list of execution results (e.g.,. complete report and/or report error message file).
   * @throws ReportingException re
   */
  public abstract List<File> execute(ParameterizedReport preport, File file)
    throws ReportingException;

  /**
   * This method executes and runs a dynamic report. It returns the report contents as a string.
   *
   * @param preport the parameterized report instance
   * @return the report content
   * @throws ReportingException re
   */
  public abstract String executeDynamic(ParameterizedReport preport)
    throws ReportingException;
}
