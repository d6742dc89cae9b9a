/*
 * Sends a notification as one email and, when a receipt is requested, a copy to the sender, then
 * reports which recipients the mail reached or missed. send reads every field from the
 * NotificationMessenger, blind-copies all recipients and stores the BbMail it used back on the
 * messenger. getSuccessfulRecipients and getFailedRecipients read that stored mailer, so they
 * depend on send having run first. Send failures are not thrown but added to the messenger's
 * exception list.
 */
package blackboard.ls.ews.service;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.ls.ews.NotificationMessenger;
import blackboard.persist.user.UserEmailView;
import blackboard.platform.email.BbMail;
import blackboard.platform.email.BbMailManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.util.StringUtil;

import java.io.File;
import java.util.List;

import javax.mail.internet.AddressException;

public class EmailMessageService extends NotificationMessageService
{
    @Override
    public void send(final NotificationMessenger nm)
    {
        final String courseId = nm.getCourseId();
        final User sender = nm.getSender();
        final List<UserEmailView> recipients = UserEmailView.fromUsersList(nm.getRecipients());
        final List<String> externals = nm.getExternals();
        final List<File> attachments = nm.getAttachments();

        final boolean sendReceipt = nm.isSendReceipt();
        final String subject = nm.getSubject();
        final String messageText = nm.getMessageText();

        BbMail b;

        // An existing mailer on the messenger is reused. Otherwise a new one is created and stored
        // on the messenger, because the recipient reports and the receipt read its sent and failed
        // lists through nm.getMailer().
        if ( null != nm.getMailer() )
        {
            b = nm.getMailer();
        }
        else
        {
            b = BbMailManagerFactory.getInstance().createMessage();
            nm.setMailer(b);
        }

        b.setFrom(sender);

        // set recipients
        if (sendReceipt)
        {
            // With a receipt requested, the sender is kept out of the blind copies, since
            // sendReceiptMessage mails the sender a separate copy after a successful send.
            b.doNotBccSender();
            b.addBccUsersExcludingSender(sender, recipients);

            // add external recipients
            for ( String bcc : externals )
            {
                b.addBcc(bcc);
            }
        }
        else
        {
            // Without a receipt, the user list is blind-copied as given. External addresses are
            // added the same way in both branches.
            b.addBccUsers(recipients);

            // add external recipients
            for ( String bcc : externals )
            {
                b.addBcc(bcc);
            }
        }

        b.setRecipientAlias(courseId);

        // set message object
        b.setSubject(subject);
        b.setBody(messageText);

        // add attachments and send
        try
        {
            // Attachments are added before sending. The receipt goes out only if the main send
            // returns normally, and a receipt failure is swallowed so it never reaches the
            // exception list.
            addAttachmentsToEmailObj(attachments, b);
            b.send();
            if (sendReceipt)
            {
                try
                {
                    sendReceiptMessage(nm);
                }
                catch (Exception re)
                {
                    //ignore receipt exception
                }
            }


        }
        catch (ValidationException e)
        {
            // Failures of the main send are recorded on the messenger instead of thrown, so
            // callers must check its exception list. All three catches do the same.
            nm.getExceptionList().add(e);
        }
        catch (AddressException e)
        {
            nm.getExceptionList().add(e);
        }
        catch(Exception e)
        {
            nm.getExceptionList().add(e);
        }
    }

    /**
     * Each file is attached by its absolute path. An empty list adds nothing, and a null list
     * throws NullPointerException, which send then records.
     */
    private void addAttachmentsToEmailObj(final List<File> filesUploaded,
                                          final BbMail mail)
    {
        if (!filesUploaded.isEmpty())
        {
            for (File f : filesUploaded)
            {
                mail.addAttachment(f.getAbsolutePath());
            }
        }
    }

    /**
     * Mails the sender's own address. The body is the successful-recipient list, two line breaks,
     * then the original text, with the same attachments. For example, two sent users and one
     * external address give a body that starts "name1, name2, address". Any failure is ignored.
     */
    private void sendReceiptMessage(final NotificationMessenger nm)
{
        try
        {
            User sender = nm.getSender();
            BbMail receiptEmail = BbMailManagerFactory.getInstance().createMessage();
            receiptEmail.setFrom(sender);
            receiptEmail.setTo(sender.getEmailAddress());
            receiptEmail.setRecipientAlias(nm.getCourseId());
            receiptEmail.setSubject(nm.getSubject());
            receiptEmail.setBody(getSuccessfulRecipients(nm)
                    + NEW_LINE
                    + NEW_LINE
                    + nm.getMessageText());

            addAttachmentsToEmailObj(nm.getAttachments(), receiptEmail);
            receiptEmail.send();
        }
        catch (Exception e)
        {
            // Ignore this exception for now
        }
}

    public static NotificationMessageService getInstance()
    {
        return NotificationMessageService.getInstance(EmailMessageService.class);
    }

    @Override
    public String getSuccessfulRecipients(final NotificationMessenger nm)
    {
        // Joins the locale's short names of the sent users, then the sent external addresses,
        // putting ", " between the two groups only when both are non-empty. Users alone give
        // "name1, name2", and addresses alone give "address1". This needs the mailer stored by
        // send.
        BbMail mailer = nm.getMailer();

        String localizedNamesOfUsers =
                getUserStr(LocaleManagerFactory.getInstance().getLocale(),
                           mailer.getSentUsers(),
                           NAME_SEPARATOR_RECEIPT_EMAIL);

        StringBuilder allRecipients = new StringBuilder(localizedNamesOfUsers);

        String externalAddresses = getEmailStr(mailer.getSentEmailsAddresses(), NAME_SEPARATOR_RECEIPT_EMAIL);
        if (StringUtil.notEmpty(externalAddresses))
        {
            if (allRecipients.length() > 0)
            {
                allRecipients.append( NAME_SEPARATOR_RECEIPT_EMAIL );
            }
            allRecipients.append( externalAddresses );
        }

        return allRecipients.toString();
    }

    @Override
    public String getFailedRecipients(final NotificationMessenger nm)
    {
        // Joins names and addresses the same way as getSuccessfulRecipients, but uses the mailer's
        // failed users and failed external addresses.
        BbMail mailer = nm.getMailer();

        String localizedNamesOfUsers =
                getUserStr(LocaleManagerFactory.getInstance().getLocale(),
                           mailer.getFailedUsers(),
                           NAME_SEPARATOR_RECEIPT_EMAIL);
        
        StringBuilder allRecipients = new StringBuilder(localizedNamesOfUsers);

        String externalAddresses = getEmailStr(mailer.getFailedEmailAddressess(), NAME_SEPARATOR_RECEIPT_EMAIL);
        if (StringUtil.notEmpty(externalAddresses))
        {
            if (allRecipients.length() > 0)
            {
                allRecipients.append( NAME_SEPARATOR_RECEIPT_EMAIL );
            }
            allRecipients.append( externalAddresses );
        }

        return allRecipients.toString();
    }
    
    // Joins the locale-formatted short names of the users with the separator
    private static String getUserStr(final BbLocale locale, final List<UserEmailView> users, final String separator)
    {
        // A null or empty list yields an empty string. Otherwise the separator follows every name
        // except the last, so three users give "n1, n2, n3".
        String names = "";
        if ( null != users && ! users.isEmpty() )
        {
            final int lastElementIndex = users.size() - 1;
            for ( int i = 0; i < users.size(); i++ )
            {
                final UserEmailView user = users.get(i);
                names += locale.formatName(user.getGivenName(),
                                           user.getMiddleName(),
                                           user.getFamilyName(),
                                           user.getTitle(),
                                           BbLocale.Name.SHORT);
                if ( i != lastElementIndex )
                {
                    names += separator;
                }
            }
        }

        return names;
    }
    
    // Joins the addresses with the separator
    private static String getEmailStr(final List<String> addresses, final String separator)
    {
        // Follows the same rule as getUserStr: two addresses give "a1, a2", one gives "a1", and
        // none or null gives an empty string.
        String names = "";
        if ( null != addresses && ! addresses.isEmpty() )
        {
            final int lastElementIndex = addresses.size() - 1;
            for ( int i = 0; i < addresses.size(); i++ )
            {
                names += addresses.get(i);
                if ( i != lastElementIndex )
                {
                    names += separator;
                }
            }
        }

        return names;
    }
}
