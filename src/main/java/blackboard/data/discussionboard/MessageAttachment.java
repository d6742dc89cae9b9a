/*
 * Links a file to a message through the parent message id, the file itself and a flag for embedded
 * content, each stored under its own name in the attribute store. The file goes through setObject,
 * so getFile casts it back to BbFile.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A file attached to a discussion board message (msg_attachment).
 */
public class MessageAttachment extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(MessageAttachment.class);

  public MessageAttachment()
  {
    super();
    _bbAttributes.setId("ParentMsgId", Id.UNSET_ID);
    _bbAttributes.setObject("File", null);
    // Starts false, so a new attachment reports no embeds until set.
    _bbAttributes.setBoolean("MsgHasEmbeds", false);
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

  public BbFile getFile()
  {
    // The cast expects a BbFile, which holds as long as the File entry is written only through
    // setFile.
    return (BbFile) _bbAttributes.getObject("File");
  }

  public void setFile(BbFile file)
  {
    _bbAttributes.setObject("File", file);
  }

  public boolean getMsgHasEmbeds()
  {
    return _bbAttributes.getSafeBoolean("MsgHasEmbeds").booleanValue();
  }

  public void setMsgHasEmbeds(boolean msgHasEmbeds)
  {
    _bbAttributes.setBoolean("MsgHasEmbeds", msgHasEmbeds);
  }
}
