package blackboard.data.message;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MessageFolder class. Used to provide access to information belonging to a folder such as the set of messages
 * contained within the folder.
 */
public final class MessageFolder
{
    /** The name of this folder. */
    private final String _name;
    /** The label of this folder. */
    private String _label;
    /** This folder's directory. */
    private final File _dir;
    /** The message box for this folder. */
    private final MessageBox _box;
    /** The set of messages in this folder. */
    private Map<String, Message> _messages;

    // Private constructor:
    private MessageFolder(MessageBox box, String name, String label)
    {
        _box = box;
        _name = name;
        _label = label;
        // The name is used as the directory name under the box directory, so it must be a valid
        // path segment.
        _dir = new File(box.getDirectory(), _name);
        // Constructing a folder creates its directory, so merely looking up a folder has a side
        // effect on disk.
        if (!_dir.exists()) _dir.mkdirs();
    }

    /**
     * Creates a MessageFolder object.
     * @param box The MessageBox to which this MessageFolder belongs.
     * @param name The name of this folder.
     * @param label The label of this folder.
     * @return A MessageFolder.
     */
    public static MessageFolder initMessageFolder(MessageBox box, String name, String label)
    {
        return new MessageFolder(box, name, label);
    }
    // Public methods:

    /**
     * Gets the MessageBox with which this MessageFolder is associated.
     *
     * @return The MessageBox to which this MessageFolder belongs.
     */
    public MessageBox getMessageBox()
    {
        return _box;
    }

    /**
     * Gets the unique name associated with this MessageFolder (name of the folder directory).
     *
     * @return The name of this folder.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Gets the label associated with this MessageFolder.
     *
     * @return The label of this folder.
     */
    public String getLabel()
    {
        return _label;
    }

    /**
     * Sets the label associated with this MessageFolder.
     * @param label the label to set.
     */
    public void setLabel(String label)
    {
        _label = label;
    }

    /**
     * Gets the MessageFolder directory location in the file system.
     *
     * @return The directory for this folder.
     */
    protected File getDirectory()
    {
        return _dir;
    }

    /**
     * Saves the current MessageFolder object.
     * @throws MessagePersistingException
     */
    public void save() throws MessagePersistingException
    {
        // Works for any folder; calling it on inbox or sent adds them to the personal folder list
        // file.
        _box.updatePersonalFolders(this);
    }

    /**
     * Delete the folder and all contained objects including messages and attachments.
     *
     * @throws MessagePersistingException
     */
    protected void delete() throws MessagePersistingException
    {
        try
        {
            // Recycles the whole directory, including messages and their attachment files.
            FileUtil.recycle(getDirectory());
        }
        catch (Exception e)
        {
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("messaging");
            throw new MessagePersistingException(bundle.getString("message.error.attachment.head" +
                                ".delete"), e);
        }
    }

    /**
     * Gets the Message object for this MessageFolder with the given messageId.
     *
     * @param messageId The id for the Message to return.
     * @return The Message object for the given messageId.
     * @throws MessageLoadingException
     */
    public Message getMessage(String messageId) throws MessageLoadingException
    {
        if (StringUtil.notEmpty(messageId)) return Message.loadMessage(this, messageId);
        return null;
    }

    /**
     * Whether or not this is a personal folder.
     *
     * @return Boolean value for whether or not this is a personal folder- opposite of isSystemFolder.
     */
    public boolean getIsPersonalFolder()
    {
        return (!getIsSystemFolder());
    }

    /**
     * Whether or not this is a system folder.
     *
     * @return Boolean value for whether or not this is a system folder - inbox, sent, deleted.
     */
    public boolean getIsSystemFolder()
    {
        // The delete directory counts as a system folder even though MessageBox never creates it
        // as one.
        return (MessageBox.SENT_DIRECTORY_NAME.equals(getName()) ||
                MessageBox.INBOX_DIRECTORY_NAME.equals(getName()) ||
                MessageBox.DELETES_DIRECTORY_NAME.equals(getName()));
    }

    /**
     * Returns a List of all of the messages in this folder.
     *
     * @return A list of all message in this folder.
     */
    public List<Message> getMessageList()
    {
        final Map<String, Message> m = getMessages();
        if (m != null)
        {
            return (new ArrayList<Message>(m.values()));
        }
        return new ArrayList<Message>();
    }

    /**
     * A map of the Message objects contained in this folder.
     *
     * @return The messages for the folder.
     */
    Map<String, Message> getMessages()
    {
        if (_messages == null)
        {
            // Messages are loaded once and cached; files added to the directory later are not
            // picked up by this instance.
            _messages = Message.loadMessages(this);
        }
        return _messages;
    }

    /**
     * Returns the unread message count.
     *
     * @return The number of unread messages in this folder.
     */
    public int getUnreadMessageCount()
    {
        return getUnreadMessageList().size();
    }

    /**
     * Returns a list of messages contained in this folder that haven't been read.
     *
     * @return A list of unread messages for this folder.
     */
    public List<Message> getUnreadMessageList()
    {
        final List<Message> msgs = getMessageList();
        final List<Message> unread = new ArrayList<Message>();
        for (Message msg : msgs)
        {
            if (!msg.getHasBeenRead())
            {
                unread.add(msg);
            }
        }
        return unread;
    }

    /**
     * Returns a list of messages contained in this folder that haven't been read. Just like getUnreadMessageList()
     * except it returns lightweight MessageLight beans (folder, message ID, subject, file name).
     *
     * @return A list of messages for this folder which haven't been read.
     */
    public List<MessageLight> getUnreadMessageListLight()
    {
        List<Message> msgs = getMessageList();
        List<MessageLight> unread = new ArrayList<MessageLight>();
        for (Message msg : msgs)
        {
            if (!msg.getHasBeenRead())
            {
                unread.add(toMessageLight(msg));
            }
        }
        return unread;
    }

    /**
     * Converts a Message to a MessageLight.
     *
     * @param m The Message to convert.
     * @return A MessageLight object containing the details of the passed in Message object.
     */
    public static MessageLight toMessageLight(Message m)
    {
        MessageLight ml = new MessageLight();
        // Lowercases the label, which is the display text, not the directory name.
        ml.setFolder(m.getFolder().getLabel().toLowerCase());
        ml.setId(m.getId().toExternalString());
        ml.setSubject(m.getSubject());
        // The message ID string doubles as the file name.
        ml.setFileName(m.getMessageId());
        return ml;
    }
    //Essentials:

    /**
     * Gets the name of this MessageFolder object.
     *
     * @return The name of this folder.
     */
    @Override
    public String toString()
    {
        return getName();
    }
}
