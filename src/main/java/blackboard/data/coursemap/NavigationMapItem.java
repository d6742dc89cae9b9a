/*
 * Wraps a navigation item control as a course map item that links to a tool. It uses the one URL
 * for both viewing and editing and never marks the item as a lesson.
 */
package blackboard.data.coursemap;

import blackboard.data.content.Link;
import blackboard.data.navigation.NavigationItemControl;

public class NavigationMapItem extends MapItem
{
  private final NavigationItemControl _nic;
  
  public NavigationMapItem(NavigationItemControl nic, String title, String iconUrl,
                           String viewUrl, boolean isAvailable)
  {
    super(title, iconUrl, viewUrl, viewUrl, isAvailable, false);
      
    _nic = nic;
    setLinkInfo(Link.ReferredToType.TOOL, _nic.getNavigationItem().getId());
  }
  
  public NavigationItemControl getNavigationItemControl()
  {
    return _nic;
  }
}
