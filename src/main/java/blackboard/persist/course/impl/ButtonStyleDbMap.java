/*
 * Builds, once at class load, the mapping between ButtonStyle objects and the buttonstyles table,
 * which database queries can use. Its two enum mappings are also exposed, so the XML loader and
 * persister convert Shape values to and from the same stored codes used in the table.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class ButtonStyleDbMap
{
  /**
   * Shared static table map. Every mapping is added in the static block below, so the map is
   * complete before any other class can read it.
   */
  public static final DbObjectMap MAP;

  /**
   * Type column mapping
   */
  public static final DbBbEnumMapping TYPE_MAPPING;

  /**
   * Shape column mapping
   */
  public static final DbBbEnumMapping SHAPE_MAPPING;
  static
  {
    MAP = new DbBbObjectMap(ButtonStyle.class, "buttonstyles");
    MAP.addMapping(new DbIdMapping("id", ButtonStyle.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    TYPE_MAPPING = new DbBbEnumMapping("Type", "bttnstyls_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    TYPE_MAPPING.bind(ButtonStyle.Type.PATTERN, "pattern");
    TYPE_MAPPING.bind(ButtonStyle.Type.SOLID, "solid");
    TYPE_MAPPING.bind(ButtonStyle.Type.STRIPED, "striped");
    TYPE_MAPPING.setDefault(ButtonStyle.Type.DEFAULT);
    MAP.addMapping(TYPE_MAPPING);
    SHAPE_MAPPING = new DbBbEnumMapping("Shape", "shape", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // The short codes bound here are also what appears in the SHAPE element of exported XML. This
    // is because ButtonStyleXmlPersisterImpl and ButtonStyleXmlLoaderImpl convert through this
    // same mapping.
    SHAPE_MAPPING.bind(ButtonStyle.Shape.RECTANGULAR, "sq");
    SHAPE_MAPPING.bind(ButtonStyle.Shape.ROUNDED_CORNERS, "rc");
    SHAPE_MAPPING.bind(ButtonStyle.Shape.ROUNDED_ENDS, "re");
    SHAPE_MAPPING.setDefault(ButtonStyle.Shape.DEFAULT);
    MAP.addMapping(SHAPE_MAPPING);
    MAP.addMapping(new DbStringMapping("TextColor", "textcolor", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Name", "style", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
