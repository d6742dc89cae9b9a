package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

/**
 * <p>
 * The Class RecipientListDbMap.
 * </p>
 */
public class RecipientListDbMap extends ReflectionObjectMap
{

  /** The Constant MAP. */
  public static final DbObjectMap MAP = new RecipientListDbMap(RecipientListImpl.class, "materialized_list");

  static
  {
    MAP.addMapping(new DbIdMapping("id", RecipientListImpl.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Parent list definition is written on insert only, never on update.
    MAP.addMapping(new DbIdMapping(RecipientListDef.LIST_DEFINITION_PK1, ListDefRecord.DATA_TYPE, "list_definition_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping(RecipientListDef.NAME, "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping(RecipientListDef.DESCRIPTION, "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbCalendarMapping(RecipientListDef.TIMESTAMP, "timestamp", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }


  /**
   * <p>
   * Instantiates a new recipient list db map.
   * </p>
   *
   * @param objectClass
   *          The class object this DbObjectMap represents.
   * @param strTableName
   *          The name of the table this DbObjectMap represents.
   */
  public RecipientListDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }

}
