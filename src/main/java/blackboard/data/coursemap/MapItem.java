/*
 * Holds the display data for one node of a course map tree: its title, icon, view and edit URLs,
 * availability, lesson flag, children, and the type and id of what it links to. addChild pushes a
 * parent's unavailability down to each child as the child is added. getLaunchInNewWindow returns
 * true for new-window content, or for a URL toc entry flagged to open in a new window.
 */
package blackboard.data.coursemap;

import blackboard.data.content.Link;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

public class MapItem
{
  protected Link.ReferredToType _referredToType;
  protected Id _referredToId;
  
  protected String _iconUrl;
  protected String _title;
  protected String _viewUrl;
  protected String _editUrl;
  protected boolean _isAvailable;
  protected boolean _isExplicitlyAvailable;
  protected boolean _isLesson;
  protected List<MapItem> _children;

  public MapItem(String title, String iconUrl, String viewUrl, String editUrl,
      boolean isAvailable, boolean isLesson)
  {
    _title = title;
    _iconUrl = iconUrl;
    _viewUrl = viewUrl;
    _editUrl = editUrl;
    _isAvailable = isAvailable;
    // This keeps the constructor's value, while setAvailable and addChild may later lower
    // _isAvailable.
    _isExplicitlyAvailable = isAvailable;
    _isLesson = isLesson;
    _children = new ArrayList<MapItem>();
  }

  public String getTitle()
  {
    return _title;
  }

  public String getIconUrl()
  {
    return _iconUrl;
  }

  public String getViewUrl()
  {
    return _viewUrl;
  }

  public String getEditUrl()
  {
    return _editUrl;
  }

  public boolean isAvailable()
  {
    return _isAvailable;
  }

  public boolean isLesson()
  {
    return _isLesson;
  }

  public List<MapItem> getChildren()
  {
    return _children;
  }

  public void setChildren(List<MapItem> children)
  {
    _children = children;
  }

  public void setAvailable(boolean isAvailable)
  {
    _isAvailable = isAvailable;
  }
  
  public Id getReferredToId()
  {
    return _referredToId;
  }
  
  public Link.ReferredToType getReferredToType()
  {
    return _referredToType;
  }

  /**
   * Return true if it is an URL Item and the 'Open in New Window' Flag is set
   */
  public boolean getLaunchInNewWindow()
  {
    // check content item URL
    if (this instanceof ContainsContent)
    {
      // Content may be null, in which case only the toc check below can return true.
      if (((ContainsContent)this).getContent() != null &&
          ((ContainsContent)this).getContent().getLaunchInNewWindow())
        return true;
    }
    
    // check URL based toc
    if ((this instanceof CourseTocItem &&
        ((CourseTocItem)this).getCourseToc().getTargetType() == CourseToc.Target.URL) &&
        ((CourseTocItem)this).getCourseToc().getLaunchInNewWindow())
      return true;
    
    return false;
  }

  public void addChild(MapItem item)
  {
    // Subclasses may set _children to null, so the list is created on the first add.
    if (_children == null)
      _children = new ArrayList<MapItem>();
    _children.add(item);
    
    // If this parent isn't available then none of the children can be either,
    // no matter how availability is set up
    item.setAvailable(item.isAvailable() && _isAvailable);
  }
  
  /**
   * Subclass constructors call this once to record what the item links to; until then both fields
   * are null.
   */
  public void setLinkInfo(Link.ReferredToType referredToType, Id referredToId)
  {
    _referredToType = referredToType;
    _referredToId = referredToId;
  }
}
