/*
 * Extends a course TOC entry with the navigation item control it stands for, and records the
 * control's navigation item id as a tool link target. The caller supplies the icon, view and edit
 * URLs.
 */
package blackboard.data.coursemap;

import blackboard.data.content.Link;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationItemControl;

public class NavigationTocItem extends CourseTocItem
{
  private final NavigationItemControl _nic;
  
  public NavigationTocItem(CourseToc toc, NavigationItemControl nic,
                         String iconUrl, String viewUrl, String editUrl,
                         boolean isAvailable)
  {
    super(toc, iconUrl, viewUrl, editUrl, isAvailable);
    _nic = nic;
    setLinkInfo(Link.ReferredToType.TOOL, _nic.getNavigationItem().getId());
  }
  
  public NavigationItemControl getNavigationItemControl()
  {
    return _nic;
  }
}
