package blackboard.data.discussionboard;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.tagging.Tag;

/**
 * A map representation of a tag for a message.
 */
@Table(value = "msg_tag")
public class MessageTag
extends AbstractIdentifiable
{

    /**
     * Create a data type object for MessageTag.
     */
    public static final DataType DATA_TYPE = new DataType(MessageTag.class);

    /**
     * Maps to the msgmain_pk1 column of msg_tag and refers to a Message row.
     */
    @Column(value = "msgmain_pk1", def = MessageTagDef.MESSAGE_ID)
    @RefersTo(Message.class)
    private Id _messageId;

    /**
     * Maps to the tag_pk1 column and refers to a Tag row.
     */
    @Column(value = "tag_pk1", def = MessageTagDef.TAG_ID)
    @RefersTo(Tag.class)
    private Id _tagId;

    /**
     * Constructor
     */
    public MessageTag()
    {
        // Both ids start unset, so an instance needs both ids assigned before it names a real
        // message-tag pair.
        _messageId = Id.UNSET_ID;
        _tagId = Id.UNSET_ID;
    }

    /**
     * Constructor
     * @param iMessageId
     * @param iTagId
     */
    public MessageTag(Id iMessageId, Id iTagId)
    {
        // The ids are stored as given, with no null or unset check.
        _messageId = iMessageId;
        _tagId = iTagId;
    }

    /**
     * Returns the message Id
     * @return iMessageId
     */
    public Id getMessageId()
    {
        return _messageId;
    }

    /**
     * Set the message id
     * @param iMessageId
     */
    public void setMessageId(Id iMessageId)
    {
        _messageId = iMessageId;
    }

    /**
     * Returns the tag id
     * @return iTagId
     */
    public Id getTagId()
    {
        return _tagId;
    }

    /**
     * Set the tag id
     * @param iTagId
     */
    public void setTagId(Id iTagId)
    {
        _tagId = iTagId;
    }

}
