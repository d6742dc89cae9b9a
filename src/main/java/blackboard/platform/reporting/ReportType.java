package blackboard.platform.reporting;

/**
 * The kind of a report or bundle (what it reports on), known by its name.
 */
public interface ReportType
{
  /**
   * The generic type of system-wide reports.
   */
  public static final ReportType SYSTEM = new SimpleReportType("system", "System reports");

  /**
   * This is the name a type is known by, e.g. "system" for SYSTEM.
   */
  public String getName();

  public String getDescription();
}
