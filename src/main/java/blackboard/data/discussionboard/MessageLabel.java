/*
 * Holds a discussion board message label in the BbObject attribute store as two attributes. The
 * parent message id starts as Id.UNSET_ID and the label text starts as null. The getters read them
 * back through the getSafe accessors.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A label put on a discussion board message (msg_label).
 */
public class MessageLabel extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(MessageLabel.class);

  public MessageLabel()
  {
    super();
    _bbAttributes.setId("ParentMsgId", Id.UNSET_ID);
    _bbAttributes.setString("Label", null);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getParentMsgId()
  {
    return _bbAttributes.getSafeId("ParentMsgId");
  }

  public void setParentMsgId(Id parentMsgId)
  {
    _bbAttributes.setId("ParentMsgId", parentMsgId);
  }

  public String getLabel()
  {
    return _bbAttributes.getSafeString("Label");
  }

  public void setLabel(String label)
  {
    _bbAttributes.setString("Label", label);
  }
}
