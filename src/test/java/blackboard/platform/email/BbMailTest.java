/*
 * Sends mail through BbMail to an in-memory Wiser SMTP server and checks what arrives there. The
 * server is shared by every test in the class, so each test clears its message list first. One
 * test expects an envelope per recipient plus a blind copy to the sender. The other expects a
 * ValidationException and no delivery when no recipient is set.
 */
package blackboard.platform.email;

import static org.junit.Assert.*;

import blackboard.data.ValidationException;
import blackboard.platform.PlatformTestSupport;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * BbMail sends through the SMTP server that bbconfig.smtpserver.hostname names
 * (localhost; an in-memory server on the SMTP port, 25, which BbMail does not change).
 */
public class BbMailTest
{
  private static Wiser _smtp;

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
    // Binding port 25 needs the process to be allowed to listen there, and no other server may
    // hold it.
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
  public void mailReachesTheSmtpServer() throws Exception
  {
    _smtp.getMessages().clear();
    BbMail mail = new BbMail();
    mail.setFrom("instructor@example.edu");
    // Two recipients in one string, separated by a semicolon; getSentEmailsAddresses below returns
    // them split, in order.
    mail.setTo("student1@example.edu; student2@example.edu");
    mail.setSubject("Week 3");
    mail.setBody("Reading list attached next week.");
    mail.send();

    assertEquals(Arrays.asList("student1@example.edu", "student2@example.edu"), mail.getSentEmailsAddresses());
    // the sender gets a blind copy unless doNotBccSender was called
    Set<String> receivers = new TreeSet<String>();
    // Each WiserMessage is one envelope delivery, so the three receivers collected here mean three
    // messages, each with the same sender and subject.
    for (WiserMessage received : _smtp.getMessages())
    {
      receivers.add(received.getEnvelopeReceiver());
      assertEquals("instructor@example.edu", received.getEnvelopeSender());
      assertEquals("Week 3", received.getMimeMessage().getSubject());
    }
    assertEquals(new TreeSet<String>(Arrays.asList("instructor@example.edu", "student1@example.edu",
        "student2@example.edu")), receivers);
  }

  @Test
  public void mailWithoutRecipientIsRefused() throws Exception
  {
    _smtp.getMessages().clear();
    BbMail mail = new BbMail();
    mail.setFrom("instructor@example.edu");
    mail.setSubject("Nobody");
    mail.setBody("x");
    try
    {
      // With no recipient, send throws ValidationException, and the catch block checks that
      // nothing reached the server.
      mail.send();
      fail("sent without a recipient");
    }
    catch (ValidationException expected)
    {
      assertTrue(_smtp.getMessages().isEmpty());
    }
  }
}
