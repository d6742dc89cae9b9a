/*
 * Loads one Tag by its value through a SimpleSelectQuery over TagDbMap; the one-argument form
 * delegates with a null connection, leaving the choice of connection to NewBaseDbLoader.
 */
package blackboard.platform.tagging.service.impl;

import java.sql.Connection;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbLoader;
import blackboard.platform.tagging.service.TagDbMap;

public class TagDbLoaderImpl extends NewBaseDbLoader<Tag> implements TagDbLoader
{
  public Tag loadByTagValue(String value) throws KeyNotFoundException, PersistenceException
  {
    return loadByTagValue(value, null);
  }

  public Tag loadByTagValue(String value, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TagDbMap.MAP);
    // The where clause names the mapped property "value", which TagDbMap ties to the column
    // tag_value.
    query.addWhere("value", value);
    return super.loadObject(query, con);
  }
}
