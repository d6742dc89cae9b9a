/*
 * Property names serving as def keys in UserMapping's column annotations, one for each of its five
 * mapped fields.
 */
package blackboard.platform.user.mapping.service;

import blackboard.data.IdentifiableDef;

public class UserMappingDef implements IdentifiableDef
{
  public static final String USER_ID = "userId";
  public static final String USER_MAP_ID = "userMapId";
  public static final String MAPPING_KEY = "mappingKey";
  public static final String MAPPING_STATE = "mappingState";
  public static final String SYNCH_STATUS = "synchStatus";
}
