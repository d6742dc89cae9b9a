/*
 * Describes how UserRegistryEntry properties map to columns of the user_registry table, as the
 * single MAP shared by the user registry loader and persister. The map is filled once in a static
 * initializer when the class loads. Every query those classes build looks up its property names
 * here.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.UserRegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class UserRegistryEntryDbMap
{
  /**
   * The property names registered below ("id", "Key", "Value", "UserId" and so on) are the exact
   * strings other classes pass to addWhere and addParameter.
   */
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(UserRegistryEntry.class, "user_registry");
    //fields
    MAP.addMapping(new DbIdMapping("id", UserRegistryEntry.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Both date mappings use NONE in both Use slots. Key, value, user, row status, required flag
    // and long value use INPUT in both.
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping("Key", "registry_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Value", "registry_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // UserId is typed as User.DATA_TYPE and spans two columns, users_pk1 and users_sos_id_pk2,
    // instead of the single column the other mappings use.
    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", "users_sos_id_pk2", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("isRequired", "required_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Alongside the string Value, a long value is kept as a CLOB in registry_long_value.
    MAP.addMapping(new DbClobMapping("longValue", "registry_long_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

  }
}
