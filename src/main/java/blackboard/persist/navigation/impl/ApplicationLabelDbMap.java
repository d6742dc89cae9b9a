/*
 * Defines the one object-to-table mapping for application labels. It is filled once in a static
 * initializer, so every loader and persister that uses MAP sees the same columns.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.ApplicationLabel;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class ApplicationLabelDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(ApplicationLabel.class, "application_label");

  static {
    // The property names registered here are the keys callers use, such as "id" in the loader's
    // where clause and in the persister's delete parameter, so renaming one breaks those callers.
    MAP.addMapping(new DbIdMapping("id", ApplicationLabel.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    MAP.addMapping(new DbStringMapping("Application", "application", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("Label", "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
  }
}
