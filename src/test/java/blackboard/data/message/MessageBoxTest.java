package blackboard.data.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.base.FormattedText;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;

/**
 * Course messages, kept as files in the course's messaging folder: a member sends a message to
 * another member, who finds it unread in the inbox; someone not enrolled gets no message box.
 */
public class MessageBoxTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void memberSendsToMember() throws Exception
  {
    // nanoTime makes the course id, batch uid and user names new on each run, so the inbox starts
    // empty.
    long run = System.nanoTime();
    Course course = new Course();
    course.setCourseId("P5-MSG-" + run);
    course.setBatchUid("P5-MSG-" + run);
    course.setTitle("Messages");
    CourseDbPersister.Default.getInstance().persist(course);
    // Both are enrolled as students; only members can open a message box.
    User sender = member(course, "p5-sender" + run);
    User receiver = member(course, "p5-receiver" + run);

    // The message is created from the sender's box; sending it fills the receiver's inbox and the
    // sender's sent folder.
    Message msg = Message.createMessage(MessageBox.initMessageBox(sender, course));
    msg.setSubject("Group work");
    msg.setBody(new FormattedText("Meet on Monday", FormattedText.Type.PLAIN_TEXT));
    msg.setToList(Collections.singletonList(receiver));
    msg.send();

    MessageFolder inbox = MessageBox.initMessageBox(receiver, course).getInboxFolder();
    // One unread message, since this receiver exists only for this run.
    assertEquals(1, inbox.getUnreadMessageCount());
    assertEquals("Group work", inbox.getMessageList().get(0).getSubject());
    assertEquals(1, MessageBox.initMessageBox(sender, course).getSentFolder().getMessageList().size());

    User outsider = new User();
    outsider.setUserName("p5-outsider" + run);
    outsider.setGivenName("Out");
    outsider.setFamilyName("Sider");
    UserDbPersister.Default.getInstance().persist(outsider);
    // The outsider is stored but has no membership, so opening a box throws
    // MessageLoadingException.
    try
    {
      MessageBox.initMessageBox(outsider, course);
      fail("a box for someone not enrolled");
    }
    catch (MessageLoadingException expected)
    {
    }

    // a reply to all of a message whose recipients include its sender names the sender once
    Message toAll = Message.createMessage(MessageBox.initMessageBox(sender, course));
    toAll.setSubject("Group work");
    toAll.setBody(new FormattedText("Meet on Monday", FormattedText.Type.PLAIN_TEXT));
    toAll.setToList(Arrays.asList(receiver, sender));
    toAll.send();
    MessageFolder senderInbox = MessageBox.initMessageBox(sender, course).getInboxFolder();
    // Index 0 is the reply-to-all message: the first message went only to the receiver.
    Message reply = Message.createReplyAll(senderInbox, senderInbox.getMessageList().get(0).getMessageId());
    // Receiver and sender: 2 names, the sender listed once.
    assertEquals(2, reply.getToList().size());
  }

  private static User member(Course course, String name) throws Exception
  {
    User user = new User();
    user.setUserName(name);
    user.setGivenName(name);
    user.setFamilyName("Member");
    UserDbPersister.Default.getInstance().persist(user);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(user.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    return user;
  }
}
