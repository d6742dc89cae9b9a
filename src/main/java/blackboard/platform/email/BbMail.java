package blackboard.platform.email;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.user.UserEmailView;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;
import blackboard.util.XSSUtil;

import com.sun.mail.smtp.SMTPAddressFailedException;
import com.sun.mail.smtp.SMTPMessage;
import com.sun.mail.smtp.SMTPSendFailedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class BbMail
{
    protected static final String DEFAULT_ENCODING = "UTF-8";
    private static final int RESEND_ATTEMPTS = 3;
    private static final int DEFAULT_MAX_HEADER = 32768;
    private static final int DEFAULT_MAX_RECIPIENTS_PER_MSG = 100;

    private static final Log LOG;

    static {
        Log log = LogServiceFactory.getInstance().getConfiguredLog("bbmail");
        if (null == log) {
            log = LogServiceFactory.getInstance().getDefaultLog();
        }
        LOG = log;
    }

    /*
     * members
     */
    private final RecipientManager _toRM;
    private final RecipientManager _ccRM;
    private final RecipientManager _bccRM;

    private final BbResourceBundle _emailBundle;
    private final BbResourceBundle _commonBundle;

    private String _encoding = DEFAULT_ENCODING;
    protected String _msgText; // The email body text.
    private InternetAddress _from;
    protected String _subject;
    private List<BbMailAttachment> _attachments;
    private String _smtpHost;

    private boolean _isSent;
    private boolean _bccSender = true;
    private String _recipientAlias;
    private boolean _appendAliasToSubject = true;

    // <editor-fold desc="Constructors">

    @Deprecated
    public BbMail()
    {
        _toRM = new RecipientManager();
        _ccRM = new RecipientManager();
        _bccRM = new RecipientManager();
        _emailBundle = BundleManagerFactory.getInstance().getBundle("email");
        _commonBundle = BundleManagerFactory.getInstance().getBundle("common");
        _encoding = AddressUtil.getCustomEncoding();
    }

    // </editor-fold>

    // <editor-fold desc="Set methods">

    public void setEncoding(String encoding)
    {
        if (StringUtil.isEmpty(encoding))
        {
            return;
        }
        _encoding = encoding.trim();
    }

    @SuppressWarnings("empty-statement")
    public void setFrom(String from)
    {
        // Empty input leaves the previous sender unchanged. An address that fails to parse is
        // ignored in the same way, so send() later rejects the message only if no valid sender was
        // ever set.
        if (StringUtil.isEmpty(from))
        {
            return;
        }

        try
        {
            _from = new InternetAddress(from.trim());
        }
        catch (AddressException addrEx)
        {
            ;
        }
    }

    public void setFrom(InternetAddress from)
    {
        _from = from;
    }

    @SuppressWarnings("empty-statement")
    public void setFrom(User fromUser)
    {
        // A user whose address fails validation leaves _from unchanged.
        try
        {
            _from = AddressUtil.getValidAddressWithName(fromUser);
        }
        catch (AddressException addrEx)
        {
            ;
        }
    }

    private String getRecipientAlias()
    {
        return _recipientAlias;
    }

    public void setRecipientAlias(String recipientAlias)
    {
        _recipientAlias = recipientAlias;
    }

    public void setTo(List<String> to)
    {
        _toRM.setEmails(to);
    }

    public void addToUsers(List<UserEmailView> users)
    {
        _toRM.addUsers(users);
    }

    /**
     * Clears the existing TO addresses, then adds each token split on comma, space or semicolon. A
     * null string throws NullPointerException in StringTokenizer.
     */
    public void setTo(String to)
    {
        _toRM.setEmail(null);
        StringTokenizer stTo = new StringTokenizer(to, ", ;");
        while (stTo.hasMoreTokens())
        {
            String token = stTo.nextToken().trim();
            if (! token.equals(""))
            {
                addTo(token);
            }
        }
    }

    public void setCc(List<String> cc)
    {
        _ccRM.setEmails(cc);
    }

    public void addCcUsers(List<UserEmailView> users)
    {
        _ccRM.addUsers(users);
    }

    public void setCc(String cc)
    {
        _ccRM.setEmail(null);
        StringTokenizer stCc = new StringTokenizer(cc, ", ;");
        while (stCc.hasMoreTokens())
        {
            String token = stCc.nextToken().trim();
            if (! token.equals(""))
            {
                addCc(token);
            }
        }
    }

    public void setBcc(List<String> bcc)
    {
        _bccRM.setEmails(bcc);
    }

    public void addBccUsers(List<UserEmailView> users)
    {
        _bccRM.addUsers(users);
    }

    public void setBcc(String bcc)
    {
        _bccRM.setEmail(null);
        StringTokenizer stBcc = new StringTokenizer(bcc, ", ;");
        while (stBcc.hasMoreTokens())
        {
            String token = stBcc.nextToken().trim();
            if (! token.equals(""))
            {
                addBcc(token);
            }
        }
    }

    // Add Bcc users, but exclude the sender's own email address from the list.
    // This method also does not set the private boolean _bccSender.
    // (that has to be done by the method calling this one.)
    public void addBccUsersExcludingSender(User sender, List<UserEmailView> users)
    {
        try
        {
            // Removing from users while the for-each loop runs over it ends in
            // ConcurrentModificationException on the next step, unless the match was the
            // last-but-one element. The empty catch hides this, so the users list may still hold
            // the sender when it is added.
            for (UserEmailView u : users)
            {
                if (u.getUserName().equals(sender.getUserName()))
                {
                    users.remove(u);
                }
            }
        }
        catch (Exception e)
        {
        }
        _bccRM.addUsers(users);
    }

    public void doNotBccSender()
    {
        _bccSender = false;
    }

    /**
     * Null or blank subjects become "". Other subjects are trimmed and then XSS-filtered.
     */
    public void setSubject(String subject)
    {
        if (StringUtil.isEmpty(subject))
        {
            _subject = "";
            return;
        }

        _subject = XSSUtil.filter(subject.trim(), true);
    }

    public void setBody(String body)
    {
        _msgText = XSSUtil.filter(body, true);
    }

    /**
     * Sets the body without XSS filtering; use only for trusted content.
     */
    public void setBodyTrusted(String body)
    {
        _msgText = body;
    }

    public void addTo(String to)
    {
        _toRM.addEmail(to);
    }

    private void addCc(String cc)
    {
        _ccRM.addEmail(cc);
    }

    public void addBcc(String bcc)
    {
        _bccRM.addEmail(bcc);
    }

    public void addAttachment(String attachmentPath)
    {
        addAttachment(attachmentPath, null);
    }

    public void addAttachment(String attachmentPath, String attachmentName)
    {
        // Empty paths are ignored. Without a name, the attachment name comes from the last part of
        // the path.
        if (StringUtil.isEmpty(attachmentPath))
        {
            return;
        }

        if (_attachments == null)
        {
            _attachments = new ArrayList<BbMailAttachment>();
        }

        if (StringUtil.isEmpty(attachmentName))
        {
            _attachments.add(new BbMailAttachment(attachmentPath.trim()));
        }
        else
        {
            _attachments.add(new BbMailAttachment(attachmentPath.trim(), attachmentName.trim()));
        }

        return;
    }

    protected void setSmtpHost(String smtpHost)
    {
        _smtpHost = smtpHost;
    }

    /**
     * Builds and sends the message, then logs the sent and failed recipients.
     *
     * @throws ValidationException If the from address is invalid, the smtpserver isn't setup
     *             or there is no valid recipient.
     * @throws MessagingException If sending fails.
     */
    public void send() throws UnsupportedEncodingException, MessagingException, ValidationException
    {
        // check the from address
        InternetAddress from = null;

        // A null _from raises NullPointerException here, which is caught like an invalid address
        // and reported as the same ValidationException.
        try
        {
            // this code can throw AddressException (super of MessagingException)
            _from.validate();
            from = _from;
        }
        catch (Exception e)
        {
            throw new ValidationException(_emailBundle.getString("error.email.reset.email.address"));
        }

        // This fails before the recipients are checked when no SMTP host is set, in the object or
        // in bb.properties.
        MimeMessage msg = createMimeMessage();
        msg.setFrom(from);
        // With an alias, the subject becomes the alias and the subject joined by the bundle's
        // "common.pair.colon" pattern.
        if (StringUtil.notEmpty(getRecipientAlias()) && _appendAliasToSubject)
        {
            msg.setSubject(_commonBundle.getString("common.pair.colon", getRecipientAlias(), _subject), _encoding);
        }
        else
        {
            msg.setSubject(_subject, _encoding);
        }
        msg.setSentDate(new Date());
        buildMessageBody(msg);
        // This runs after the message is built, so a message with no valid recipient still pays
        // for building the body before it is rejected.
        validate();

        Exception e = null;
        try
        {
            // Sends in batches; failures of individual batches are chained into one exception.
            attemptSend(msg, RESEND_ATTEMPTS);
        }
        catch (MessagingException me)
        {
            e = me;
            throw me;
        }
        finally
        {
            // The message is flagged as sent even when sending threw. After any send attempt,
            // getSentUsers and getSentEmailsAddresses report every valid recipient, whether or not
            // delivery worked.
            _isSent = true;
            // Logging runs in finally, so recipient results are recorded on both success and
            // failure. The MessagingException itself is still rethrown.
            log(msg, e);
        }
    }

    private void log(MimeMessage msg, Exception e)
    {
        // Logs the recipients the message was sent to and those that failed, at debug level.
        String successful = getUsersEmailString(getSentUsers()) + getEmailString(getSentEmailsAddresses());
        String failed = getUsersEmailString(getFailedUsers()) + getEmailString(getFailedEmailAddressess());
        String successMsg = "email.log.success";
        String failureMsg = "email.log.fail";

        if (StringUtil.notEmpty(successful))
        {
            String statusMsg = successMsg;
            // Something was handed to the server, but an exception still happened, so the
            // successful list is logged with the failure text.
            if (null != e) // we sent something to someone but generated an exception:
            {
                statusMsg = failureMsg;
            }

            String logmsg = _emailBundle.getString(statusMsg, getLogArgs(successful, msg));
            LOG.logDebug(logmsg);
        }

        if (StringUtil.notEmpty(failed))
        {
            String logmsg = _emailBundle.getString(failureMsg, getLogArgs(failed, msg));
            LOG.logDebug(logmsg);
        }

        if (null != e)
        {
            LOG.logError(_emailBundle.getString("email.exception"), e);
        }
    }

    private String[] getLogArgs(String emails, MimeMessage msg)
    {
        String from = "";
        try
        {
            // getFrom may return null, and then the loop throws. The catch below replaces the
            // sender with the "unavailable" text.
            InternetAddress[] f = (InternetAddress[])(InternetAddress[])msg.getFrom();
            for (InternetAddress element : f)
            {
                String ad = element.getAddress();
                if (StringUtil.notEmpty(ad))
                    from += ad + "; ";
            }
        }
        catch (Exception e)
        {
            from = _emailBundle.getString("email.email_unavailable");
        }

        Date timestamp = null;
        try
        {
            timestamp = msg.getSentDate();
        }
        catch (Exception e)
        {
            timestamp = new Date();
        }

        String subject = null;
        try
        {
            subject = msg.getSubject();
        }
        catch (Exception e)
        {
            subject = _emailBundle.getString("email.subject_unavailable");
        }

        String locDate = LocaleManagerFactory.getInstance().getLocale().formatDate(timestamp);

        String msgId = "";
        try
        {
            msgId = msg.getMessageID();
        }
        catch (MessagingException e1)
        {
            msgId = _emailBundle.getString("email.log.msgId_unknown");
        }

        // Argument order for the "email.log.success" and "email.log.fail" bundle patterns: message
        // id, date, sender, subject, recipients.
        String[] args = new String[] { msgId, locDate, from, subject, emails };
        return args;
    }

    private String getUsersEmailString(List<UserEmailView> users)
    {
        StringBuilder result = new StringBuilder();
        for (UserEmailView user : users){
            String email = user.getEmailAddress();
            if (StringUtil.notEmpty(email)){
                result.append(email);
            }
            BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
            String name = locale.formatName(
                    user.getGivenName(), user.getMiddleName(), user.getFamilyName(), user.getTitle(),
                    BbLocale.Name.SHORT);

            if (StringUtil.notEmpty(name)){
                result.append(' ').append(name);
            }
            result.append("; ");
        }
        return result.toString();
    }

    private String getEmailString(List<String> emails)
    {
        String str = "";
        Iterator<String> itr = emails.iterator();
        while (itr.hasNext())
        {
            String email = itr.next();
            if (StringUtil.notEmpty(email))
            {
                str += email + "; ";
            }
        }
        return str;
    }

    /**
     * Get the list of users who have successfully been sent the email.
     */
    public List<UserEmailView> getSentUsers()
    {
        List<UserEmailView> users = new ArrayList<UserEmailView>();
        if (_isSent)
        {
            users.addAll(_toRM.getValidUsers());
            users.addAll(_ccRM.getValidUsers());
            users.addAll(_bccRM.getValidUsers());
        }

        return users;
    }

    /**
     * get all the email addresses on the to, cc, and bcc line that were successfully sent to the
     * server.
     */
    public List<String> getSentEmailsAddresses()
    {
        List<String> emails = new ArrayList<String>();
        if (_isSent)
        {
            emails.addAll(_toRM.getValidManualEmails());
            emails.addAll(_ccRM.getValidManualEmails());
            emails.addAll(_bccRM.getValidManualEmails());
        }
        return emails;
    }

    /**
     * Get the list of users the email failed to be sent to.
     */
    public List<UserEmailView> getFailedUsers()
    {
        // This adds to the list returned by _toRM. Whether that list is a copy depends on
        // RecipientManager.
        List<UserEmailView> users = _toRM.getFailedUsers();
        users.addAll(_ccRM.getFailedUsers());
        users.addAll(_bccRM.getFailedUsers());
        return users;
    }

    /**
     * get all the email addresses on the to, cc, and bcc line that the email failed to be sent to
     */
    public List<String> getFailedEmailAddressess()
    {
        List<String> emails = _toRM.getFailedEmails();
        emails.addAll(_ccRM.getFailedEmails());
        emails.addAll(_bccRM.getFailedEmails());
        return emails;
    }

    /**
     * Splits the recipients into batches and sends each batch.
     * The actual sending and resend handling is done by attemptSendInner.
     * Exceptions of failed batches are chained and thrown after all batches were tried.
     *
     * @param msg - the message to send
     * @param retries - number of retries
     */
    private void attemptSend(MimeMessage msg, int retries) throws MessagingException
    {
        List<InternetAddress> to = _toRM.getValidAddresses();
        List<InternetAddress> cc = _ccRM.getValidAddresses();
        List<InternetAddress> bcc = _bccRM.getValidAddresses();

        // The sender is added to the list returned by the recipient manager. This happens before
        // batching, so the sender lands in the last bcc batch.
        if (_bccSender)
        {
            bcc.add(_from);
        }

        // batch email. Use the max header length to limit the
        // number of recipients in each header, so that the
        // header length limit won't be exceeded.
        int maxLength = getMaxHeaderLength();
        List<ArrayList<InternetAddress>> maxHeaderBatchedTo = getHeaderBatchedInternetAddresses(to, maxLength);
        List<ArrayList<InternetAddress>> maxHeaderBatchedCc = getHeaderBatchedInternetAddresses(cc, maxLength);
        List<ArrayList<InternetAddress>> maxHeaderBatchedBcc = getHeaderBatchedInternetAddresses(bcc, maxLength);
        // Each of the three header-batched lists has at least one entry, even when its input is
        // empty, so this is never below 1.
        int numBatchesBasedOnHeaderLength = Math.max(Math.max(
                maxHeaderBatchedTo.size(),
                maxHeaderBatchedCc.size()),
                maxHeaderBatchedBcc.size());

        // Set recipient lists based on max recipients instead of max header
        // length. This method fills these three lists using passed in references
        int maxRecipients = getMaxRecipientsPerMsg();
        List<ArrayList<InternetAddress>> maxRecipientBatchedTo = new ArrayList<ArrayList<InternetAddress>>();
        List<ArrayList<InternetAddress>> maxRecipientBatchedCc = new ArrayList<ArrayList<InternetAddress>>();
        List<ArrayList<InternetAddress>> maxRecipientBatchedBcc = new ArrayList<ArrayList<InternetAddress>>();
        setRecipientListsBasedOnMaxRecipients(
                to, cc, bcc, maxRecipientBatchedTo, maxRecipientBatchedCc, maxRecipientBatchedBcc, maxRecipients);
        int numBatchesBasedOnRecipients = Math.max(Math.max(
                maxRecipientBatchedTo.size(),
                maxRecipientBatchedCc.size()),
                maxRecipientBatchedBcc.size());

        // we'll have to send based on the larger of the number of batches of header length
        // or recipient length based batches
        int numBatches = numBatchesBasedOnHeaderLength > numBatchesBasedOnRecipients ?
                numBatchesBasedOnHeaderLength : numBatchesBasedOnRecipients;
        // Only one scheme is used for all three recipient lists: the one that produced more
        // batches. On a tie, header batching is chosen. The other scheme's limit is not checked
        // again for the chosen batches.
        List<ArrayList<InternetAddress>> batchedTo = numBatches == numBatchesBasedOnHeaderLength ?
                maxHeaderBatchedTo : maxRecipientBatchedTo;
        List<ArrayList<InternetAddress>> batchedCc = numBatches == numBatchesBasedOnHeaderLength ?
                maxHeaderBatchedCc : maxRecipientBatchedCc;
        List<ArrayList<InternetAddress>> batchedBcc = numBatches == numBatchesBasedOnHeaderLength ?
                maxHeaderBatchedBcc : maxRecipientBatchedBcc;

        MessagingException exceptions = null;
        for (int i = 0; i < numBatches; i++)
        {
            try
            {
                // Returns null when this recipient type has fewer batches than numBatches, for
                // example when cc ran out in earlier batches. A null CC or BCC clears that header
                // on the shared message.
                InternetAddress[] ia = getBatchedAddress(batchedTo, i);

                // without to addresses, fall back to a default recipient
                if (ia == null || ia.length == 0)
                {
                    // Every batch needs a TO header. Batches made only of cc or bcc addresses get
                    // the alias group, the configured catch-all address or the sender.
                    ia = getDefaultRecipient(getRecipientAlias(), _from);
                }
                msg.setRecipients(Message.RecipientType.TO, ia);
                msg.setRecipients(Message.RecipientType.CC, getBatchedAddress(batchedCc, i));
                msg.setRecipients(Message.RecipientType.BCC, getBatchedAddress(batchedBcc, i));
                attemptSendInner(msg, retries);
            }
            catch (MessagingException ex)
            {
                // A failed batch does not stop the rest. Later failures are chained onto the first
                // exception, which is thrown once every batch has been tried.
                if (null == exceptions)
                {
                    exceptions = ex;
                }
                else
                {
                    exceptions.setNextException(ex);
                }
            }
        }
        if (null != exceptions)
        {
            throw exceptions;
        }
    }

    private InternetAddress[] getBatchedAddress(List<ArrayList<InternetAddress>> batchedAddresses, int i)
    {
        InternetAddress[] addresses = null;
        if (batchedAddresses.size() > i)
        {
            addresses = new InternetAddress[(batchedAddresses.get(i)).size()];
            List<InternetAddress> tmp = batchedAddresses.get(i);
            addresses = tmp.toArray(addresses);
        }
        return addresses;
    }

    /**
     * Sends the message. On a partial failure, marks the invalid recipients as failed and
     * either resends to the valid unsent recipients (while retries is below RESEND_ATTEMPTS)
     * or marks them as failed too. SMTP address or send failures are rethrown.
     *
     * @param msg - the email message we are attempting to send.
     * @param retries - number of retries
     */
    protected void attemptSendInner(MimeMessage msg, int retries) throws MessagingException
    {
        // retries comes in as RESEND_ATTEMPTS (3) from send(), so this allows one Transport.send.
        // The resend branch, which needs retries < 3, is never reached from send().
        if (retries < (RESEND_ATTEMPTS + 1))
        {
            try
            {
                Transport.send(msg);
            }
            catch (SendFailedException sfe)
            {
                Exception moreException = sfe.getNextException();
                // check for SMTPAddressFailedException or SMTPSendFailedException
                if ((moreException != null) && ((moreException.getClass() == SMTPAddressFailedException.class) ||
                        (moreException.getClass() == SMTPSendFailedException.class)))
                {
                    throw (MessagingException)moreException;
                }
                Address[] validunsent = sfe.getValidUnsentAddresses();
                Address[] invalid = sfe.getInvalidAddresses();

                if (invalid != null) // mark the invalid recipients
                {
                    for (Address ia : invalid)
                    {
                        // Each address is marked in all three managers, because the exception does
                        // not say which line it came from.
                        _toRM.markInternetAddressFailed((InternetAddress)ia);
                        _ccRM.markInternetAddressFailed((InternetAddress)ia);
                        _bccRM.markInternetAddressFailed((InternetAddress)ia);
                    }
                }

                if (validunsent != null && validunsent.length > 0) // retry
                {

                    // sort the addresses by the recipient manager they came from
                    List<InternetAddress> to = new ArrayList<InternetAddress>();
                    List<InternetAddress> cc = new ArrayList<InternetAddress>();
                    List<InternetAddress> bcc = new ArrayList<InternetAddress>();

                    for (int i = 0; i < validunsent.length; i++)
                    {
                        InternetAddress temp = (InternetAddress)validunsent[i];
                        if (_toRM.getValidAddresses().contains(temp))
                        {
                            to.add(temp);
                        }
                        else if (_ccRM.getValidAddresses().contains(temp))
                        {
                            cc.add(temp);
                        }
                        else if (_bccRM.getValidAddresses().contains(validunsent[i]))
                        {
                            bcc.add(temp);
                        }
                    }
                    // only try to resend if we haven't exceeded max resends
                    if (retries < RESEND_ATTEMPTS)
                    {
                        setRecipients(msg, to, Message.RecipientType.TO);
                        setRecipients(msg, cc, Message.RecipientType.CC);
                        setRecipients(msg, bcc, Message.RecipientType.BCC);
                        // This resends through attemptSend, which rebuilds the batches from the
                        // managers' valid addresses. The recipients set just above are then
                        // overwritten.
                        attemptSend(msg, retries + 1);
                    }
                    else // mark the unsent recipients
                    {
                        // Once resends are used up, the valid but unsent addresses are reported as
                        // failures, so getFailedUsers and the log include them.
                        for (Address ia : validunsent)
                        {
                            _toRM.markInternetAddressFailed((InternetAddress)ia);
                            _ccRM.markInternetAddressFailed((InternetAddress)ia);
                            _bccRM.markInternetAddressFailed((InternetAddress)ia);
                        }
                    }
                }
            }
        }
    }

    private SMTPMessage createMimeMessage() throws ValidationException
    {
        validateSMTPHost();

        // set up the mail session
        Properties props = new Properties();
        props.put("mail.smtp.host", _smtpHost);
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.user", _from);
        props.put("mail.from", _from);
        // Read and connect timeouts are 30 seconds, so a server that does not answer fails the
        // batch instead of hanging the send.
        props.put("mail.smtp.timeout", 30000); // in ms
        props.put("mail.smtp.connectiontimeout", 30000);
        Session session = Session.getInstance(props, null);

        // optionally enable bbmail debug output. Make sure 'bbconfig.email.debug' is false in all checked-in config files
        String strDebug = ConfigurationServiceFactory.getInstance()
                .getBbProperties().getProperty("bbconfig.email.debug");
        if (StringUtil.notEmpty(strDebug) && strDebug.equalsIgnoreCase("true"))
        {
            session.setDebug(true);
            // Debug output that cannot be opened is ignored, and the session then writes debug
            // output to its default stream.
            try {
                session.setDebugOut(getDebugOut());
            } catch (Exception e) {} 
        }

        // set up the mime message
        SMTPMessage msg = new SMTPMessage(session);
        // With send-partial on, the server still gets the message for the accepted recipients when
        // some addresses are rejected. Those rejections then show up as SendFailedException with
        // valid-unsent and invalid lists.
        msg.setSendPartial(true);

        return msg;
    }

    private void buildMessageBody(MimeMessage msg) throws MessagingException, UnsupportedEncodingException
    {
        // alternative part for msg (eg: one with plaintext vs html)
        Multipart alternativePart = new MimeMultipart("alternative");
        addMessageTextToMime(alternativePart);

        // with attachments, wrap the text parts in a mixed part
        if ((null != _attachments) && (!_attachments.isEmpty()))
        {
            // mixed part for msg, must be created so the email client knows to display both the
            // alternative content *and* the attachments w/links
            Multipart mixedPart = new MimeMultipart("mixed");
            MimeBodyPart wrap = new MimeBodyPart();
            wrap.setContent(alternativePart);
            mixedPart.addBodyPart(wrap);
            // add attachments to msg mimegroup
            addAttachmentsToMime(mixedPart);
            msg.setContent(mixedPart);
        }
        else
        {
            // just set message to be the plain text & html
            msg.setContent(alternativePart);
        }
    }

    private void addMessageTextToMime(Multipart mp) throws MessagingException
    {
        // plaintext version
        MimeBodyPart plaintextPart = new MimeBodyPart();
        plaintextPart.setText(_msgText, _encoding);
        mp.addBodyPart(plaintextPart);

        // html version
        MimeBodyPart htmlPart = new MimeBodyPart();
        // The HTML part is generated from the same text as the plain part, so both alternatives
        // carry the same content.
        htmlPart.setContent(TextFormat.format(_msgText, 2), "text/html; charset=" + _encoding);
        mp.addBodyPart(htmlPart);
    }

    private void addAttachmentsToMime(Multipart mp) throws UnsupportedEncodingException, MessagingException
    {
        if (_attachments != null && ! _attachments.isEmpty())
        {
            Iterator<BbMailAttachment> itr = _attachments.iterator();
            while (itr.hasNext())
            {
                BbMailAttachment bbAtt = itr.next();
                File file = new File(bbAtt.getFilePath());
                // Attachment paths that do not exist are skipped without an error, and the message
                // goes out without them.
                if (file.exists())
                {
                    MimeBodyPart att = new MimeBodyPart();
                    FileDataSource fds = new FileDataSource(file);
                    att.setDataHandler(new DataHandler(fds));
                    // The file name is filtered and then Q-encoded in the message charset so names
                    // outside ASCII survive in the header.
                    att.setFileName(MimeUtility.encodeText(XSSUtil.filter(bbAtt.getFileName(), true), _encoding, "Q"));
                    mp.addBodyPart(att);
                }
            }
        }
    }

    // </editor-fold>

    // <editor-fold desc="Utility">

    private void validateSMTPHost() throws ValidationException
    {
        // Host set on this object takes priority over the value in bb.properties.
        if (StringUtil.isEmpty(_smtpHost))
        {
            _smtpHost = ConfigurationServiceFactory.getInstance().getBbProperties().getProperty(
                    "bbconfig.smtpserver.hostname");
        }

        if (StringUtil.isEmpty(_smtpHost))
        {
            throw new ValidationException(_emailBundle.getString("error.email.smtp"));
        }
    }

    /**
     * Throws a ValidationException if there is no valid to, cc or bcc recipient.
     */
    private void validate() throws ValidationException
    {
        // Checks the managers' valid addresses, not the batches, so the sender added for bcc does
        // not count as a recipient.
        boolean isToRecipient = _toRM.getValidAddresses().size() > 0;
        boolean isCcRecipient = _ccRM.getValidAddresses().size() > 0;
        boolean isBccRecipient = _bccRM.getValidAddresses().size() > 0;
        boolean isRecipient = isToRecipient || isCcRecipient || isBccRecipient;

        if (! isRecipient)
        {
            throw new ValidationException(_emailBundle.getString("error.email.valid_recipient"));
        }
    }

    protected RecipientManager getToRM()
    {
        return _toRM;
    }

    private void setRecipients(MimeMessage msg, List<InternetAddress> addresses, Message.RecipientType type)
            throws MessagingException
    {
        if (msg != null && addresses != null)
        {
            InternetAddress[] ta = new InternetAddress[addresses.size()];
            ta = addresses.toArray(ta);
            msg.setRecipients(type, ta);
        }
    }

    /**
     * Splits the to, cc and bcc recipients into batches so that each batch holds fewer
     * than maxRecipients recipients in total, filling to first, then cc, then bcc.
     * The batches are added to the passed in batched lists.
     */
    private void setRecipientListsBasedOnMaxRecipients(
            List<InternetAddress> to, List<InternetAddress> cc, List<InternetAddress> bcc,
            List<ArrayList<InternetAddress>> batchedTo, List<ArrayList<InternetAddress>> batchedCc,
            List<ArrayList<InternetAddress>> batchedBcc, int maxRecipients)
    {
        // Batches hold at most maxRecipients - 1 addresses. With the floor of 100 that means 99
        // per batch; 250 recipients give ceil(250 / 99.0) = 3 batches. The double divisor keeps
        // the division from truncating before ceil.
        double adjustedMaxRecipients = maxRecipients - 1;
        // If to, cc and bcc are all empty this is 0, and no batches are added at all.
        int numBatches = (int)Math.ceil((to.size() + cc.size() + bcc.size()) / adjustedMaxRecipients);
        int toMarker = 0;
        int ccMarker = 0;
        int bccMarker = 0;
        for (int i = 0; i < numBatches; i++)
        {
            int toCount = 0;
            int ccCount = 0;
            int bccCount = 0;
            ArrayList<InternetAddress> currentList = new ArrayList<InternetAddress>();
            batchedTo.add(currentList);
            if ((null != to) && (to.size() > 0))
            {
                while ((toCount < adjustedMaxRecipients) && (toMarker <= to.size() - 1))
                {
                    toCount++;
                    batchedTo.get(i).add(to.get(toMarker));
                    toMarker++;
                }
            }
            currentList = new ArrayList<InternetAddress>();
            batchedCc.add(currentList);
            ccCount = toCount;
            // only add cc if we still have room.
            if ((null != cc) && (cc.size() > 0) && (toCount < adjustedMaxRecipients))
            {
                ccCount = toCount;
                while ((ccCount < adjustedMaxRecipients) && (ccMarker <= cc.size() - 1))
                {
                    ccCount++;
                    batchedCc.get(i).add(cc.get(ccMarker));
                    ccMarker++;
                }
            }
            currentList = new ArrayList<InternetAddress>();
            batchedBcc.add(currentList);
            // This tests ccCount, which starts at toCount, so it holds the to and cc addresses of
            // this batch even when the cc block was skipped.
            if ((null != bcc) && (bcc.size() > 0) && (ccCount < adjustedMaxRecipients))
            {
                bccCount = ccCount;
                while ((bccCount < adjustedMaxRecipients) && (bccMarker <= bcc.size() - 1))
                {
                    bccCount++;
                    batchedBcc.get(i).add(bcc.get(bccMarker));
                    bccMarker++;
                }
            }
        }
    }

    /**
     * Splits the addresses into batches so that the addresses of a batch, joined with
     * delimiters, stay below max characters. Returns null if addresses is null.
     *
     * @param addresses the addresses to break up
     * @param max max header length
     * @return the batched addresses
     */

    protected static List<ArrayList<InternetAddress>> getHeaderBatchedInternetAddresses(
            List<InternetAddress> addresses, int max)
    {
        List<ArrayList<InternetAddress>> batched = null;
        if (addresses != null)
        {
            batched = new ArrayList<ArrayList<InternetAddress>>();
            StringBuilder tmp = new StringBuilder();
            String delimiter = ", \r\n\t";
            Iterator<InternetAddress> itr = addresses.iterator();
            ArrayList<InternetAddress> currentList = new ArrayList<InternetAddress>();
            batched.add(currentList);
            while (itr.hasNext())
            {
                InternetAddress address = (InternetAddress)itr.next();
                currentList.add(address);
                // count each address with a generous delimiter of comma and whitespace
                String next = address.getAddress() + delimiter;
                int length = next.length() + tmp.length();
                // The address that crosses the limit is already in currentList, so a batch may run
                // up to one address past max. No new batch starts after the last address, so there
                // is never an empty trailing batch. An empty input still returns one empty batch.
                if ((length >= max) && itr.hasNext())
                {
                    // a break means we need a new batch
                    tmp = new StringBuilder();
                    currentList = new ArrayList<InternetAddress>();
                    batched.add(currentList);
                }
                tmp.append(next);

            }
        }
        return batched;
    }

    /**
     * Helper method that generates a list of array lists such each array list in the list 
     * is of a particular size (max).
     * 
     * @param addresses the addresses to break up
     * @param max max size of each array list
     * @return a list containing all of the InternetAddresses broken into chunks of acceptable size.
     */
    protected static List<ArrayList<InternetAddress>> getRecipientBatchedInternetAddresses(
           List<InternetAddress> addresses, int max)
    {
       List<ArrayList<InternetAddress>> batched = null;
       if(null != addresses) {
          int i=0;
          batched = new ArrayList<ArrayList<InternetAddress>>();
          ArrayList<InternetAddress> currentList  = new ArrayList<InternetAddress>();
          batched.add(currentList);
          
          for (InternetAddress addy : addresses) {
             // The counter restarts at 1 because the current address is the first one in the new
             // chunk. With max 2, five addresses give [2, 2, 1].
             if(++i>max) {
                i=1;
                currentList = new ArrayList<InternetAddress>();
                batched.add(currentList);
             }
             currentList.add(addy);
          }
       }
       
       return batched;
    }

    /**
     * bb.properties keys used
     * - bbconfig.email.bitbucket_address
     * <p/>
     * returns an empty group named groupName (if not empty) and the
     * bbconfig.email.bitbucket_address address (if not empty);
     * if both are empty, the validated fromEmail.
     *
     * @return the default recipients
     */
    protected static InternetAddress[] getDefaultRecipient(String groupName, InternetAddress fromEmail)
            throws AddressException
    {
        String address = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.email.bitbucket_address");
        List<InternetAddress> list = new ArrayList<InternetAddress>();

        if (StringUtil.notEmpty(groupName))
        {
            // This is an RFC 822 group with no members, written as "Name":; , so the TO header
            // shows the alias without exposing any address.
            list.add(AddressUtil.getValidAddress("\"" + groupName + "\"" + ":;"));
        }

        // The configured catch-all address is added alongside the group. The sender is used only
        // when neither a group nor a catch-all address exists.
        if (StringUtil.notEmpty(address))
        {
            list.add(AddressUtil.getValidAddress(address));
        }
        else if(list.isEmpty())
        {
            // A null fromEmail here throws NullPointerException instead of AddressException.
            fromEmail.validate(); // throws if the from address is invalid
            list.add(fromEmail);
        }

        InternetAddress[] array = new InternetAddress[list.size()];
        array = list.toArray(array);
        return array;
    }

    /**
     * Determines max header length. First checks if a value is specified in
     * bb.properties. If so, sets it to that size. Else, defaults to 32768.
     *
     * @return - the max header size limit constraint
     */
    protected static int getMaxHeaderLength()
    {
        int length = DEFAULT_MAX_HEADER;
        String max = ConfigurationServiceFactory.getInstance().getBbProperties()
                .getProperty("bbconfig.smtpserver.maxheaderlength");
        if (null != max)
        {
            try
            {
                // Values that are not numbers fall back to 32768. Zero or negative values are
                // accepted and make every address start a new batch.
                length = Integer.valueOf(max);
            }
            catch (Exception e)
            {
            }
        }
        return length;
    }

    /**
     * Determines max recipients per message. First checks if a value is
     * specified in bb.properties. If so, sets it to that size. If it's set to
     * less than 100, goes with 100.
     *
     * @return - the max recipients size limit constraint
     */
    protected static int getMaxRecipientsPerMsg()
    {
        int maxRecipients = DEFAULT_MAX_RECIPIENTS_PER_MSG;
        String userSetMaxRecipients = ConfigurationServiceFactory.getInstance().getBbProperties()
                .getProperty("bbconfig.smtpserver.max.recipients.per.message");
        if (null != userSetMaxRecipients)
        {
            try
            {
                maxRecipients = Integer.valueOf(userSetMaxRecipients);
                // Values below 100 are raised to 100, so a batch never holds fewer than 99
                // recipients. Values that are not numbers keep the default.
                if (maxRecipients < 100)
                {
                    maxRecipients = 100;
                }
            }
            catch (Exception e)
            {
            }
        }
        return maxRecipients;
    }
    
    private PrintStream getDebugOut() throws FileSystemException, IOException
    {
        FileSystemService fs = FileSystemServiceFactory.getInstance();
        File logDir = fs.getLogsDirectory();
        File logFile = new File(logDir, "debugEmail.txt");
        FileUtil.createNewFile(logFile, true);
        // The stream is never closed here. It stays open for as long as the session's debug output
        // uses it.
        PrintStream ps = new PrintStream(new FileOutputStream(logFile));
        return ps;
    }

    protected void setAppendAliasToSubject(boolean aliasToSubject)
    {
        _appendAliasToSubject = aliasToSubject;
    }

    private static class BbMailAttachment
    {
        private final String _fileName;
        private final String _filePath;

        // takes the file name from the file path
        BbMailAttachment(String filePath)
        {
            _filePath = filePath;
            _fileName = new File(filePath).getName();
        }

        BbMailAttachment(String filePath, String fileName)
        {
            _filePath = filePath;
            _fileName = fileName;
        }

        String getFilePath()
        {
            return _filePath;
        }

        String getFileName()
        {
            return _fileName;
        }
    }

    // </editor-fold>
}
