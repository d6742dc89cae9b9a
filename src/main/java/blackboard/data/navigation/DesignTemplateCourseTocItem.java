/*
 * Adapts a DesignTemplateCourseToc to PaletteItemRenderable so a menu palette can draw it. Flags
 * come from the entry's enabled state and target type, the display label is localized, and the
 * link methods return fixed placeholders.
 */
package blackboard.data.navigation;

import blackboard.platform.intl.LocalizationUtil;

public class DesignTemplateCourseTocItem implements PaletteItemRenderable
{
  private final DesignTemplateCourseToc _toc;

  public DesignTemplateCourseTocItem(DesignTemplateCourseToc toc)
  {
    _toc = toc;
  }

  public DesignTemplateCourseToc getToc()
  {
    return _toc;
  }

  public boolean getShowInMenu()
  {
    return _toc.getIsEnabled();
  }

  public boolean getIsDivider()
  {
    // Requires a non-null target type; the entry's constructor sets CONTENT, so this holds unless
    // null was stored later.
    return _toc.getTargetType().equals(DesignTemplateCourseToc.Target.DIVIDER);
  }

  public boolean getIsSubheader()
  {
    return _toc.getTargetType().equals(DesignTemplateCourseToc.Target.SUBHEADER);
  }

  public boolean getIsEmptyContainer()
  {
    return false;
  }

  public String getDisplayLabel()
  {
    // Uses the stored label as a key in the design_template_item bundle.
    return LocalizationUtil.getBundleString(DesignTemplateCourseToc.RESOURCE_BUNDLE, _toc.getLabel());
  }

  public String getPersistentLabel()
  {
    // Returns the raw stored label, unlike getDisplayLabel().
    return _toc.getLabel();
  }

  public String getExternalStringId()
  {
    return _toc.getId().getExternalString();
  }

  public String getTarget()
  {
    // Always empty and always "#" below, so the rendered item has no real link target.
    return "";
  }

  public String getHref()
  {
    return "#";
  }

  public String getEditableHref()
  {
    return "#";
  }
}
