/*
 * Property names that UserMap's column annotations and UserMapDAO's name query refer to.
 */
package blackboard.platform.user.mapping.service;

import blackboard.data.IdentifiableDef;

public class UserMapDef implements IdentifiableDef
{
  public static final String NAME = "name";
  public static final String AUTOMATIC_UPDATE = "automaticUpdate";
  public static final String MAPPING_SUPPORT = "mappingSupport";
}
