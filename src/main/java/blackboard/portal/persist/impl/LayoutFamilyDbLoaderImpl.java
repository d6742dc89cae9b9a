/*
 * Loads one LayoutFamily through LayoutFamilyDbMap, selecting either by the family's own id or by
 * its tab id. Each one-argument method passes a null connection to its two-argument form. Both use
 * loadObject, which returns a single object and declares KeyNotFoundException.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import java.sql.Connection;

/**
 * Loads layout families by id or by tab.
 */
public class LayoutFamilyDbLoaderImpl extends NewBaseDbLoader<LayoutFamily> implements LayoutFamilyDbLoader
{
  public LayoutFamily loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public LayoutFamily loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LayoutFamilyDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  public LayoutFamily loadByTabId(Id tabId) throws KeyNotFoundException, PersistenceException
  {
    return loadByTabId(tabId, null);
  }

  public LayoutFamily loadByTabId(Id tabId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LayoutFamilyDbMap.MAP);
    // "TabId" is the property name from LayoutFamilyDbMap, which maps it to the tab_pk1 column.
    query.addWhere("TabId", tabId);
    return super.loadObject(query, con);
  }
}
