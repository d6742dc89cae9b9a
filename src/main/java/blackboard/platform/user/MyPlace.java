/*
 * Holds one My Places item with its Id, title, link target and CSS class, each of which can be
 * changed after construction.
 */
package blackboard.platform.user;

import blackboard.persist.Id;

public class MyPlace
{
  /**
   * These fields are package-private, so other classes in blackboard.platform.user can read and
   * write them directly without going through the setters.
   */
  String _href;
  String _cssClass;

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  Id _id;
  String _title;

  public MyPlace(Id id, String title, String href, String cssClass)
  {
    _id = id;
    _title = title;
    _href = href;
    _cssClass = cssClass;
  }

  public String getHref()
  {
    return _href;
  }

  public void setHref(String _href)
  {
    this._href = _href;
  }

  public String getCssClass()
  {
    return _cssClass;
  }

  public void setCssClass(String _cssClass)
  {
    this._cssClass = _cssClass;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String _title)
  {
    this._title = _title;
  }
}
