package blackboard.data.message;

import blackboard.data.course.Course;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.io.File;

/**
 * A file attached to a message, stored in the attachments directory of the message box.
 */
public final class MessageAttachment implements Comparable<MessageAttachment>
{
    /**
     * Fixed results of compareTo, so callers can test for these exact values rather than only the
     * sign.
     */
    public static final int LESSER  = -1;
    public static final int EQUAL   = 0;
    public static final int GREATER = 1;

    BbResourceBundle _bundle;

    /** The message to which this attachment is associated. */
    private final Message _message;
    /** The ID for this attachment. */
    private String _id;
    /** The directory to contain the files for this attachment. */
    private File _dir;
    /** The full URL of the attachment file. */
    private String _attachmentUrl;
    /** The file containing the attachment data. */
    private File _file;
    /** The temporary file containing the attachment data. */
    private File _tempFile;
    /** Will store the label of this attachment's file which is the file's name and size. */
    private String _fileLabel;
    /** Will store the file name of this attachment's file (same as actual file for existing attachments). */
    private String _fileName;
    /** The name of the file that was originally attached to the message being used to create this attachment */
    private String _attachmentFileName;
    /** MessageAttachment constructor. */
    private MessageAttachment(Message message)
    {
        // Every attachment resolves its directory and URL through its message, so a null message
        // is rejected here rather than failing later.
        if (null == message) {
            throw new RuntimeException("Can't associate an attachment with a null message");
        }
        _message = message;
        _bundle = BundleManagerFactory.getInstance().getBundle("messaging");
    }

    /**
     * Loads the MessageAttachment of the given message, using the message's attachment ID and attachment name.
     *
     * @param message A Message object to load the attachment.
     * @return A MessageAttachment object.
     * @throws MessageLoadingException Unable to load the attachment.
     */
    public static MessageAttachment loadAttachment(Message message) throws MessageLoadingException
    {
        try
        {
            MessageAttachment attachment = new MessageAttachment(message);
            attachment._id = message.getAttachmentId();
            // An empty attachment ID means the message has no attachment; the object is returned
            // with no directory or file and is not registered on the message.
            if (StringUtil.notEmpty(attachment._id))
            {
                File attDir = new File(message.getFolder().getMessageBox().getDirectory(), "attachments");
                attachment._dir = new File(attDir, attachment._id);
                // For a loaded attachment the stored file doubles as the copy source, so copyTo
                // works the same for loaded and newly created attachments.
                attachment._tempFile = attachment.getFile();
                attachment._attachmentFileName = message.getAttachmentName();
                // Needs a file in the attachment directory; if the directory is empty or missing,
                // getFile returns null and this throws, which is reported as a load error.
                attachment._fileName = attachment._tempFile.getName();
                message.setAttachment(attachment);
            }
            return attachment;
        }
        catch (Exception e)
        {
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("messaging");
            throw new MessageLoadingException(bundle.getString("message.error.attachment.load"), e);
        }
    }

    /**
     * Creates a MessageAttachment given a file and filename.
     *
     * @param message  A Message object to load the attachment.
     * @param tempFile A File object containing the attachment data.
     * @param fileName The filename of the attachment data.
     * @return A MessageAttachment object.
     * @throws MessageLoadingException Unable to configure the attachment.
     */
    public static MessageAttachment createAttachment(Message message, File tempFile, String fileName)
            throws MessageLoadingException
    {
        try
        {
            MessageAttachment attachment = new MessageAttachment(message);
            // A fresh UUID names the new attachment directory, so copies never collide with the
            // source attachment's directory.
            attachment._id = UuidFactory.createUuid();
            attachment._tempFile = tempFile;
            attachment._attachmentFileName = fileName;
            // The stored name is the encoded form, while the original name is kept separately for
            // display.
            attachment._fileName = FileUtil.encodeFileName(fileName);
            message.setAttachment(attachment);
            return attachment;
        }
        catch (Exception e)
        {
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("messaging");
            throw new MessageLoadingException(bundle.getString("message.error.attachment.create"), e);
        }
    }

    /**
     * Gets the URL of this attachment.
     *
     * @return The full URL of the attachment file.
     * @throws MessageLoadingException
     */
    public String getAttachmentUrl() throws MessageLoadingException
    {
        // The URL is built once and cached; later changes to the file or box do not refresh it.
        if (_attachmentUrl == null)
        {
            try
            {
                MessageBox box = getMessage().getFolder().getMessageBox();
                CourseFileManager cMgr = (CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
                String baseUrl = cMgr.getWebMessagingDirectory(box.getCourse().getId());
                baseUrl = baseUrl + "users/" + box.getOwner().getUserName() + "/attachments/";
                _attachmentUrl = baseUrl + _id + "/" + getFile().getName();
            }
            catch (Exception e)
            {
                throw new MessageLoadingException(_bundle.getString("message.error.attachment.url.create"), e);
            }
        }
        return _attachmentUrl;
    }

    /**
     * Gets the attachment file directory.
     *
     * @return The directory containing the attachment data.
     */
    private File getDirectory()
    {
        return _dir;
    }

    /**
     * Gets the ID of this attachment.
     *
     * @return The id of the attachment.
     */
    String getId()
    {
        return _id;
    }

    /**
     * Gets the file name of the original file that was attached to the message.
     *
     * @return the file name of the original file that was attached to the message.
     */
    public String getAttachmentFileName()
    {
        return _attachmentFileName;
    }

    /**
     * Gets the message to which this attachment is tied.
     *
     * @return The Message object associated with this attachment.
     */
    private Message getMessage()
    {
        return _message;
    }

    /**
     * Gets the File object containing the attachment data. Only the first file located in the attachment directory
     * is used.
     *
     * @return File containing the attachment data.
     */
    public File getFile()
    {
        // Only a created attachment leaves the directory unset, and here this throws a
        // NullPointerException; for a directory that exists but holds no file, null is returned
        // and not cached, so later calls scan again.
        if (_file == null && _dir.exists())
        {
            File[] atts = _dir.listFiles();
            if (atts.length > 0)
            {
                // listFiles order is not defined by the platform, so with several files which one
                // is chosen is arbitrary.
                _file = atts[0];
            }
        }
        return _file;
    }

    /**
     * Gets the label of this MessageAttachment object which is the filename + size.
     *
     * @return The file label.
     */
    public String getFileLabel()
    {
        // The label is cached, so a file deleted after the first call still shows its old name and
        // size.
        if (_fileLabel == null)
        {
            File f = getFile();
            String fLabel = _bundle.getString("message.attachment.deleted");
            if (f != null && f.exists())
            {
                // Integer division by 1000, not 1024: a 2,500 byte file shows as 2 kb and anything
                // under 1000 bytes as 0 kb.
                long length = storageByteSize() / 1000;
                fLabel = f.getName() + " (" + String.valueOf(length) + " kb)";
            }
            _fileLabel = fLabel;
        }
        return _fileLabel;
    }

    /**
     * Calculates the storage space taken up by the attachment file.
     *
     * @return The size of the attachment in bytes.
     */
    public long storageByteSize()
    {
        return (null == getFile()) ? 0 : getFile().length();
    }

    /**
     * Copies the receiver message attachment to the target message. First it creates a MessageAttachment for
     * the target message. Then, it copies the attachment data to the directory named by the attachment ID of the
     * MessageAttachment created for the target message.
     * @param    targetMessage
     * @throws   MessagePersistingException
     */
    public void copyTo(Message targetMessage) throws MessagePersistingException
    {
        try
        {
            File attDir = new File(targetMessage.getFolder().getMessageBox().getDirectory(), "attachments");
            // Creating the attachment also sets it on the target message before any bytes are
            // copied, so a failed copy can leave the target pointing at a missing file.
            MessageAttachment copied = createAttachment(targetMessage, _tempFile, _attachmentFileName);
            File dir = new File(attDir, copied.getId());
            // The copy is named with the encoded file name, which can differ from the source
            // file's name on disk.
            File file = new File(dir, copied._fileName);
            FileUtil.copyFile(_tempFile, file);
        }
        catch (Exception e)
        {
            throw new MessagePersistingException(_bundle.getString("message.error.attachment.copy"), e);
        }
    }

    /**
     * Deletes this attachment by recycling the directory that contains the attachment file.
     * @throws MessagePersistingException
     */
    public void delete() throws MessagePersistingException
    {
        try
        {
            // Throws, and is reported as a delete failure, when no directory was set, as for
            // created attachments.
            File f = getDirectory();
            if (f.exists())
            {
                FileUtil.recycle(f);
            }
        }
        catch (Exception e)
        {
            throw new MessagePersistingException(_bundle.getString("message.error.attachment.head" +
                                ".delete"), e);
        }
    }

    /**
     * Compares this MessageAttachment with another MessageAttachment to see which one is larger by file size.
     *
     * @param matt The MessageAttachment to compare this one to.
     * @return An integer indicating the result of the comparision.
     */
    @Override
    public int compareTo(MessageAttachment matt)
    {
        // Any attachment sorts after null.
        if (null == matt) return GREATER;
        final File myFile = getFile();
        final File targetFile = matt.getFile();
        // The order is by byte length; two attachments whose files are both missing compare as
        // equal.
        if (targetFile != null && targetFile.exists())
        {
            // A missing file counts as zero bytes.
            long myLength = (null == myFile) ? 0 : myFile.length();
            // Long.compareTo returns -1, 0 or 1 here, the same values as LESSER, EQUAL and
            // GREATER.
            return (Long.valueOf(myLength)).compareTo(targetFile.length());
        }
        else if (myFile != null && myFile.exists())
        {
            return GREATER;
        }
        return EQUAL;
    }

}
