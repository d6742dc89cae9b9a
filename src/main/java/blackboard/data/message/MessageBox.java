package blackboard.data.message;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The MessageBox class is for the management of files and directories associated with messaging for a given user/course
 * combination.
 */
public final class MessageBox
{
    /** Focal course for this message box. */
    private final Course     _course;
    /** Focal user for this message box. */
    private final User       _user;
    /** The directory for the user/course combination's message box. */
    private File             _messageBoxDir;
    /** The inbox folder for the user. */
    private MessageFolder    _inboxFolder;
    /** The sent folder for the user. */
    private MessageFolder    _sentFolder;
    /** The properties file for personal folder data. */
    private File             _pfPropFile;
    /** The options (signature, use signature flag) for the message box. */
    private MessageBoxOptions _options;
    /** A map of the MessageFolder objects for this message box. */
    private Map<String, MessageFolder>     _folders;
    /** A map of the personal folders. */
    private Map<String, MessageFolder>     _personalFolders;
    /** The directory used for the deletion of messages. */
    public  static final String DELETES_DIRECTORY_NAME = "delete";
    /** The directory used to store sent messages. */
    public  static final String SENT_DIRECTORY_NAME    = "sent";
    /** The directory used to store received messages. */
    public  static final String INBOX_DIRECTORY_NAME   = "inbox";
    /** The file used to store personal folder names and labels. */
    public  static final String FOLDER_PROPERTIES_FILE = "folderList.properties";
    /** Resource bundle for messaging strings. */
    private final BbResourceBundle _bundle;

    /**
     * MessageBox constructor. This is a private method so that it cannot be instantiated from outside of this class.
     *
     * @param user The owner of this message box.
     * @param course The course this message box is for.
     */
    private MessageBox(User user, Course course)
    {
        _user   = user;
        _course = course;
        _bundle = BundleManagerFactory.getInstance().getBundle("messaging");
    }

    /**
     * Initializes a MessageBox object. Generates a new MessageBox object, given a user and a course. The user is
     * assumed to be enrolled in the course. If the user is not enrolled in the course this method will throw a
     * MessageLoadingException.
     *
     * @param user The user that owns the MessageBox.
     * @param course The course that the MessageBox is for.
     * @return The MessageBox object.
     * @throws MessageLoadingException
     */
    public static MessageBox initMessageBox(User user, Course course) throws MessageLoadingException
    {
        // Check user enrollment in the passed in course.
        try
        {
            // Used only as an enrollment check; a missing membership row surfaces as
            // KeyNotFoundException and becomes the enrollment error with no cause attached.
            CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(course.getId(), user.getId(), null);
        }
        catch (KeyNotFoundException e)
        {
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("messaging");
            throw new MessageLoadingException(bundle.getString("message.error.user.enrollment"));
        }
        catch (Exception e)
        {
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("messaging");
            throw new MessageLoadingException(bundle.getString("message.error.messagebox.load"), e);
        }
        // Now that we know the user is enrolled in the course, set up the message box.
        try {
            CourseFileManager cMgr = (CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
            // The box lives at <course messaging dir>/users/<userName>, the same path
            // getAttachmentUrl mirrors for web access.
            File messageBoxDir = new File(cMgr.getMessagingDirectory(course.getId()),
                                          "users" + File.separator + user.getUserName());
            return initMessageBox(user, course, messageBoxDir);
        }
        catch (Exception e)
        {
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("messaging");
            throw new MessageLoadingException(bundle.getString("message.error.messagebox.load"), e);
        }
    }

    /**
     * Skips the enrollment check, so callers must make sure the user and course belong together.
     */
    public static MessageBox initMessageBox(User user, Course course, File messageBoxDir) throws MessageLoadingException
    {
        try
        {
            MessageBox box = new MessageBox(user, course);
            box._messageBoxDir = messageBoxDir;
            // The mkdirs result is ignored; a directory that cannot be made surfaces later when
            // files are created.
            if (!box._messageBoxDir.exists()) box._messageBoxDir.mkdirs();
            File pf = new File(box._messageBoxDir, FOLDER_PROPERTIES_FILE);
            // Makes sure the personal folder list file exists, so getPersonalFolders always builds
            // a map for a box made here.
            FileUtil.createNewFile(pf, true);
            box._pfPropFile  = pf;
            return box;
        }
        catch (Exception e)
        {
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("messaging");
            throw new MessageLoadingException(bundle.getString("message.error.messagebox.load"), e);
        }
    }

    /**
     * Gets the course for this message box.
     *
     * @return The Course object for this message box.
     */
    public Course getCourse()
    {
        return _course;
    }

    /**
     *  Gets the owner of this MessageBox.
     *
     *  @return The User object that owns this message box.
     */
    public User getOwner()
    {
        return _user;
    }

    /**
     * Gets the MessageBox directory location in the file system.
     *
     * @return The directory for the user/course combination's message box.
     */
    protected File getDirectory()
    {
        return _messageBoxDir;
    }

    /**
     * Gets the MessageBoxOptions associated with this MessageBox.
     *
     * @return The MessageBoxOptions object for this object.
     * @throws MessageLoadingException
     */
    public MessageBoxOptions getMessageBoxOptions() throws MessageLoadingException
    {
        try
        {
            if (null == _options)
            {
                // Options are read from disk once per box; later edits to the files by another box
                // instance are not seen.
                _options = MessageBoxOptions.initMessageBoxOptions(this);
            }
            return _options;
        }
        catch (Exception e)
        {
            throw new MessageLoadingException(_bundle.getString("message.error.options.load"), e);
        }
    }

    /**
     * Gets a map of all folders for this MessageBox. The map keys are the names of the folders.
     *
     * @return A map of the MessageFolder objects for this MessageBox.
     * @throws MessageLoadingException
     */
    public Map<String, MessageFolder> getFolders() throws MessageLoadingException
    {
        if (null == _folders)
        {
            try
            {
                // The map is assigned before it is filled, so if filling fails later calls see a
                // partial map instead of retrying.
                _folders = new HashMap<String, MessageFolder>();
                _folders.put(getInboxFolder().getName(), getInboxFolder());
                _folders.put(getSentFolder().getName(), getSentFolder());
                // Personal folders are keyed by UUID directory names, so they cannot replace the
                // inbox or sent entries.
                _folders.putAll(getPersonalFolders());
            }
            catch (Exception e)
            {
                throw new MessageLoadingException(_bundle.getString("message.error.folder.load") + ".", e);
            }
        }
        return _folders;
    }

    /**
     * Gets the MessageFolder object associated with the passed folder name.
     *
     * @param folderName The name of the folder to get.
     * @return The MessageFolder based on the passed-in name.
     * @throws MessageLoadingException
     */
    public MessageFolder getFolder(String folderName) throws MessageLoadingException
    {
        try
        {
            MessageFolder folder = null;
            // An empty or null name returns null without loading any folders.
            if (StringUtil.notEmpty(folderName))
            {
                Map<String, MessageFolder> folders = getFolders();
                folder = (MessageFolder)folders.get(folderName);
            }
            return (folder);
        }
        catch (Exception e)
        {
            throw new MessageLoadingException(_bundle.getString("message.error.folder.load") + ": " +
                                              folderName,  e);
        }
    }

    /**
     * Gets the in box folder. The inbox folder stores received messages for this message box. More than one inbox folder
     * cannot be created for a message box.
     *
     * @return The MessageFolder that is the inbox.
     */
    public MessageFolder getInboxFolder()
    {
        if (null == _inboxFolder)
        {
            // Constructing the folder also creates its directory on disk.
            _inboxFolder = MessageFolder.initMessageFolder(this, INBOX_DIRECTORY_NAME, _bundle.getString("message.inbox"));
        }
        return _inboxFolder;
    }

    /**
     * Gets the sent folder. The sent folder stores copies of outgoing messages for this message box.
     *
     * @return The MessageFolder that is the sent folder.
     */
    public MessageFolder getSentFolder()
    {
        if (null == _sentFolder)
        {
            _sentFolder = MessageFolder.initMessageFolder(this, SENT_DIRECTORY_NAME, _bundle.getString("message.sent"));
        }
        return _sentFolder;
    }

    /**
     * Gets the personal folder mapped by the specified folder name.
     *
     * @param folderName The name of the folder to get
     * @return The personal MessageFolder with the specified name.
     * @throws MessageLoadingException
     */
    public MessageFolder getPersonalFolder(String folderName) throws MessageLoadingException
    {
        // Throws a NullPointerException if the folder list file was missing when the personal
        // folders were first loaded.
        return (MessageFolder)getPersonalFolders().get(folderName);
    }

    /**
     * Gets the personal folders for this message box. Loads the personal folders for this message box. The
     * properties file for personal folders is used to determine what personal folders need to be set up. Each
     * property entry is an individual folder. The folder directory name is the "name" of the property and the
     * property value becomes the label of the folder. If the properties file doesn't exist, then no personal folders
     * are loaded.
     *
     * @return A Map of the personal MessageFolder objects.
     * @throws MessageLoadingException
     */
    Map<String, MessageFolder> getPersonalFolders() throws MessageLoadingException
    {
        try
        {
            if (null == _personalFolders)
            {
                Properties folderListProperties = new Properties();
                // If the properties file is absent, the field stays null and null is returned,
                // which breaks callers that call size() or put() on it.
                if (null != _pfPropFile && _pfPropFile.exists())
                {
                    folderListProperties = FileUtil.loadPropertiesFromFile(_pfPropFile);
                    Enumeration<?> e = folderListProperties.propertyNames();
                    _personalFolders = new HashMap<String, MessageFolder>();
                    while (e.hasMoreElements())
                    {
                        String name = (String) e.nextElement();
                        // The property key is the directory name and the value is the user-visible
                        // label.
                        String label = (String) folderListProperties.get(name);
                        MessageFolder pFolder = MessageFolder.initMessageFolder(this, name, label);
                        // Creating each folder also creates its directory if it is missing.
                        _personalFolders.put((String)name, pFolder);
                    }
                }
            }
            return _personalFolders;
        }
        catch (Exception e)
        {
            throw new MessageLoadingException(_bundle.getString("message.error" +
                                ".personal.folder.load"), e);
        }
    }

    /**
     * Gets list of personal folders for this message box. The list is created from the Map of personal folders. If
     * there are no personal folders, an empty list will be returned.
     *
     * @return A List of personal MessageFolder objects.
     * @throws MessageLoadingException
     */
    public List<MessageFolder> getPersonalFolderList() throws MessageLoadingException
    {
        try
        {
            List<MessageFolder> f = new ArrayList<MessageFolder>();
            if (getPersonalFolders().size() > 0) f.addAll(getPersonalFolders().values());
            return f;
        }
        catch (Exception e)
        {
            throw new MessageLoadingException(_bundle.getString("message.error.personal.folder.load"), e);
        }
    }

    /**
     * Gets list of system folders for this message box. The list is currently hard coded to include the inbox and
     * sent folders.
     *
     * @return A List of the system folders.
     * @throws MessageLoadingException
     */
    public List<MessageFolder> getSystemFolderList() throws MessageLoadingException
    {
        try
        {
            List<MessageFolder> f = new ArrayList<MessageFolder>();
            f.add(getInboxFolder());
            f.add(getSentFolder());
            return f;
        }
        catch (Exception e)
        {
            throw new MessageLoadingException(_bundle.getString("message.error.system.folder" + ".load"), e);
        }
    }

    /**
     * Creates a new personal folder for this message box.
     *
     * @param label The label of the personal folder to create, a uuid is used for the folder directory name.
     * @return The new personal MessageFolder.
     * @throws MessagePersistingException
     */
    public MessageFolder createPersonalFolder(String label) throws MessagePersistingException
    {
        try
        {
            // A UUID directory name allows duplicate labels and avoids clashes with system folder
            // names.
            String name = UuidFactory.createUuid();
            MessageFolder pFolder = MessageFolder.initMessageFolder(this, name, label);
            updatePersonalFolders(pFolder);
            return pFolder;
        }
        catch (Exception e)
        {
            throw new MessagePersistingException(_bundle.getString("message.error.system.folder.create"), e);
        }
    }

    /**
     * Updates the collection containing all personal folders.
     *
     * @param folder The personal MessageFolder to add to the collections of folders.
     * @throws MessagePersistingException
     */
    void updatePersonalFolders(MessageFolder folder) throws MessagePersistingException
    {
        try
        {
            if (null != folder)
            {
                // Both cached maps are updated so getFolder and getPersonalFolders agree without
                // reloading from disk.
                Map<String, MessageFolder> f = getFolders();
                f.put(folder.getName(), folder);
                Map<String, MessageFolder> pf = getPersonalFolders();
                pf.put(folder.getName(), folder);
                // Rewrites the whole properties file from the personal map, so this also persists
                // label changes to existing folders.
                FileUtil.writePropertyFile(_pfPropFile, getFolderListProperties(pf));
            }
        }
        catch (Exception e)
        {
            throw new MessagePersistingException(_bundle.getString("message.error.personal.folder.update"), e);
        }
    }

    /**
     * Returns a property list of folder labels, keyed by folder name.
     *
     * @param folders The map of MessageFolder objects for which to get the label.
     * @return A Properties object loaded with the passed folder names and labels.
     * @throws MessageLoadingException
     */
    private static Properties getFolderListProperties(Map<String, MessageFolder> folders) throws MessageLoadingException
    {
        try
        {
            Properties flp = new Properties();
            for (MessageFolder mf: folders.values())
            {
                // Properties.put throws on a null label, which is reported as a list error.
                flp.put(mf.getName(), mf.getLabel());
            }
            return flp;
        }
        catch (Exception e)
        {
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("messaging");
            throw new MessageLoadingException(bundle.getString("message.error.personal.folder" + ".list"), e);
        }
    }

    /**
     * Deletes a personal folder and removes it from the folder maps.
     * @param name
     * @throws MessagePersistingException
     */
    private void deleteAndUpdatePersonalFolder(String name) throws MessagePersistingException
    {
        try
        {
            Map<String, MessageFolder> pf = getPersonalFolders();
            MessageFolder f = pf.get(name);
            // An unknown name is not an error; it is removed from the maps anyway.
            if (null != f)
            {
                f.delete();
            }
            Map<String, MessageFolder> folders = getFolders();
            folders.remove(name);
            pf.remove(name);
        }
        catch (Exception e)
        {
            throw new MessagePersistingException(_bundle.getString("message.error.personal.folder.delete"), e);
        }
    }

    /**
     * Deletes a personal folder
     * @param name
     * @throws MessagePersistingException
     */
    public void deletePersonalFolder(String name) throws MessagePersistingException
    {
        try
        {
            deleteAndUpdatePersonalFolder(name);
            // The file is rewritten after removal so the deleted folder does not return on the
            // next load.
            FileUtil.writePropertyFile(_pfPropFile, getFolderListProperties(getPersonalFolders()));
        }
        catch (Exception e)
        {
            throw new MessagePersistingException(_bundle.getString("message.error.personal.folder.delete"), e);
        }
    }

    /**
     * Deletes a collection of personal folders.
     *
     * @param names A Collection of String folder names.
     * @throws MessagePersistingException
     */
    public void deletePersonalFolders(Collection<String> names) throws MessagePersistingException
    {
        try
        {
            for (String folderName : names)
            {
                // Each folder is removed from disk before the next; if one fails the loop stops
                // and the properties file is not rewritten, so folders already recycled stay
                // listed until a later save.
                deleteAndUpdatePersonalFolder(folderName);
            }
            FileUtil.writePropertyFile(_pfPropFile, getFolderListProperties(getPersonalFolders()));
        }
        catch (Exception e)
        {
            throw new MessagePersistingException(_bundle.getString("message.error.personal.folder.delete"), e);
        }
    }
}
