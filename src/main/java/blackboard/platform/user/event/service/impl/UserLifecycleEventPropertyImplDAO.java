/*
 * Persists lifecycle event properties through the generic SimpleDAO, bound to the property class
 * and a fixed name.
 */
package blackboard.platform.user.event.service.impl;

import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.platform.user.event.UserLifecycleEventPropertyImpl;

public class UserLifecycleEventPropertyImplDAO extends SimpleDAO<UserLifecycleEventPropertyImpl>
{
  public UserLifecycleEventPropertyImplDAO()
  {
    super(UserLifecycleEventPropertyImpl.class, "UserLifecycleEventPropertyImpl");
  }
}
