package blackboard.portal.view;

import blackboard.data.navigation.TabGroup;

/**
 * One tab group of the header: the group, its link, and whether it is the active one.
 */
public class TabGroupBean
{
  /**
   * No constructor sets these fields. The group and url start as null and active starts as false.
   */
  private TabGroup _tabGroup;
  private String _url;
  private boolean _active;

  public TabGroup getTabGroup()
  {
    return _tabGroup;
  }

  public void setTabGroup(TabGroup value)
  {
    _tabGroup = value;
  }

  public String getUrl()
  {
    return _url;
  }

  public void setUrl(String value)
  {
    _url = value;
  }

  public boolean getActive()
  {
    return _active;
  }

  public void setActive(boolean value)
  {
    _active = value;
  }

}
