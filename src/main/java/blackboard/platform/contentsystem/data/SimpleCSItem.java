package blackboard.platform.contentsystem.data;

/**
 * A very simplified interface to hold only the most basic part of content.
 */
public interface SimpleCSItem
{
  public String getName();

  public String getPath();

  public String getId();

  public String getImageURL();

  public String getAuthors();

  /**
   * Size is returned as text for display, not as a byte count.
   */
  public String getSize();

  public String getArtifactType();

  public String getReportUrl();
}
