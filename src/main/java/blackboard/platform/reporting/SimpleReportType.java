package blackboard.platform.reporting;

/**
 * A report type known only by its name and description, such as one whose manager is not installed.
 */
public class SimpleReportType implements ReportType
{
  private final String _name;
  private final String _description;

  /**
   * Both values are kept as given, null included. Instances compare by identity.
   */
  public SimpleReportType(String name, String description)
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
