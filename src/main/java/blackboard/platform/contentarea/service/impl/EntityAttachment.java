/*
 * A link record that ties a stored file to the entity owning it and carries its own id;
 * ContentAreaDbMap maps it onto the cntnt_file table. All three ids start as Id.UNSET_ID, so a new
 * record begins with no null ids.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class EntityAttachment implements Identifiable
{
  public static final DataType DATA_TYPE = new DataType(EntityAttachment.class);

  private Id _id;
  private Id _entityId;
  private Id _attachmentId;

  public EntityAttachment()
  {
    _id = Id.UNSET_ID;
    _entityId = Id.UNSET_ID;
    _attachmentId = Id.UNSET_ID;
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getAttachmentId()
  {
    return _attachmentId;
  }

  public void setAttachmentId(Id attachmentId)
  {
    _attachmentId = attachmentId;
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
