/*
 * A registry entry for one discussion forum, tied to it by a forum id that stays Id.UNSET_ID until
 * setForumId is called.
 */
package blackboard.data.registry;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * An entry of a discussion forum's registry (table forum_registry).
 */
public class ForumRegistryEntry extends RegistryEntry
{
  public static final DataType DATA_TYPE = new DataType(ForumRegistryEntry.class);

  public ForumRegistryEntry()
  {
    super();
    _bbAttributes.setId("ForumId", Id.UNSET_ID);
  }

  public ForumRegistryEntry(String key, String value)
  {
    // Runs the no-argument constructor first, so the forum id default exists before the key and
    // value are set.
    this();
    setKey(key);
    setValue(value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getForumId()
  {
    return _bbAttributes.getSafeId("ForumId");
  }

  public void setForumId(Id id)
  {
    _bbAttributes.setId("ForumId", id);
  }
}
