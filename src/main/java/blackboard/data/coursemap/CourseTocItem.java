/*
 * Turns a CourseToc entry into a MapItem that can also be drawn as a palette item. The title, id,
 * persistent label and divider or subheader kind come from the toc, and the URLs come from the
 * constructor. The item is never marked as a lesson. The href getters return an empty string when
 * the URL is null, and add a reset mode to links that are neither URL entries nor javascript.
 */
package blackboard.data.coursemap;

import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.PaletteItemRenderable;

public class CourseTocItem extends MapItem implements PaletteItemRenderable
{
  protected CourseToc _toc;

  public CourseTocItem(CourseToc toc, String iconUrl, String viewUrl, String editUrl, boolean isAvailable)
  {
    super(toc.getLabel(), iconUrl, viewUrl, editUrl, isAvailable, false);
    _toc = toc;
  }

  public CourseToc getCourseToc()
  {
    return _toc;
  }
  
  public String getTitle()
  {
    return _toc.getLabel();
  }

	public String getId()
	{
    return _toc.getId().toExternalString();
	}

	public boolean getShowInMenu()
	{
    return super.isAvailable();
	}

  public boolean getIsDivider()
  {
    return _toc.getTargetType().equals(CourseToc.Target.DIVIDER);
  }

  public boolean getIsSubheader()
  {
    return _toc.getTargetType().equals(CourseToc.Target.SUBHEADER);
  }
  
  public boolean getIsEmptyContainer()
  {
    return false;
  }

  public String getTarget()
  {
    String target = "content";
    String href = getViewUrl();
    if (href == null)
      return "";

    // The student_manual handle is checked first and always opens a new window. Javascript links
    // stay in the current frame. Any other link uses the "content" frame unless it is flagged to
    // launch in a new window.
    if (_toc.getInternalHandle().equalsIgnoreCase("student_manual"))
      target = "_new";
    else if (href.startsWith("javascript:"))
      target = "_self";
    else if (getLaunchInNewWindow())
      target = "_new";
    return target;
  }

  public String getHref()
  {
    String href = getViewUrl();
    if (href == null)
      return "";

    // For example, a view URL of "view?id=1" on a non-URL toc becomes "view?id=1&mode=reset". URL
    // entries and javascript links are returned unchanged.
    if (_toc.getTargetType() != CourseToc.Target.URL)
      if (!href.startsWith("javascript:"))
        href += "&mode=reset";
    return href;
  }

  public String getEditableHref()
  {
    String href = getEditUrl();
    if (href == null)
      return "";

    if (_toc.getTargetType() != CourseToc.Target.URL)
      if (!href.startsWith("javascript:"))
        href += "&mode=reset";
    return href;
  }

  public String getDisplayLabel()
  {
    return getTitle();
  }
  
  public String getPersistentLabel()
  {
    return _toc.getPersistentLabel();
  }

	public String getExternalStringId()
	{
    return getId();
	}
}
