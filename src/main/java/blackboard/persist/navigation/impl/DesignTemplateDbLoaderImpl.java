/*
 * Loads one design template row through the design_template mapping, by its id or by its template
 * uid. Each one-argument form forwards to its connection-taking form with a null connection, which
 * builds a one-condition select on DesignTemplateDbMap.MAP and hands it to the inherited
 * loadObject.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.DesignTemplate;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.DesignTemplateDbLoader;

import java.sql.Connection;

/**
 * The Design template DbLoader implementation
 */
public class DesignTemplateDbLoaderImpl
  extends NewBaseDbLoader<DesignTemplate>
  implements DesignTemplateDbLoader
{
  public DesignTemplate loadById(Id id)
    throws KeyNotFoundException,
           PersistenceException
  {
    return loadById(id, null);
  }

  public DesignTemplate loadById(Id id, Connection con)
    throws KeyNotFoundException,
           PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(
        DesignTemplateDbMap.MAP);
    // The property name "id" is the name registered for the pk1 mapping in DesignTemplateDbMap,
    // not the column name, so the two must stay in step.
    query.addWhere("id", id);

    return super.loadObject(query, con);
  }

  public DesignTemplate loadByTemplateUid(String templateUid)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByTemplateUid(templateUid, null);
  }

  public DesignTemplate loadByTemplateUid(
      String templateUid, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(
        DesignTemplateDbMap.MAP);
    // Filters on the TemplateUid property, which the map ties to the template_uid column.
    query.addWhere("TemplateUid", templateUid);

    return super.loadObject(query, con);
  }
}
