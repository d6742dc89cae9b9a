/*
 * Carries one portlet entry from a portlet provider to the display code as a plain mutable holder.
 * Each setter stores its argument unchanged and each getter returns it, with no checks, so every
 * property stays null until it is set.
 */
package blackboard.platform.integration.portlet;

import java.util.List;

/*
 * Holds the properties of a single portlet entry.
 * 
 * External portlet developers can create the list of PortletDataElements to return in getPortalData() function.
 */
public class PortletDataElement
{
  private String _linkUrl;
  private String _linkText;
  private String _linkIcon;
  private String _displayText;
  private String _secondaryDisplayText;
  private List<PortletIconData> _icons;

  public PortletDataElement()
  {

  }

  public String getLinkUrl()
  {
    return _linkUrl;
  }

  public void setLinkUrl(String linkUrl)
  {
    this._linkUrl = linkUrl;
  }

  public String getLinkText()
  {
    return _linkText;
  }

  public void setLinkText(String linkText)
  {
    this._linkText = linkText;
  }

  public String getLinkIcon()
  {
    return _linkIcon;
  }

  public void setLinkIcon(String linkIcon)
  {
    this._linkIcon = linkIcon;
  }

  /**
   * On the My Settings path in IntegrationUtils, this text becomes the palette item label.
   */
  public String getDisplayText()
  {
    return _displayText;
  }

  public void setDisplayText(String displayText)
  {
    this._displayText = displayText;
  }

  public String getSecondaryDisplayText()
  {
    return _secondaryDisplayText;
  }

  public void setSecondaryDisplayText(String secondaryDisplayText)
  {
    this._secondaryDisplayText = secondaryDisplayText;
  }

  public List<PortletIconData> getIcons()
  {
    return _icons;
  }

  /**
   * The given list reference is kept, not copied, so later changes to it show through getIcons.
   */
  public void setIcons(List<PortletIconData> icons)
  {
    this._icons = icons;
  }
}
