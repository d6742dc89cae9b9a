package blackboard.data.discussionboard.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.data.course.Course;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.discussionboard.datamanager.impl.DiscussionBoardUnreadCountsManagerImpl;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.discussionboard.ConferenceDbPersister;
import blackboard.persist.discussionboard.ConferenceOwnerDbPersister;
import blackboard.persist.discussionboard.ForumDbPersister;
import blackboard.persist.discussionboard.MessageDbPersister;
import blackboard.persist.discussionboard.UserMsgStateDbPersister;
import blackboard.persist.discussionboard.impl.DiscussionBoardCache;
import blackboard.platform.PlatformTestSupport;

/**
 * The unread discussion board messages of a user in a course, as the notification digest
 * counts them (the course's conferences through the conference service, then the read states), and
 * a message list kept in and flushed from the board's ehcache region (dbCache).
 */
public class UnreadCountsTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void unreadCountOfCourseAndCachedList() throws Exception
  {
    // Course key 6000000 plus milliseconds mod 90000 (6000000 to 6089999), so messages from
    // earlier runs are not counted under this course.
    Id courseId = Id.generateId(Course.DATA_TYPE, 6000000 + (int) (System.currentTimeMillis() % 90000));
    Id reader = Id.generateId(User.DATA_TYPE, 990030);
    ConferenceOwner owner = new ConferenceOwner();
    // The owner is marked as a course, so the count reaches this conference through the course
    // key.
    owner.setOwnerName(ConferenceOwner.OwnerType.COURSE);
    owner.setOwnerId(courseId);
    ConferenceOwnerDbPersister.Default.getInstance().persist(owner);
    Conference conf = new Conference();
    conf.setConferenceOwnerId(owner.getId());
    conf.setTitle("Digest board");
    ConferenceDbPersister.Default.getInstance().persist(conf);
    Forum forum = new Forum();
    forum.setConferenceId(conf.getId());
    forum.setTitle("Questions");
    ForumDbPersister.Default.getInstance().persist(forum);
    // Three messages by another user; the reader has a read state only for the first.
    Message first = post(forum, "first");
    post(forum, "second");
    post(forum, "third");
    UserMsgState state = new UserMsgState();
    state.setMsgMainId(first.getId());
    state.setUserId(reader);
    state.setReadState(true);
    UserMsgStateDbPersister.Default.getInstance().persist(state);

    // Three posted, one read: 2 unread.
    assertEquals(2, DiscussionBoardUnreadCountsManagerImpl.getDBTotalUnreadCountsForUserAndCourse(reader, courseId));

    DiscussionBoardCache cache = DiscussionBoardCache.getInstance();
    // The list is keyed by the session id string, not by a course or user key.
    cache.putMsgsInCache("session-unread", Collections.singletonList(first));
    assertEquals(first.getId(), cache.getMsgListById("session-unread").get(0).getId());
    cache.flushMsgListBySessionId("session-unread");
    // After the flush the key yields null, not an empty list.
    assertNull(cache.getMsgListById("session-unread"));

    ConferenceDbPersister.Default.getInstance().deleteById(conf.getId());
    ConferenceOwnerDbPersister.Default.getInstance().deleteById(owner.getId());
  }

  private static Message post(Forum forum, String subject) throws Exception
  {
    Message msg = new Message();
    msg.setForumId(forum.getId());
    msg.setUserId(Id.generateId(User.DATA_TYPE, 990031));
    msg.setSubject(subject);
    msg.setPostDate(Calendar.getInstance());
    MessageDbPersister.Default.getInstance().persist(msg);
    return msg;
  }
}
