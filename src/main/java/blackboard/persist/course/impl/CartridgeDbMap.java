/*
 * Declares, in one static block, how Cartridge properties map to columns of the cartridge table.
 * This MAP drives the loader's select queries and the persister's writes and deletes. The first
 * argument of each mapping is the property name that queries pass to addWhere, such as Identifier,
 * PublisherName and Type.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Cartridge;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class CartridgeDbMap
{
  public static final DbObjectMap MAP;

  /**
   * Type column mapping
   */
  public static final DbBbEnumMapping TYPE_MAPPING;
  static
  {
    MAP = new DbBbObjectMap(Cartridge.class, "cartridge");

    // The key column is the only mapping marked OUTPUT. The data columns below are INPUT for both
    // uses, while the two date columns use NONE for both.
    MAP.addMapping(new DbIdMapping("id", Cartridge.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping("Identifier", "cartridge_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("PublisherName", "publisher_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbClobMapping("Description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Secret", "secret", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("RequestUrl", "requesturl", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("SerialNo", "serialno", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // Type is stored as a one-letter code: EPACK as E and CARTRIDGE as C, with
    // Cartridge.Type.DEFAULT set as the mapping's default. The mapping is exposed as a public
    // constant so other code can use the same codes.
    TYPE_MAPPING = new DbBbEnumMapping("Type", "type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    TYPE_MAPPING.bind(Cartridge.Type.EPACK, "E");
    TYPE_MAPPING.bind(Cartridge.Type.CARTRIDGE, "C");
    TYPE_MAPPING.setDefault(Cartridge.Type.DEFAULT);
    MAP.addMapping(TYPE_MAPPING);
    MAP.addMapping(new DbLongMapping("InstId", "instid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbLongMapping("OrgId", "orgid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbClobMapping("LicenseText", "license_text", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
  }
}
