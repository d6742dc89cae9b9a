package blackboard.platform.integration.portlet;

/**
 * A plain holder for one icon with its image URL, alt text and click target. Nothing is checked
 * and every field may be null.
 */
public class PortletIconData
{
  private String _sourceUrl;
  private String _altDisplayText;
  private String _linkUrl;

  public PortletIconData()
  {
  }
  
  public String getAltDisplayText()
  {
    return _altDisplayText;
  }

  public void setAltDisplayText(String altDisplayText)
  {
    this._altDisplayText = altDisplayText;
  }
  
  /// <summary>
  /// URL for the icon image.
  /// </summary>
  public String getSourceUrl()
  {
    return _sourceUrl;
  }

  public void setSourceUrl(String sourceUrl)
  {
    this._sourceUrl = sourceUrl;
  }

  /// <summary>
  /// URL to navigate to when the icon is clicked.
  /// </summary>
  public String getLinkUrl()
  {
    return _linkUrl;
  }

  /**
   * The parameter is named targetUrl, but it fills the same field that getLinkUrl returns.
   */
  public void setLinkUrl(String targetUrl)
  {
    this._linkUrl = targetUrl;
  }

}
