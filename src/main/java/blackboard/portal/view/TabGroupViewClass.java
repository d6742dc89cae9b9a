/*
 * Carries the values the tab-group header needs, each set through a setter and read back unchanged
 * by its getter; nothing here computes or checks them. Fields left unset stay null, and the SSL
 * flag stays false.
 */
package blackboard.portal.view;

import blackboard.data.navigation.PaletteItem;
import blackboard.data.navigation.TabGroup;
import blackboard.data.user.User;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.data.Sponsorship;
import java.util.List;

/**
 * What the tab-group header shows: brand, groups, licence note, hot links or sponsors.
 */
public class TabGroupViewClass
{
  private PortalBranding _pb;
  private User _user;
  private TabGroup _activeTabGroup;
  /**
   * Holds one TabGroupBean per group, each carrying its own link and active flag.
   */
  private List<TabGroupBean> _availableGroupBeans;
  private String _licenseMessage;
  private List<PaletteItem> _picList;
  private List<Sponsorship> _sponsors;
  private boolean _useSsl;

  public PortalBranding getPb()
  {
    return _pb;
  }

  public void setPb(PortalBranding value)
  {
    _pb = value;
  }

  public User getUser()
  {
    return _user;
  }

  public void setUser(User value)
  {
    _user = value;
  }

  public TabGroup getActiveTabGroup()
  {
    return _activeTabGroup;
  }

  public void setActiveTabGroup(TabGroup value)
  {
    _activeTabGroup = value;
  }

  public List<TabGroupBean> getAvailableGroupBeans()
  {
    return _availableGroupBeans;
  }

  /**
   * Stores the caller's list itself, not a copy, so later changes to that list show through the
   * getter.
   */
  public void setAvailableGroupBeans(List<TabGroupBean> value)
  {
    _availableGroupBeans = value;
  }

  public String getLicenseMessage()
  {
    return _licenseMessage;
  }

  public void setLicenseMessage(String value)
  {
    _licenseMessage = value;
  }

  public List<PaletteItem> getPicList()
  {
    return _picList;
  }

  public void setPicList(List<PaletteItem> value)
  {
    _picList = value;
  }

  public List<Sponsorship> getSponsors()
  {
    return _sponsors;
  }

  public void setSponsors(List<Sponsorship> value)
  {
    _sponsors = value;
  }

  public boolean getUseSsl()
  {
    return _useSsl;
  }

  /**
   * Stays false unless this setter is called.
   */
  public void setUseSsl(boolean value)
  {
    _useSsl = value;
  }

}
