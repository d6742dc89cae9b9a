package blackboard.persist.discussionboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.base.FormattedText;
import blackboard.data.course.Course;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageCounts;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.discussionboard.datamanager.MessageManagerFactory;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.discussionboard.impl.MessageTagDAO;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.tagging.Tag;

/**
 * The discussion board records through their bound loaders and persisters (conference_main_cr,
 * forum_main_cr, msg_main_cr ...), message tags through the message service, and the cascade of
 * conference_main_rm.
 */
public class DiscussionBoardPersistenceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void conferenceForumMessageAndTags() throws Exception
  {
    ConferenceOwner owner = new ConferenceOwner();
    owner.setOwnerName(ConferenceOwner.OwnerType.COURSE);
    owner.setOwnerId(Id.generateId(Course.DATA_TYPE, 990001));
    ConferenceOwnerDbPersister.Default.getInstance().persist(owner);

    Conference conf = new Conference();
    conf.setConferenceOwnerId(owner.getId());
    conf.setTitle("Course board");
    ConferenceDbPersister.Default.getInstance().persist(conf);
    Conference loadedConf = ConferenceDbLoader.Default.getInstance().loadById(conf.getId());
    assertEquals("Course board", loadedConf.getTitle());
    assertTrue("the position is put at the end", loadedConf.getPosition() > 0);

    Forum forum = new Forum();
    forum.setConferenceId(conf.getId());
    forum.setTitle("Week 1");
    ForumDbPersister.Default.getInstance().persist(forum);
    assertEquals(conf.getId(), ForumDbLoader.Default.getInstance().loadById(forum.getId()).getConferenceId());

    Message msg = new Message();
    msg.setForumId(forum.getId());
    msg.setUserId(Id.generateId(User.DATA_TYPE, 990001));
    msg.setSubject("Hello");
    msg.setBody(new FormattedText("first post", FormattedText.Type.PLAIN_TEXT));
    msg.setPostDate(Calendar.getInstance());
    MessageDbPersister.Default.getInstance().persist(msg);
    Message loadedMsg = MessageDbLoader.Default.getInstance().loadById(msg.getId());
    assertEquals("Hello", loadedMsg.getSubject());
    assertEquals(Message.MessageLifecycle.PUBLISHED, loadedMsg.getLifecycle());

    MessageManagerFactory.getMessageManagerInstance().addTagToMessage(msg.getId(), "exam");
    MessageManagerFactory.getMessageManagerInstance().addTagToMessage(msg.getId(), "week1");
    List<Tag> tags = new MessageTagDAO().loadTagsByMessageId(msg.getId());
    assertEquals(2, tags.size());
    assertEquals("exam", tags.get(0).getValue());

    // conference_main_rm takes the forums and their messages with it
    ConferenceDbPersister.Default.getInstance().deleteById(conf.getId());
    ConferenceOwnerDbPersister.Default.getInstance().deleteById(owner.getId());
    try
    {
      MessageDbLoader.Default.getInstance().loadById(msg.getId());
      fail("the message was deleted with its conference");
    }
    catch (KeyNotFoundException expected)
    {
    }
  }

  /**
   * Read and total counts of a forum for one user, from the user's message states
   * (loadMessageCounts.byForumId).
   */
  @Test
  public void readCountsOfForum() throws Exception
  {
    ConferenceOwner owner = new ConferenceOwner();
    owner.setOwnerId(Id.generateId(Course.DATA_TYPE, 990006));
    ConferenceOwnerDbPersister.Default.getInstance().persist(owner);
    Conference conf = new Conference();
    conf.setConferenceOwnerId(owner.getId());
    conf.setTitle("Counts");
    ConferenceDbPersister.Default.getInstance().persist(conf);
    Forum forum = new Forum();
    forum.setConferenceId(conf.getId());
    forum.setTitle("Forum");
    ForumDbPersister.Default.getInstance().persist(forum);
    Id reader = Id.generateId(User.DATA_TYPE, 990007);
    Message read = message(forum, "read");
    message(forum, "unread");
    Message draft = message(forum, "draft");
    draft.setLifecycle(Message.MessageLifecycle.DRAFT);
    MessageDbPersister.Default.getInstance().persist(draft);

    UserMsgState state = new UserMsgState();
    state.setMsgMainId(read.getId());
    state.setUserId(reader);
    state.setReadState(true);
    UserMsgStateDbPersister.Default.getInstance().persist(state);

    MessageCounts counts = MessageDbLoader.Default.getInstance().loadMessageCountsByForumId(forum.getId(), reader);
    assertEquals(2, counts.getTotalCount());
    assertEquals(1, counts.getReadCount());

    ConferenceDbPersister.Default.getInstance().deleteById(conf.getId());
    ConferenceOwnerDbPersister.Default.getInstance().deleteById(owner.getId());
  }

  private static Message message(Forum forum, String subject) throws Exception
  {
    Message msg = new Message();
    msg.setForumId(forum.getId());
    msg.setUserId(Id.generateId(User.DATA_TYPE, 990001));
    msg.setSubject(subject);
    msg.setPostDate(Calendar.getInstance());
    MessageDbPersister.Default.getInstance().persist(msg);
    return msg;
  }
}
