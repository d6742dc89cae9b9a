package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.service.RecipientImpl;

/**
 * <p>
 * The Class RecipientDbMap.
 * </p>
 */
public class RecipientDbMap extends ReflectionObjectMap
{

  /** The Constant MAP. */
  public static final DbObjectMap MAP = new RecipientDbMap(RecipientImpl.class, "deployment_recipient");

  static
  {
    // Id uses OUTPUT only: the database assigns pk1 and this map never writes it.
    MAP.addMapping(new DbIdMapping("id", RecipientImpl.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Parent list is INPUT on insert but NONE on update, so a recipient cannot be moved to another
    // list by updating it.
    MAP.addMapping(new DbIdMapping(RecipientDef.RECIPIENT_LIST_PK1, RecipientListImpl.DATA_TYPE, "materialized_list_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbIdMapping(RecipientDef.USER_PK1, RecipientImpl.DATA_TYPE, "user_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbIdMapping(RecipientDef.COURSE_PK1, RecipientImpl.DATA_TYPE, "course_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false));
    // Email is the only column written on both insert and update; the user and course ids are
    // fixed after insert.
    MAP.addMapping(new DbStringMapping(RecipientDef.EMAIL_ADDRESS_PK1, "email_address", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }


  /**
   * <p>
   * Instantiates a new recipient db map.
   * </p>
   *
   * @param objectClass
   *          The class object this DbObjectMap represents.
   * @param strTableName
   *          The name of the table this DbObjectMap represents.
   */
  public RecipientDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }

}
