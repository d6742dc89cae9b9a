/*
 * Data access for UserMap records; its one added query finds a map by name under the alias um.
 */
package blackboard.platform.user.mapping.service.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.user.mapping.service.UserMap;
import blackboard.platform.user.mapping.service.UserMapDef;

public class UserMapDAO extends SimpleDAO<UserMap>
{
  public static final String USER_MAP_ALIAS = "um";
  
  public UserMapDAO()
  {
    super(UserMap.class, "UserMap");
  }

  /**
   * Returns null instead of propagating KeyNotFoundException when no map has that name, so callers
   * must check for null.
   */
  public UserMap loadByName(String name)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), USER_MAP_ALIAS);
    q.getCriteria().add(q.getCriteria().equal(UserMapDef.NAME, name));
    
    try
    {
      return getDAOSupport().load(q);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }
}
