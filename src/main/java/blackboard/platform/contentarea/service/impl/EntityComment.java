/*
 * A link record that ties a stored comment to the entity it belongs to and carries its own id;
 * ContentAreaDbMap maps it onto the cntnt_comment table. Each id starts as Id.UNSET_ID, so a new
 * record begins with no null ids.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class EntityComment implements Identifiable
{
  public static final DataType DATA_TYPE = new DataType(EntityComment.class);

  private Id _id;
  private Id _entityId;
  private Id _commentId;

  public EntityComment()
  {
    _id = Id.UNSET_ID;
    _entityId = Id.UNSET_ID;
    _commentId = Id.UNSET_ID;
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCommentId()
  {
    return _commentId;
  }

  public void setCommentId(Id commentId)
  {
    _commentId = commentId;
  }

  public Id getEntityId()
  {
    return _entityId;
  }

  public void setEntityId(Id entityId)
  {
    _entityId = entityId;
  }

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }
}
