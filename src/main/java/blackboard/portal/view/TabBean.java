/*
 * Holds the display state of one tab in the tab bar: the Tab itself plus a title, a link and four
 * flags, all set through plain setters after construction.
 */
package blackboard.portal.view;

import blackboard.data.navigation.Tab;

/**
 * One tab of the tab bar: its title, link and state.
 */
public class TabBean
{
  private Tab _tab;
  private String _tabTitle;
  private String _url;
  private boolean _isActive;
  private boolean _customizable;
  private boolean _hasIntegration;
  private boolean _hasIntegrationError;

  /**
   * Only the tab is set here, so the title and link stay null and every flag stays false until its
   * setter runs.
   */
  public TabBean(Tab tab)
  {
    _tab = tab;
  }

  public Tab getTab()
  {
    return _tab;
  }

  public void setTab(Tab value)
  {
    _tab = value;
  }

  public String getTabTitle()
  {
    return _tabTitle;
  }

  /**
   * The title is stored apart from the Tab, so it may differ from what the Tab holds.
   */
  public void setTabTitle(String value)
  {
    _tabTitle = value;
  }

  public String getUrl()
  {
    return _url;
  }

  public void setUrl(String value)
  {
    _url = value;
  }

  public boolean getIsActive()
  {
    return _isActive;
  }

  public void setIsActive(boolean value)
  {
    _isActive = value;
  }

  public boolean getCustomizable()
  {
    return _customizable;
  }

  public void setCustomizable(boolean value)
  {
    _customizable = value;
  }

  public boolean getHasIntegration()
  {
    return _hasIntegration;
  }

  public void setHasIntegration(boolean value)
  {
    _hasIntegration = value;
  }

  public boolean getHasIntegrationError()
  {
    return _hasIntegrationError;
  }

  /**
   * The error flag is kept separate from _hasIntegration, and the two are set independently.
   */
  public void setHasIntegrationError(boolean value)
  {
    _hasIntegrationError = value;
  }

}
