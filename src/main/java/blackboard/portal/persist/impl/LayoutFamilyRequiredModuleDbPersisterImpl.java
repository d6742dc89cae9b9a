/*
 * Saves one family-to-module link row by handing it, together with
 * LayoutFamilyRequiredModuleDbMap.MAP, to the base doPersist. The one-argument persist forwards to
 * the two-argument one with a null connection.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.persist.LayoutFamilyRequiredModuleDbPersister;
import java.sql.Connection;

/**
 * Saves the modules a layout family requires.
 */
public class LayoutFamilyRequiredModuleDbPersisterImpl extends NewBaseDbPersister<LayoutFamilyRequiredModule> implements LayoutFamilyRequiredModuleDbPersister
{
  public LayoutFamilyRequiredModuleDbPersisterImpl()
  {
    super(false);
  }

  public void persist(LayoutFamilyRequiredModule target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(LayoutFamilyRequiredModule target, Connection con) throws ValidationException, PersistenceException
  {
    // Every column written comes from LayoutFamilyRequiredModuleDbMap.
    super.doPersist(LayoutFamilyRequiredModuleDbMap.MAP, target, con);
  }
}
