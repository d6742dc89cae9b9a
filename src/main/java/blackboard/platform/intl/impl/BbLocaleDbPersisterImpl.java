/*
 * Writes BbLocale rows. persist asks the persistence manager's container whether the target's id
 * is valid. If it is, the row is updated through the "locales_ud" procedure using
 * BbLocaleUpdateDbMap; if not, it is inserted through doPersist with BbLocaleDbMap. deleteByLocale
 * runs a delete procedure keyed on the locale string. After persist and after delete, the
 * persistence manager is asked to refresh the loader named "BbLocaleDbLoader", whose refreshCache
 * reinitializes the locale manager. persistNoNotify performs the same insert-or-update choice but
 * skips that refresh.
 */
package blackboard.platform.intl.impl;

import blackboard.data.ValidationException;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.GenericProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbLocaleDbPersister;

import java.sql.Connection;

public class BbLocaleDbPersisterImpl extends NewBaseDbPersister<BbLocale> implements BbLocaleDbPersister
{
  public void persist(BbLocale target) throws PersistenceException, ValidationException
  {
    persist(target, null);
  }

  public void persist(BbLocale target, Connection con) throws PersistenceException, ValidationException
  {
    // An id the container does not report as valid sends the object down the insert branch.
    if(_pm.getContainer().isValidId(target.getId()))
    {
      update(target, con);
    }
    else
    {
      // Insert it
      super.doPersist(BbLocaleDbMap.MAP, target, con);
    }
    
    // notify cache
    notifyCache();

  }

  /**
   * Performs a persist without sending out notifications!
   * @param target
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void persistNoNotify(BbLocale target) throws PersistenceException, ValidationException
  {
    // Same insert-or-update choice as persist, always on a null connection and with no cache
    // refresh afterwards.
    if(_pm.getContainer().isValidId(target.getId()))
    {
      update(target, null);
    }
    else
    {
      // Insert it
      super.doPersist(BbLocaleDbMap.MAP, target, null);
    }
  }


  public void deleteByLocale(String locale) throws KeyNotFoundException, PersistenceException
  {
    deleteByLocale(locale, null);
  }

  public void deleteByLocale(String locale, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(BbLocaleDbMap.MAP);
    // The id parameter is passed as null, and the row is identified by the Locale value added
    // next.
    query.addParameter("id", null);
    query.addParameter("Locale", locale);

    super.runQuery(query, con);

    // notify cache
    notifyCache();
  }

  private void update(BbLocale target, Connection con) throws PersistenceException
  {
    // The procedure name is the table name plus "_ud", i.e. "locales_ud". Only the columns in
    // BbLocaleUpdateDbMap are mapped for it.
    GenericProcedureQuery query = new GenericProcedureQuery(BbLocaleUpdateDbMap.MAP, target, BbLocaleUpdateDbMap.MAP.getTableName() + "_ud");
    runQuery(query, con);
  }

  /** notify cache **/
  private void notifyCache() throws PersistenceException
  {
    // The string must match the name under which the locale loader is registered, or this refresh
    // reaches a different loader.
    _pm.refreshLoader("BbLocaleDbLoader");
  }
}
