package blackboard.data.navigation;

/**
 * An entry that can be drawn in a menu palette (course menu entries and design template entries).
 */
public interface PaletteItemRenderable
{
  boolean getShowInMenu();

  boolean getIsDivider();

  boolean getIsSubheader();

  boolean getIsEmptyContainer();

  String getDisplayLabel();

  String getPersistentLabel();

  String getExternalStringId();

  String getTarget();

  String getHref();

  String getEditableHref();
}
