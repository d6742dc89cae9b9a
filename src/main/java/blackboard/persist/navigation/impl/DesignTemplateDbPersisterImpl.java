/*
 * Saves a DesignTemplate by handing it and DesignTemplateDbMap.MAP to the inherited doPersist, so
 * the columns written are those registered in that map. The one-argument form passes a null
 * connection to the two-argument form.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.DesignTemplate;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.DesignTemplateDbPersister;

import java.sql.Connection;

/**
 * Design template Db persister implementation
 */
public class DesignTemplateDbPersisterImpl
  extends NewBaseDbPersister<DesignTemplate>
  implements DesignTemplateDbPersister
{
  public void persist(DesignTemplate designCourseProperties)
      throws ValidationException, PersistenceException
  {
    persist(designCourseProperties, null);
  }

  public void persist(DesignTemplate designCourseProperties, Connection conn)
      throws  ValidationException, PersistenceException
  {
    super.doPersist(DesignTemplateDbMap.MAP, designCourseProperties, conn);
  }
}
