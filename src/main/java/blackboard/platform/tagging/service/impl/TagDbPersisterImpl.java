/*
 * Writes Tag records through NewBaseDbPersister using the TagDbMap column mappings, with the
 * one-argument persist delegating with a null connection.
 */
package blackboard.platform.tagging.service.impl;

import java.sql.Connection;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbMap;
import blackboard.platform.tagging.service.TagDbPersister;

public class TagDbPersisterImpl extends NewBaseDbPersister<Tag> implements TagDbPersister
{
  public TagDbPersisterImpl()
  {
    // plain insert: the tag table's key comes back as a generated key
    super(false);
  }

  public void persist(Tag tag) throws ValidationException, PersistenceException
  {
    persist(tag, null);
  }

  public void persist(Tag tag, Connection con) throws ValidationException, PersistenceException
  {
    // Both persist forms end here, so any change to how tags are written belongs in this call or
    // in TagDbMap.
    super.doPersist(TagDbMap.MAP, tag, con);
  }
}
