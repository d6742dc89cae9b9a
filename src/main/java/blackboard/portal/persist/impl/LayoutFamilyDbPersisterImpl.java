/*
 * Saves a LayoutFamily by handing it, together with LayoutFamilyDbMap.MAP, to the base doPersist.
 * The one-argument persist forwards with a null connection.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.persist.LayoutFamilyDbPersister;
import java.sql.Connection;

/**
 * Saves layout families.
 */
public class LayoutFamilyDbPersisterImpl extends NewBaseDbPersister<LayoutFamily> implements LayoutFamilyDbPersister
{
  public LayoutFamilyDbPersisterImpl()
  {
    super(false);
  }

  public void persist(LayoutFamily target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(LayoutFamily target, Connection con) throws ValidationException, PersistenceException
  {
    // Every property and column written comes from LayoutFamilyDbMap, so a new column needs a new
    // mapping there.
    super.doPersist(LayoutFamilyDbMap.MAP, target, con);
  }
}
