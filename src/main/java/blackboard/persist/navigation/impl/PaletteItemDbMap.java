/*
 * Maps PaletteItem properties to columns of the palette_item table through one shared MAP that is
 * filled once, when the class loads. The persister builds its save and delete queries from this
 * MAP, so adding a column here changes what those queries read and write.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.PaletteItem;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * DbObjectMap for PaletteItem data object.
 * @see blackboard.data.navigation.PaletteItem
 */

public class PaletteItemDbMap
{
  /**
   * Shared by every caller, so mappings must only be added during static initialization, before
   * any query reads them.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(PaletteItem.class, "palette_item");

  static
  {
    // Unlike the other mappings, the id uses OUTPUT and NONE as its two uses, and its final
    // argument is true.
    MAP.addMapping(new DbIdMapping("id", PaletteItem.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbBooleanMapping("IsEnabled", "enabled_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Label is the only mapping that passes a sixth argument.
    MAP.addMapping(new DbStringMapping("Label", "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("NavigationItemHandle", "internal_handle", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("PaletteFamily", "palette_family", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("Position", "position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Url", "url", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Type is stored as a string: only APPLICATION and HREF are bound to stored values, and
    // DEFAULT is registered through setDefault.
    DbBbEnumMapping ttMap = new DbBbEnumMapping("Type", "type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    ttMap.bind(PaletteItem.Type.APPLICATION, "APPLICATION");
    ttMap.bind(PaletteItem.Type.HREF, "HREF");
    ttMap.setDefault(PaletteItem.Type.DEFAULT);
    MAP.addMapping(ttMap);
  }
}
