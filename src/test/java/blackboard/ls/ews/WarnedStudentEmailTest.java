package blackboard.ls.ews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.user.User;
import blackboard.ls.ews.service.NotificationManagerFactory;
import blackboard.platform.email.BbMailManagerFactory;
import blackboard.platform.PlatformTestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * E-mail to warned students: the notification manager mails the
 * students (blind copies) through the configured SMTP host (an in-memory server on localhost:25)
 * and sends the instructor a receipt.
 */
public class WarnedStudentEmailTest
{
  /**
   * A single server serves the whole class and keeps every message it receives until its list is
   * cleared.
   */
  private static Wiser _smtp;

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
    // The mail manager sends to the configured SMTP host, so the server must listen on port 25 of
    // localhost.
    _smtp = new Wiser(25);
    _smtp.setHostname("localhost");
    _smtp.start();
  }

  @AfterClass
  public static void stop()
  {
    _smtp.stop();
  }

  @Test
  public void warnedStudentMailedAndInstructorGetsReceipt() throws Exception
  {
    NotificationMessenger nm = messenger("", "EWS-101", "Your grade is below 60", "Please come to office hours.");
    // the messenger's lists, and the mailer whose sent list the receipt reads, are the caller's
    nm.setMailer(BbMailManagerFactory.getInstance().createMessage());

    NotificationManagerFactory.getInstance().sendNotificationByEmail(nm);

    // An empty exception list is the first sign that no send failed.
    assertTrue(nm.getExceptionList().isEmpty());
    Set<String> receivers = new TreeSet<String>();
    // This reads every message held, so it relies on the other test clearing its own messages when
    // it ends.
    for (WiserMessage received : _smtp.getMessages())
    {
      receivers.add(received.getEnvelopeReceiver());
      // Every message, including the instructor's receipt, must carry the message text.
      assertTrue(new String(received.getData(), "UTF-8").contains("Please come to office hours."));
    }
    // the message to the student, and the receipt to the instructor
    assertEquals(new TreeSet<String>(Arrays.asList("instructor@example.edu", "student@example.edu")), receivers);
  }

  @Test
  public void receiptSentWhenMessengerHasNoMailer() throws Exception
  {
    // The suffix "2" gives addresses distinct from the other test's, so its messages can be told
    // apart.
    NotificationMessenger nm = messenger("2", "EWS-102", "Your grade is below 50", "Please see the tutor.");

    // No mailer is set, yet the receipt to the instructor must still go out.
    NotificationManagerFactory.getInstance().sendNotificationByEmail(nm);

    assertTrue(nm.getExceptionList().isEmpty());
    Set<String> receivers = new TreeSet<String>();
    for (WiserMessage received : _smtp.getMessages())
    {
      // Filtering by text skips any messages still held from the other test.
      if (new String(received.getData(), "UTF-8").contains("Please see the tutor."))
        receivers.add(received.getEnvelopeReceiver());
    }
    assertEquals(new TreeSet<String>(Arrays.asList("instructor2@example.edu", "student2@example.edu")), receivers);
    // the other test reads every message the server holds
    _smtp.getMessages().clear();
  }

  /**
   * A messenger from instructor{n}@example.edu to student{n}@example.edu that asks for a receipt,
   * with empty lists of externals, attachments and exceptions.
   */
  private static NotificationMessenger messenger(String n, String courseId, String subject, String text)
  {
    User instructor = new User();
    instructor.setUserName("ews-instructor" + n);
    instructor.setEmailAddress("instructor" + n + "@example.edu");
    User student = new User();
    student.setUserName("ews-student" + n);
    student.setEmailAddress("student" + n + "@example.edu");
    NotificationMessenger nm = new NotificationMessenger(instructor);
    nm.setCourseId(courseId);
    nm.setRecipients(Collections.singletonList(student));
    nm.setSubject(subject);
    nm.setMessageText(text);
    // Asking for a receipt adds the instructor as a second receiver.
    nm.setSendReceipt(true);
    // The lists are empty, not null.
    nm.setExternals(new ArrayList<String>());
    nm.setAttachments(new ArrayList<File>());
    nm.setExceptionList(new ArrayList<Exception>());
    return nm;
  }
}
