/*
 * Saves and deletes course content handler links using the course_content_handlers mapping built
 * by CourseContentHandlersMappingFactory. Persisting hands that map to the base doPersist.
 * Deletion uses a DeleteByIdQuery on the "id" property, not the procedure-style delete used for
 * application labels. Overloads without a Connection forward null.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.CourseContentHandler;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.CourseContentHandlersDbPersister;

import java.sql.Connection;

public class CourseContentHandlersDbPersisterImpl extends NewBaseDbPersister<CourseContentHandler> implements CourseContentHandlersDbPersister
{
  public void persist(CourseContentHandler handler)
  	throws ValidationException, PersistenceException
  {
    persist(handler, null);
  }

  public void persist(CourseContentHandler handler, Connection con)
  	throws ValidationException, PersistenceException
  {
    super.doPersist(CourseContentHandlersMappingFactory.getMap(), handler, con);
  }

  public void deleteById(Id id)
  	throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con)
  	throws KeyNotFoundException, PersistenceException
  {
    // "id" is the property name the factory registers for column pk1.
    DeleteByIdQuery query = new DeleteByIdQuery(CourseContentHandlersMappingFactory.getMap(), "id", id);
    super.runQuery(query, con);
  }
}
