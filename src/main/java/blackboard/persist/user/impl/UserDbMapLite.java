package blackboard.persist.user.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Limited use data mapping for {@link User User} objects.  The object map only maps a very small number of fields,
 * compared to the regular {@link UserDbMap UserDbMap} object which is more completely configured.  Objects loaded
 * through this map are incomplete, so it is meant for read-only queries.
 */
public class UserDbMapLite
{
  /**
   * Maps the same "users" table as UserDbMap but only the id, username and name fields, so
   * unmapped properties of a loaded User stay unset.
   */
  public static final DbBbObjectMap MAP = new DbBbObjectMap(User.class, "users");  

  /**
   * Column names are given as literals here, so they must be kept in line with the names used in
   * UserDbMap.
   */
  static
  {
    //Primary key field
    MAP.addMapping( new DbIdMapping("id", User.DATA_TYPE, "pk1", 
                                    DbMapping.Use.OUTPUT, 
                                    DbMapping.Use.NONE, true));
    //USER_ID
    MAP.addMapping( new DbStringMapping("UserName", "user_id", 
                                        DbMapping.Use.INPUT, 
                                        DbMapping.Use.INPUT, false, true) );
    //FIRSTNAME
    MAP.addMapping( new DbStringMapping("GivenName", "firstname", 
                                        DbMapping.Use.INPUT, 
                                        DbMapping.Use.INPUT, false, true) );
    //MIDDLENAME                                     
    MAP.addMapping( new DbStringMapping("MiddleName", "middlename", 
                                        DbMapping.Use.INPUT, 
                                        DbMapping.Use.INPUT, false, true) );
    //LASTNAME
    MAP.addMapping( new DbStringMapping("FamilyName", "lastname", 
                                        DbMapping.Use.INPUT, 
                                        DbMapping.Use.INPUT, false, true) );
    //TITLE
    MAP.addMapping( new DbStringMapping("Title", "title", 
                                        DbMapping.Use.INPUT, 
                                        DbMapping.Use.INPUT, false, true) );
  }
}
