/*
 * Loads application labels from the application_label table through the shared mapping in
 * ApplicationLabelDbMap, either one by primary key or the whole table. Each overload without a
 * Connection calls the overload that takes one, passing null. The work is always the same: build a
 * SimpleSelectQuery over the map and hand it to the base loader.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.ApplicationLabel;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.ApplicationLabelDbLoader;

import java.sql.Connection;
import java.util.List;

public class ApplicationLabelDbLoaderImpl extends NewBaseDbLoader<ApplicationLabel> implements ApplicationLabelDbLoader
{
  public final ApplicationLabel loadById(Id id)
  	throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public final ApplicationLabel loadById(Id id, Connection con)
  	throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ApplicationLabelDbMap.MAP);
    // "id" must match the property name registered in ApplicationLabelDbMap, which maps it to
    // column pk1.
    query.addWhere("id", id);

    return super.loadObject(query, con);
  }

  public final List<ApplicationLabel> loadAll()
  	throws PersistenceException
  {
    return loadAll(null);
  }

  public final List<ApplicationLabel> loadAll(Connection con)
  	throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ApplicationLabelDbMap.MAP);

    return super.loadList(query, con);
  }
}
