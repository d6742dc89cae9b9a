package blackboard.ls.ews;

import blackboard.data.user.User;
import blackboard.platform.email.BbMail;

import java.io.File;
import java.util.List;

/**
 * 
 * Sends messages based on the Notification Rules
 */
public class NotificationMessenger 
{

    /** The sender of the message */
    private User _sender;

    /** The recipients of the message */
    private List<User> _recipients;

    /** The external recipients of the message */
    private List<String> _externals;

    /** The subject of the message */
    private String _subject;

    /** The text of the message */
    private String _messageText;

    /** The attachments of the message */
    private List<File> _attachments;

    /** The course it belongs to */
    private String _prepend;

    /** If message keeps a receipt */
    private boolean _sendReceipt;

    /** 
     *  List to hold any exceptions that occurred during the running of this class.
     */
    private List<Exception> _exceptionList;

    /** The mailer */
    private BbMail _mailer;

    /**
     * NotificationMessenger Constructor
     */
    public NotificationMessenger(User sender)
    {
        // Only the sender is set here; recipients, subject, text, mailer and the other fields stay
        // null until their setters are called.
        setSender(sender);
    }

    /**
     * Get the attachments, if any. 
     * 
     * @return
     */
    public List<File> getAttachments()
    {
        // Returns the list as stored, so a caller that changes it changes this messenger's
        // attachments too.
        return _attachments;
    }

    /**
     * set the attachments
     * 
     * @param attachments
     */
    public void setAttachments(List<File> attachments)
    {
        _attachments = attachments;
    }

    /**
     * Addresses given as plain strings, kept apart from the User recipients.
     */
    public List<String> getExternals()
    {
        return _externals;
    }

    public void setExternals(List<String> externals)
    {
        _externals = externals;
    }

    /**
     * Get the message text
     * 
     * @return
     */
    public String getMessageText() 
    {		
        return _messageText;
    }

    /**
     * set the message text
     * 
     * @param messageText
     */
    public void setMessageText(String messageText) 
    {		
        _messageText = messageText;
    }

    /**
     * Get the course_id
     * 
     * @return
     */
    public String getCourseId() 
    {		
        return _prepend;
    }

    /**
     * set the course_id
     * 
     * @param courseId
     */
    public void setCourseId(String courseId) 
    {		
        // The course id is stored in _prepend; getCourseId and setCourseId are its only accessors.
        _prepend = courseId;
    }

    public List<User> getRecipients() {
        return _recipients;
    }

    public void setRecipients(List<User> recipients) {
        _recipients = recipients;
    }

    public User getSender() {
        return _sender;
    }

    public void setSender(User sender) {
        _sender = sender;
    }

    public boolean isSendReceipt() {
        return _sendReceipt;
    }

    public void setSendReceipt(boolean sendReceipt) {
        _sendReceipt = sendReceipt;
    }

    public String getSubject() {
        return _subject;
    }

    public void setSubject(String subject) {
        _subject = subject;
    }

    /**
     * Null unless a list has been set, so callers must check before adding to it.
     */
    public List<Exception> getExceptionList() {
        return _exceptionList;
    }

    public void setExceptionList(List<Exception> exceptionList) {
        _exceptionList = exceptionList;
    }

    public BbMail getMailer() {
        return _mailer;
    }

    public void setMailer(BbMail mailer) {
        _mailer = mailer;
    }
}
