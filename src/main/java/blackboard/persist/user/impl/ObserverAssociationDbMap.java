/*
 * Binds BbObserverAssociation to the observer_user table: pk1 is the primary key, OUTPUT on insert
 * and never updated, while observer_pk1 and users_pk1 hold user ids written on both insert and
 * update.
 */
package blackboard.persist.user.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

public class ObserverAssociationDbMap
{
  public static final DbObjectMap MAP;
  
  /** The Observer association table */
  public static final String TABLE_NAME = "observer_user";

  public static final String TABLE_ALIAS = "obs_user";
  
  static
  {
    MAP = new DbBbObjectMap(BbObserverAssociation.class, TABLE_NAME);
    
    // Primary key field
    MAP.addMapping(new DbIdMapping("id", BbObserverAssociation.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // These property names must equal the attribute keys in BbObserverAssociation, and both
    // columns are typed as User ids.
    MAP.addMapping(new DbIdMapping("ObserverId", User.DATA_TYPE, "observer_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("UsersId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

}
