package blackboard.data.navigation;

/**
 * A light view of one application as offered in a course: its name, its label (the course's own
 * label when set), its plug-in and whether it is enabled in the course.
 */
public class SimpleCourseNavigationApplication
{
  private final String _applicationName;
  /**
   * This is the only mutable field, so the course's own label can replace the given one after
   * construction.
   */
  private String _applicationLabel;
  private final String _pluginId;
  private final boolean _enabled;

  /**
   * No checks are made; the name, plug-in and enabled flag are fixed once built.
   */
  public SimpleCourseNavigationApplication(String applicationName, String applicationLabel, String pluginId,
                                           boolean enabled)
  {
    _applicationName = applicationName;
    _applicationLabel = applicationLabel;
    _pluginId = pluginId;
    _enabled = enabled;
  }

  public String getApplicationName()
  {
    return _applicationName;
  }

  public String getApplicationLabel()
  {
    return _applicationLabel;
  }

  public void setApplicationLabel(String applicationLabel)
  {
    _applicationLabel = applicationLabel;
  }

  public String getPluginId()
  {
    return _pluginId;
  }

  public boolean isEnabled()
  {
    return _enabled;
  }
}
