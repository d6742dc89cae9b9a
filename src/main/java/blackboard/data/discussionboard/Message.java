/*
 * Keeps a message's fields in the attribute store, with three things in plain fields outside it:
 * the responses list, the tags and the loaded author User. A thread is described both by ParentId
 * and by the child messages appended to the responses list, and nothing here keeps the two in
 * agreement. New messages start in the default lifecycle stage with all flags false, counts zero
 * and the status and attachment unset.
 */
package blackboard.data.discussionboard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import blackboard.base.BbEnum;
import blackboard.base.BbList;
import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.tagging.Tag;

/**
 * A discussion board message (msg_main). The attribute names are the MessageDbMap property names;
 * status, responses, tags, attachment and author are filled by the loaders and managers.
 */
public class Message extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(Message.class);

  /**
   * Where a message stands in its life: stored in msg_main.lifecycle.
   */
  public static final class MessageLifecycle extends BbEnum
  {
    /**
     * Private, so the seven constants below are the only stages created here.
     */
    private MessageLifecycle(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static final MessageLifecycle DRAFT = new MessageLifecycle("DRAFT");
    public static final MessageLifecycle PUBLISHED = new MessageLifecycle("PUBLISHED");
    public static final MessageLifecycle UNAVAILABLE = new MessageLifecycle("UNAVAILABLE");
    public static final MessageLifecycle HIDDEN = new MessageLifecycle("HIDDEN");
    public static final MessageLifecycle MODQUEUE = new MessageLifecycle("MODQUEUE");
    public static final MessageLifecycle REJECTED = new MessageLifecycle("REJECTED");
    public static final MessageLifecycle REJECTED_EXPLANATION = new MessageLifecycle("REJECTED_EXPLANATION");

    /**
     * Registers the existing PUBLISHED constant as the default rather than building a new
     * instance, and the constructor seeds Lifecycle with it.
     */
    public static final MessageLifecycle DEFAULT = (MessageLifecycle) defineDefault(PUBLISHED);

    public String getName()
    {
      return toFieldName();
    }

    /**
     * The cast is needed because the inherited lookup works for any BbEnum class.
     */
    public static MessageLifecycle[] getValues()
    {
      return (MessageLifecycle[]) getValues(MessageLifecycle.class);
    }

    /**
     * Declared to throw IllegalArgumentException; the lookup itself is the inherited one, narrowed
     * to this class.
     */
    public static MessageLifecycle fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (MessageLifecycle) fromExternalString(externalString, MessageLifecycle.class);
    }
  }

  /**
   * Outside the attribute store and starts empty; getResponses returns this same list, so
   * appendResponse and edits through the getter both change it.
   */
  private BbList<Message> _responses = new BbList<Message>();
  /**
   * Starts empty and is handed out by reference, like the responses list.
   */
  private List<Tag> _tags = new ArrayList<Tag>();
  /**
   * The loaded author, kept apart from the UserId entry; setting one does not update the other.
   */
  private User _user;

  public Message()
  {
    super();
    // Post and edit dates start null until set.
    _bbAttributes.setCalendar("PostDate", null);
    _bbAttributes.setCalendar("EditDate", null);
    _bbAttributes.setId("UserId", Id.UNSET_ID);
    _bbAttributes.setId("ForumId", Id.UNSET_ID);
    _bbAttributes.setId("ParentId", Id.UNSET_ID);
    _bbAttributes.setBoolean("IsFromCartridge", false);
    _bbAttributes.setBoolean("PostAsAnonymous", false);
    _bbAttributes.setBoolean("IsThreadLocked", false);
    _bbAttributes.setInteger("HitCount", 0);
    _bbAttributes.setString("PostedName", null);
    _bbAttributes.setString("Subject", null);
    // BodyLength is its own entry, not computed from Body; setBody leaves it unchanged, so it
    // changes only through setBodyLength.
    _bbAttributes.setInteger("BodyLength", 0);
    _bbAttributes.setFormattedText("Body", new FormattedText());
    _bbAttributes.setString("Linkrefid", null);
    _bbAttributes.setBbEnum("Lifecycle", MessageLifecycle.DEFAULT);
    _bbAttributes.setBbObject("Status", null);
    _bbAttributes.setBbObject("Attachment", null);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Calendar getPostDate()
  {
    return _bbAttributes.getCalendar("PostDate");
  }

  public void setPostDate(Calendar postDate)
  {
    _bbAttributes.setCalendar("PostDate", postDate);
  }

  public Calendar getEditDate()
  {
    return _bbAttributes.getCalendar("EditDate");
  }

  public void setEditDate(Calendar editDate)
  {
    _bbAttributes.setCalendar("EditDate", editDate);
  }

  public Id getUserId()
  {
    return _bbAttributes.getSafeId("UserId");
  }

  public void setUserId(Id userId)
  {
    _bbAttributes.setId("UserId", userId);
  }

  public Id getForumId()
  {
    return _bbAttributes.getSafeId("ForumId");
  }

  public void setForumId(Id forumId)
  {
    _bbAttributes.setId("ForumId", forumId);
  }

  public Id getParentId()
  {
    return _bbAttributes.getSafeId("ParentId");
  }

  public void setParentId(Id parentId)
  {
    _bbAttributes.setId("ParentId", parentId);
  }

  public boolean getIsFromCartridge()
  {
    return _bbAttributes.getSafeBoolean("IsFromCartridge").booleanValue();
  }

  public void setIsFromCartridge(boolean isFromCartridge)
  {
    _bbAttributes.setBoolean("IsFromCartridge", isFromCartridge);
  }

  public Boolean getPostAsAnonymous()
  {
    // Returns the Boolean object, unlike the other flag getters, which unbox to boolean; the
    // setter still takes a primitive.
    return _bbAttributes.getSafeBoolean("PostAsAnonymous");
  }

  public void setPostAsAnonymous(boolean postAsAnonymous)
  {
    _bbAttributes.setBoolean("PostAsAnonymous", postAsAnonymous);
  }

  public boolean getIsThreadLocked()
  {
    return _bbAttributes.getSafeBoolean("IsThreadLocked").booleanValue();
  }

  public void setIsThreadLocked(boolean isThreadLocked)
  {
    _bbAttributes.setBoolean("IsThreadLocked", isThreadLocked);
  }

  public int getHitCount()
  {
    return _bbAttributes.getSafeInteger("HitCount").intValue();
  }

  public void setHitCount(int hitCount)
  {
    _bbAttributes.setInteger("HitCount", hitCount);
  }

  public String getPostedName()
  {
    // Uses the plain getString rather than the safe getter, so getIsCalculatedName can test for
    // null; the constructor stores null.
    return _bbAttributes.getString("PostedName");
  }

  public void setPostedName(String postedName)
  {
    _bbAttributes.setString("PostedName", postedName);
  }

  /**
   * The posted name is set apart from the author's own name (anonymous or imported posts).
   */
  public boolean getIsCalculatedName()
  {
    // Example: null gives false, "" gives false and "Guest" gives true. The entry is read twice,
    // once for the null test and once for the length.
    return getPostedName() != null && getPostedName().length() > 0;
  }

  public String getSubject()
  {
    return _bbAttributes.getSafeString("Subject");
  }

  public void setSubject(String subject)
  {
    _bbAttributes.setString("Subject", subject);
  }

  public int getBodyLength()
  {
    return _bbAttributes.getSafeInteger("BodyLength").intValue();
  }

  public void setBodyLength(int bodyLength)
  {
    _bbAttributes.setInteger("BodyLength", bodyLength);
  }

  public FormattedText getBody()
  {
    return _bbAttributes.getSafeFormattedText("Body");
  }

  public void setBody(FormattedText body)
  {
    _bbAttributes.setFormattedText("Body", body);
  }

  public String getLinkRefId()
  {
    // The key is spelled Linkrefid while the accessors say LinkRefId; the key string must stay as
    // written.
    return _bbAttributes.getString("Linkrefid");
  }

  public void setLinkRefId(String linkrefid)
  {
    _bbAttributes.setString("Linkrefid", linkrefid);
  }

  public MessageLifecycle getLifecycle()
  {
    return (MessageLifecycle) _bbAttributes.getBbEnum("Lifecycle");
  }

  public void setLifecycle(MessageLifecycle lifecycle)
  {
    _bbAttributes.setBbEnum("Lifecycle", lifecycle);
  }

  public MessageStatus getMessageStatus()
  {
    return (MessageStatus) _bbAttributes.getBbObject("Status");
  }

  public void setMessageStatus(MessageStatus status)
  {
    _bbAttributes.setBbObject("Status", status);
  }

  public BbList<Message> getResponses()
  {
    return _responses;
  }

  public void setResponses(BbList<Message> responses)
  {
    // Replaces the list reference, so later appendResponse calls add to the passed list; it must
    // not be null if appendResponse will be called.
    _responses = responses;
  }

  public void appendResponse(Message response)
  {
    // No check for duplicates or for the response's ParentId, so the same message can be appended
    // twice.
    _responses.add(response);
  }

  public List<Tag> getTags()
  {
    return _tags;
  }

  public void setTags(List<Tag> tags)
  {
    // Keeps the caller's list reference; later changes to that list show through getTags.
    _tags = tags;
  }

  public MessageAttachment getAttachment()
  {
    return (MessageAttachment) _bbAttributes.getBbObject("Attachment");
  }

  public void setAttachment(MessageAttachment attachment)
  {
    _bbAttributes.setBbObject("Attachment", attachment);
  }

  public User getUser()
  {
    return _user;
  }

  public void setUser(User user)
  {
    _user = user;
  }
}
