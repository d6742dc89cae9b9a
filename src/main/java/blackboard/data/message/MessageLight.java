package blackboard.data.message;

/**
 * Lightweight summary of a message.
 */
public class MessageLight
{
    
    
    
    /** This attribute is an external string of the message Id. */
    private String _messageId;
    
    /** This attribute is the lowercased label of the folder that contains this message. */
    private String _folderName;
    
    /** This is the subject of the message. */
    private String _messageSubject;
    
    /** This is the filename of the message. */
    private String _fileName;
    
    
    /**
     * Plain bean holding fields filled by MessageFolder.toMessageLight; none of the setters check
     * their values.
     */
    public void setSubject(String subject)
    {
        this._messageSubject = subject;
    }
    
    public String getSubject()
    {
        return _messageSubject;
    }
    
    public void setId(String msgId)
    {
        this._messageId = msgId;
    }
    
    public String getId()
    {
        return _messageId;
    }
    
    public void setFolder(String folder)
    {
        this._folderName = folder;
    }
    
    public String getFolder()
    {
        return _folderName;
    }

    public void setFileName(String filename)
    {
        this._fileName = filename;
    }

    public String getFileName()
    {
        return _fileName;
    }
}
