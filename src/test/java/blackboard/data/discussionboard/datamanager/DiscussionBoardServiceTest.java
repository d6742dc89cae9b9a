package blackboard.data.discussionboard.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

import blackboard.base.FormattedText;
import blackboard.data.course.Course;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumProperties;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.discussionboard.datamanager.impl.ForumManagerImpl;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.discussionboard.ConferenceDbPersister;
import blackboard.persist.discussionboard.ConferenceOwnerDbPersister;
import blackboard.persist.discussionboard.UserForumSettingsDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;

/**
 * The discussion board services on a course's board: the conference service finds the
 * course's conference, the message state service marks a thread read (thread_update_read_state) and
 * saves a user's subscription to it, and the forum service mails the thread's subscribers about a reply through
 * BbMail to the SMTP server of bbconfig.smtpserver.hostname (an in-memory one here). The board is
 * built with the services' save methods (the forum's and messages' embedded links find no content
 * system installed to register with).
 */
public class DiscussionBoardServiceTest
{
  private static Wiser _smtp;

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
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
  public void readStateSubscriptionAndMail() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 7000000 + (int) (System.currentTimeMillis() % 90000));
    ConferenceOwner owner = new ConferenceOwner();
    owner.setOwnerName(ConferenceOwner.OwnerType.COURSE);
    owner.setOwnerId(courseId);
    ConferenceOwnerDbPersister.Default.getInstance().persist(owner);
    Conference conf = new Conference();
    conf.setConferenceOwnerId(owner.getId());
    conf.setTitle("Course board");
    DiscussionBoardManager.getConferenceManager().save(conf);
    Forum forum = new Forum();
    forum.setConferenceId(conf.getId());
    forum.setTitle("Projects");
    ForumManagerImpl.getInstance().save(forum);
    Message top = post(forum, null, "Project groups");
    Message reply = post(forum, top.getId(), "Re: Project groups");
    User subscriber = user("p5-subscriber");

    assertEquals(conf.getId(), DiscussionBoardManager.getConferenceManager().getConferenceIdFromCourseId(courseId));

    UserMsgStateManager states = UserMsgStateManagerFactory.getInstance();
    states.setUserReadStateForThread(top.getId(), subscriber.getId(), true);
    assertTrue(states.loadByMessageIdAndUserId(reply.getId(), subscriber.getId()).getReadState());

    // UserMsgStateManager.setSubscribedInd then copies the flag to the thread's messages, which it
    // collects with SQL Server's recursive WITH (no RECURSIVE keyword) or Oracle's CONNECT BY, neither
    // of which MariaDB runs: the subscription is saved as its first step saves it.
    UserMsgState subscription = states.loadByMessageIdAndUserId(top.getId(), subscriber.getId());
    subscription.setSubscribedInd("Y");
    states.save(subscription);
    assertEquals("Y", states.getSubscribedInd(top.getId(), subscriber.getId()));
    ForumManager forums = ForumManagerImpl.getInstance();
    ForumProperties fp = forums.loadPropertiesById(forum.getId());
    fp.setAllowThreadSubscribe(true);
    forums.saveProperties(fp);
    int before = _smtp.getMessages().size();
    forums.sendSubscriptionEmails("http://localhost/webapps/discussionboard", reply, forum);
    assertEquals(before + 1, _smtp.getMessages().size());
    WiserMessage mail = _smtp.getMessages().get(before);
    assertEquals("p5-subscriber@example.org", mail.getEnvelopeReceiver());
    assertTrue(new String(mail.getData()).contains("http://localhost/webapps/discussionboard"));

    ConferenceDbPersister.Default.getInstance().deleteById(conf.getId());
    ConferenceOwnerDbPersister.Default.getInstance().deleteById(owner.getId());
  }

  /**
   * the forum service blocks a user, named by batch uid, who has no settings in the forum yet, and
   * then lets the user in again
   */
  @Test
  public void blockAndUnblockUser() throws Exception
  {
    ConferenceOwner owner = new ConferenceOwner();
    owner.setOwnerName(ConferenceOwner.OwnerType.COURSE);
    owner.setOwnerId(Id.generateId(Course.DATA_TYPE, 7100000 + (int) (System.currentTimeMillis() % 90000)));
    ConferenceOwnerDbPersister.Default.getInstance().persist(owner);
    Conference conf = new Conference();
    conf.setConferenceOwnerId(owner.getId());
    conf.setTitle("Course board");
    DiscussionBoardManager.getConferenceManager().save(conf);
    Forum forum = new Forum();
    forum.setConferenceId(conf.getId());
    forum.setTitle("Questions");
    ForumManagerImpl.getInstance().save(forum);
    User user = new User();
    user.setUserName("p5-blocked-" + System.nanoTime());
    user.setBatchUid(user.getUserName());
    user.setGivenName("Block");
    user.setFamilyName("Ed");
    UserDbPersister.Default.getInstance().persist(user);

    ForumManager forums = ForumManagerImpl.getInstance();
    forums.setBlockUsersByUsernames(forum.getId(), new String[] { user.getBatchUid() }, true);
    assertEquals(UserForumSettings.ForumRole.BLOCKED, UserForumSettingsDbLoader.Default.getInstance()
        .loadByForumIdAndUserId(forum.getId(), user.getId()).getForumRole());
    forums.setBlockUsersByUsernames(forum.getId(), new String[] { user.getBatchUid() }, false);
    assertEquals(UserForumSettings.ForumRole.PARTICIPANT, UserForumSettingsDbLoader.Default.getInstance()
        .loadByForumIdAndUserId(forum.getId(), user.getId()).getForumRole());

    ConferenceDbPersister.Default.getInstance().deleteById(conf.getId());
    ConferenceOwnerDbPersister.Default.getInstance().deleteById(owner.getId());
    UserDbPersister.Default.getInstance().deleteById(user.getId());
  }

  private static Message post(Forum forum, Id parentId, String subject) throws Exception
  {
    Message msg = new Message();
    msg.setForumId(forum.getId());
    msg.setParentId(parentId);
    msg.setUserId(Id.generateId(User.DATA_TYPE, 990040));
    msg.setSubject(subject);
    msg.setPostedName("Poster");
    msg.setBody(new FormattedText("text", FormattedText.Type.PLAIN_TEXT));
    msg.setPostDate(Calendar.getInstance());
    MessageManagerFactory.getMessageManagerInstance().save(msg);
    return msg;
  }

  private static User user(String userName) throws Exception
  {
    try
    {
      return UserDbLoader.Default.getInstance().loadByUserName(userName);
    }
    catch (KeyNotFoundException e)
    {
      User user = new User();
      user.setUserName(userName);
      user.setGivenName("Sub");
      user.setFamilyName("Scriber");
      user.setEmailAddress(userName + "@example.org");
      UserDbPersister.Default.getInstance().persist(user);
      return user;
    }
  }
}
