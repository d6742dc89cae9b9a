/*
 * Loads one course content handler link by primary key, using the shared map from
 * CourseContentHandlersMappingFactory; the overload without a Connection passes null for it.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseContentHandler;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.CourseContentHandlersDbLoader;

import java.sql.Connection;

public class CourseContentHandlersDbLoaderImpl extends NewBaseDbLoader<CourseContentHandler> implements CourseContentHandlersDbLoader
{
  public CourseContentHandler loadById(Id id)
  	throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public CourseContentHandler loadById(Id id, Connection con)
  	throws KeyNotFoundException, PersistenceException
  {
    // getMap returns the single static map built when the factory class loads, so no mapping is
    // rebuilt for each query.
    SimpleSelectQuery query = new SimpleSelectQuery(CourseContentHandlersMappingFactory.getMap());
    query.addWhere("id", id);

    return super.loadObject(query, con);
  }
}
