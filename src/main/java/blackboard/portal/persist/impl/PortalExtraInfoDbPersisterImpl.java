/*
 * Saves PortalExtraInfo objects by handing them, with PortalExtraInfoDbMap, to the base
 * persister's doPersist.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.persist.PortalExtraInfoDbPersister;

import java.sql.Connection;

public class PortalExtraInfoDbPersisterImpl extends NewBaseDbPersister<PortalExtraInfo>
  implements PortalExtraInfoDbPersister
{

  /**
   * {@inheritDoc}
   */
  @Override
  public void persist(PortalExtraInfo target)
      throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void persist(PortalExtraInfo target, Connection con)
      throws ValidationException, PersistenceException
  {
    // No cache refresh follows, unlike the branding persister; the extra-info loader reads from
    // the database on every call.
    super.doPersist(PortalExtraInfoDbMap.MAP, target, con);
  }
}
