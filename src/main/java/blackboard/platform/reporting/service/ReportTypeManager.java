package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ReportType;

/**
 * Manager for the report type.  This interface is used to
 * hide the implementation of the report type to the underlying
 * system.
 */
public interface ReportTypeManager
{
  /**
   * Name of the extension point that allows for manager override
   */
  public static final String EXTENSION_POINT = "blackboard.platform.reportTypeManager";

  /**
   * Returns a report type by name
   * @param name The name of the report type (not display name)
   * @return ReportType
   */
  public ReportType getReportType(String name);
}
