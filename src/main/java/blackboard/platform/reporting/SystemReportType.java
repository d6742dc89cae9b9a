/*
 * Fixes the built-in report types as enum constants, each a name and description that the getters
 * return unchanged, usable wherever a ReportType is expected.
 */
package blackboard.platform.reporting;

/**
 * The report types built into the platform.
 */
public enum SystemReportType implements ReportType
{
  COURSE("course", "Course reports"),
  COURSE_DEPLOYMENT("course.deployment", "Course deployment reports");

  private final String _name;
  private final String _description;

  private SystemReportType(String name, String description)
  {
    _name = name;
    _description = description;
  }

  public String getName()
  {
    return _name;
  }

  public String getDescription()
  {
    return _description;
  }
}
