/*
 * Maps ChildFile to the files table by registering one mapping per property on the shared MAP
 * inside the static block. The Action property uses an enum mapping that binds BROKEN_IMAGE to a
 * stored code and sets DEFAULT as its default value.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.ChildFile;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Database mapping definition for blackboard.data.content.ChildFile.
 */
public class ChildFileDbMap extends DbBbObjectMap
{
  /**
   * MAP is assigned before the static block runs because static initializers run in textual order,
   * so the addMapping calls below always have an instance.
   */
  public static final DbObjectMap MAP = new ChildFileDbMap(ChildFile.class, "files");
  public static final DbBbEnumMapping ACTION_MAPPING;

  /**
   * Constructor
   * @param objectClass
   * @param strTableName
   */
  public ChildFileDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }


  static {
    // Unlike the data columns, which use INPUT in both positions, pk1 uses OUTPUT in the first
    // position and NONE in the second.
    MAP.addMapping(new DbIdMapping("id", ChildFile.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
        DbMapping.Use.NONE, true));
    // dtmodified uses NONE in both positions.
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE,
        DbMapping.Use.NONE, false));
    MAP.addMapping(new DbIdMapping("ParentId", ChildFile.DATA_TYPE, "parent_pk1", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsRecycled", "recycled", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbLongMapping("Size", "file_size", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Name", "file_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, 
        false, true));
    MAP.addMapping(new DbStringMapping("LinkName", "link_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, 
        false, true));
    

    // ACTION_MAPPING is built and configured before it is added, so MAP gets the mapping with its
    // binding and default already set.
    ACTION_MAPPING = new DbBbEnumMapping("Action", "file_action", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    ACTION_MAPPING.bind(ChildFile.Action.BROKEN_IMAGE, "BRKIMG");
    ACTION_MAPPING.setDefault(ChildFile.Action.DEFAULT);
    MAP.addMapping(ACTION_MAPPING);
  }
}
