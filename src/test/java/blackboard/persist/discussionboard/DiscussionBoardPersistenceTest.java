/*
 * Stores conferences, forums, messages, per-user message states and forum settings through the
 * discussion board persisters, then reads them back through loaders and the message and forum
 * services. Each test checks counts, ordering, copies, moves or deletes. The records are built in
 * a fixed order: owner, conference, forum, then messages, because each record needs the id its
 * parent got when it was persisted. Most view tests share the Board fixture, a forum with one
 * known thread. Tests clean up by deleting the conference and owner, and rely on the cascade that
 * the first test checks. Ids come from fixed numbers, so users and some course keys repeat between
 * tests and between runs.
 */
package blackboard.persist.discussionboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.course.Course;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.data.discussionboard.MessageCounts;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.discussionboard.datamanager.MessageManager;
import blackboard.data.discussionboard.datamanager.MessageManagerFactory;
import blackboard.data.discussionboard.datamanager.impl.ForumManagerImpl;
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
    // Must run before any loader or persister call.
    PlatformTestSupport.start();
  }

  @Test
  public void conferenceForumMessageAndTags() throws Exception
  {
    ConferenceOwner owner = new ConferenceOwner();
    owner.setOwnerName(ConferenceOwner.OwnerType.COURSE);
    // A fixed course key; ownerless reads by this course are not made here, so repeats between
    // runs don't change the assertions.
    owner.setOwnerId(Id.generateId(Course.DATA_TYPE, 990001));
    ConferenceOwnerDbPersister.Default.getInstance().persist(owner);

    Conference conf = new Conference();
    conf.setConferenceOwnerId(owner.getId());
    conf.setTitle("Course board");
    // No position is set on the conference; the persister is expected to give it one at the end of
    // the owner's list, which is above zero.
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
    // No lifecycle is set, so the load below checks the default that storing gives a message:
    // PUBLISHED.
    MessageDbPersister.Default.getInstance().persist(msg);
    Message loadedMsg = MessageDbLoader.Default.getInstance().loadById(msg.getId());
    assertEquals("Hello", loadedMsg.getSubject());
    assertEquals(Message.MessageLifecycle.PUBLISHED, loadedMsg.getLifecycle());

    // Tags go through the message service by value, while the DAO reads them back as Tag records
    // for the message.
    MessageManagerFactory.getMessageManagerInstance().addTagToMessage(msg.getId(), "exam");
    MessageManagerFactory.getMessageManagerInstance().addTagToMessage(msg.getId(), "week1");
    List<Tag> tags = new MessageTagDAO().loadTagsByMessageId(msg.getId());
    assertEquals(2, tags.size());
    // "exam" was added first and also sorts first alphabetically, so this check doesn't tell which
    // of the two orders the DAO returns.
    assertEquals("exam", tags.get(0).getValue());

    // conference_main_rm takes the forums and their messages with it
    ConferenceDbPersister.Default.getInstance().deleteById(conf.getId());
    ConferenceOwnerDbPersister.Default.getInstance().deleteById(owner.getId());
    // Deleting the conference must take the message with it: the load is expected to throw
    // KeyNotFoundException, and any message returned fails the test.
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
    // Unlike the first test, no owner name is set; only the owner Id is needed to store the
    // conference.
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
    // message() stores the draft as a published message first, and the persist below stores it
    // again as DRAFT. The counts then expect it left out, so the total of 2 is the read and the
    // unread message.
    Message draft = message(forum, "draft");
    draft.setLifecycle(Message.MessageLifecycle.DRAFT);
    MessageDbPersister.Default.getInstance().persist(draft);

    // The only state row for this reader marks "read" as read; messages with no state row count as
    // unread, so the read count is 1.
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

  /**
   * The functions the loaders call as dbo.name: a course's enabled forums for a user
   * (forum_is_enabled: not for a user blocked in the forum), the average rating of a message
   * (msg_rating) and the top message of a reply's thread (msg_ancestor_pk1).
   */
  @Test
  public void enabledForumsRatingAndThreadTop() throws Exception
  {
    // The milliseconds mod 9000 give a course in 990000..998999 for this run, so the enabled-forum
    // count below sees only this run's forum.
    Id courseId = Id.generateId(Course.DATA_TYPE, 990000 + (int) (System.currentTimeMillis() % 9000));
    ConferenceOwner owner = new ConferenceOwner();
    owner.setOwnerName(ConferenceOwner.OwnerType.COURSE);
    owner.setOwnerId(courseId);
    ConferenceOwnerDbPersister.Default.getInstance().persist(owner);
    Conference conf = new Conference();
    conf.setConferenceOwnerId(owner.getId());
    conf.setTitle("Functions");
    ConferenceDbPersister.Default.getInstance().persist(conf);
    Forum forum = new Forum();
    forum.setConferenceId(conf.getId());
    forum.setTitle("Open forum");
    forum.setIsAvailable(true);
    ForumDbPersister.Default.getInstance().persist(forum);
    Message top = message(forum, "top");
    Message reply = new Message();
    reply.setForumId(forum.getId());
    reply.setParentId(top.getId());
    reply.setUserId(Id.generateId(User.DATA_TYPE, 990002));
    reply.setSubject("reply");
    reply.setPostDate(Calendar.getInstance());
    MessageDbPersister.Default.getInstance().persist(reply);
    // Two raters, users 990014 and 990012 (990010 plus the rating), rate the top message 4 and 2;
    // their average, (4+2)/2 = 3.0, is checked below.
    for (int rating : new int[] { 4, 2 })
    {
      UserMsgState state = new UserMsgState();
      state.setMsgMainId(top.getId());
      state.setUserId(Id.generateId(User.DATA_TYPE, 990010 + rating));
      state.setRating(rating);
      UserMsgStateDbPersister.Default.getInstance().persist(state);
    }

    Id reader = Id.generateId(User.DATA_TYPE, 990008);
    // The reader has no settings in the forum yet, and the one available forum counts as enabled.
    assertEquals(1, ForumDbLoader.Default.getInstance().loadEnabledByCourseIdAndUserId(courseId, reader).size());
    UserForumSettings blocked = new UserForumSettings();
    blocked.setForumId(forum.getId());
    blocked.setUserId(reader);
    blocked.setForumRole(UserForumSettings.ForumRole.BLOCKED);
    // A BLOCKED role for the reader in this forum is enough to drop it from the reader's enabled
    // list, from 1 to 0.
    UserForumSettingsDbPersister.Default.getInstance().persist(blocked);
    assertEquals(0, ForumDbLoader.Default.getInstance().loadEnabledByCourseIdAndUserId(courseId, reader).size());

    // The reply's parent is the top message, so the thread's top is found from the reply's id.
    assertEquals(top.getId(), MessageDbLoader.Default.getInstance().loadTopThreadById(reply.getId()).getId());
    // Only the top message is by user 990001 here (the reply is by 990002), so the first and only
    // message collected is the rated one.
    Message rated = MessageDbLoader.Default.getInstance()
        .collectMessagesByUserIdAndForumId(top.getUserId(), forum.getId()).get(0);
    assertEquals(3.0f, rated.getMessageStatus().getAverageRating(), 0.01f);

    // The blocked-user settings row is removed on its own, before the conference.
    UserForumSettingsDbPersister.Default.getInstance().deleteById(blocked.getId());
    ConferenceDbPersister.Default.getInstance().deleteById(conf.getId());
    ConferenceOwnerDbPersister.Default.getInstance().deleteById(owner.getId());
  }

  /**
   * The forum page and thread views for a reader (discussionboard/forum/loadForumsWithStatus, the
   * message and count halves of loadMessagesWithStatusAndCounts, loadMessagesWithStatus.byThreadId,
   * loadMessageCounts.byThreadId): another user's draft is not shown or counted, a thread's counts
   * take in replies at every depth, the flag of a reply rolls up to its thread, and the thread comes
   * top first with each reply after its parent.
   */
  @Test
  public void forumAndThreadViews() throws Exception
  {
    Board b = new Board("Views");
    MessageManager mgr = MessageManagerFactory.getMessageManagerInstance();

    // The board's forum status counts top, r1, r2 and r3 (4, without the other user's draft). It
    // has two participants, users 990001 and 990021, and one read message, r1.
    Forum forum = ForumManagerImpl.getInstance().loadWithStatusByConferenceId(b.conf.getId(), b.reader).get(0);
    assertEquals(4, forum.getStatus().getTotalCount());
    assertEquals(2, forum.getStatus().getTotalParticipant());
    assertEquals(1, forum.getStatus().getReadCount());
    assertEquals("Y", forum.getStatus().getIsEnabled());

    // The thread's own status counts its 3 replies (r1, r2, r3), not the top; its read count is
    // r1. Its flag comes from r2, a reply two levels down.
    List<Message> threads = mgr.loadThreadsWithStatusByForumIdAndUserId(b.forum.getId(), b.reader, false, true);
    assertEquals(1, threads.size());
    assertEquals(3, threads.get(0).getMessageStatus().getTotalCount());
    assertEquals(1, threads.get(0).getMessageStatus().getReadCount());
    assertTrue(threads.get(0).getMessageStatus().getIsFlagged());

    // Depth-first order: r2 follows its parent r1 before top's next reply r3. r2 is two steps from
    // top, and r3 is a direct reply to top with parent position 1.
    List<Message> thread = mgr.loadMessageWithStatusByParentMessageAndUserIds(b.top.getId(), b.reader);
    assertEquals(Arrays.asList(b.top.getId(), b.r1.getId(), b.r2.getId(), b.r3.getId()), ids(thread));
    assertEquals(Integer.valueOf(2), thread.get(2).getMessageStatus().getAncestorDistance());
    assertEquals(Integer.valueOf(1), thread.get(3).getMessageStatus().getParentPosition());
    assertTrue(thread.get(1).getMessageStatus().getIsRead());

    // Counts by thread id take in the top as well: 4 messages, of which only r1 is read.
    MessageCounts counts = mgr.loadMessageCountsByThreadId(b.top.getId(), b.reader);
    assertEquals(4, counts.getTotalCount());
    assertEquals(1, counts.getReadCount());
    b.delete();
  }

  /**
   * Collecting and searching messages (loadMessagesWithStatus.byForumId, .byMsgIds, .bySearch and
   * .byThreadIds): the unread messages of a forum with their attachment and thread topic, messages by
   * id, a keyword search in the forum (an underscore in the keyword is a plain character), and the
   * messages of a thread.
   */
  @Test
  public void collectAndSearchMessages() throws Exception
  {
    Board b = new Board("Collect");
    MessageManager mgr = MessageManagerFactory.getMessageManagerInstance();

    // r1 is read and the draft is not the reader's, which leaves top, r2 and r3. Index 1 is r2,
    // carrying its thread's topic "Top" and the notes.txt attachment.
    List<Message> unread = mgr.collectUnreadMessagesByUserIdAndForumId(b.reader, b.forum.getId(), false);
    assertEquals(Arrays.asList(b.top.getId(), b.r2.getId(), b.r3.getId()), ids(unread));
    assertEquals("Top", unread.get(1).getMessageStatus().getTopic());
    assertEquals("notes.txt", unread.get(1).getAttachment().getFile().getPath());
    assertTrue(unread.get(1).getMessageStatus().getHasAttachment());

    // Messages come back in the order of the id strings given: r1 then r3.
    List<Message> byIds = mgr.collectMessagesWithStatusByStringIds(
        new String[] { b.r1.getId().toExternalString(), b.r3.getId().toExternalString() }, b.reader, false);
    assertEquals(Arrays.asList(b.r1.getId(), b.r3.getId()), ids(byIds));

    // Only r3 ("ab and a_b") matches. If the underscore stood for any one character, r2's "Re:
    // axb" would match too.
    List<Message> found = mgr.collectMessagesBySearch(b.reader, "a_b", null, null, "forum", b.forum.getId(), false);
    assertEquals(Arrays.asList(b.r3.getId()), ids(found));
    // The loader's search, with no keyword and only a start date long past, expects all five
    // messages of the board, the other user's draft among them.
    found = MessageDbLoader.Default.getInstance().collectMessagesBySearch(b.reader, null, "2000-01-01 00:00:00", null, "forum", b.forum.getId());
    assertEquals(5, found.size());

    // The messages of the top's thread come back as four, each with the thread topic "Top", the
    // last included.
    List<Message> inThreads = mgr.collectMessagesWithStatusByThreadIds(Arrays.asList(b.top.getId()), b.forum.getId(), b.reader, false);
    assertEquals(4, inThreads.size());
    assertEquals("Top", inThreads.get(3).getMessageStatus().getTopic());
    b.delete();
  }

  /**
   * Moving a forum and a conference (reposition_forum_main, reposition_conference_main) through their
   * services: the one moved takes the new place among its siblings, those in between move by one.
   */
  @Test
  public void repositionForumsAndConferences() throws Exception
  {
    ConferenceOwner owner = new ConferenceOwner();
    // A new owner for each run, so the two conferences below are its only ones, and positions move
    // only among them.
    owner.setOwnerId(Id.generateId(Course.DATA_TYPE, 990030));
    ConferenceOwnerDbPersister.Default.getInstance().persist(owner);
    Conference[] confs = new Conference[2];
    for (int i = 0; i < 2; i++)
    {
      confs[i] = new Conference();
      confs[i].setConferenceOwnerId(owner.getId());
      confs[i].setTitle("Order " + i);
      ConferenceDbPersister.Default.getInstance().persist(confs[i]);
    }
    for (String title : new String[] { "f1", "f2", "f3" })
    {
      Forum forum = new Forum();
      forum.setConferenceId(confs[0].getId());
      forum.setTitle(title);
      ForumDbPersister.Default.getInstance().persist(forum);
    }
    // The list is expected in position order: f1, f2, f3.
    List<Forum> forums = ForumDbLoader.Default.getInstance().loadByConferenceId(confs[0].getId());
    // f3 moves to f1's place; f1 and f2, which lie between, each move down one, giving f3, f1, f2.
    ForumManagerImpl.getInstance().reposition(forums.get(2).getId(), forums.get(0).getPosition());
    forums = ForumDbLoader.Default.getInstance().loadByConferenceId(confs[0].getId());
    assertEquals(Arrays.asList("f3", "f1", "f2"), Arrays.asList(forums.get(0).getTitle(), forums.get(1).getTitle(), forums.get(2).getTitle()));

    int first = ConferenceDbLoader.Default.getInstance().loadById(confs[0].getId()).getPosition();
    // The second conference moves to the first's position, and the first is pushed to the next
    // position up.
    blackboard.data.discussionboard.datamanager.DiscussionBoardManager.getConferenceManager().reposition(confs[1].getId(), first);
    assertEquals(first, ConferenceDbLoader.Default.getInstance().loadById(confs[1].getId()).getPosition());
    assertEquals(first + 1, ConferenceDbLoader.Default.getInstance().loadById(confs[0].getId()).getPosition());

    for (Conference conf : confs)
    {
      ConferenceDbPersister.Default.getInstance().deleteById(conf.getId());
    }
    ConferenceOwnerDbPersister.Default.getInstance().deleteById(owner.getId());
  }

  /**
   * Hiding a message and locking its thread in one call (msg_update_status).
   */
  @Test
  public void lifecycleAndThreadLock() throws Exception
  {
    Board b = new Board("Lock");
    b.top.setLifecycle(Message.MessageLifecycle.HIDDEN);
    b.top.setIsThreadLocked(true);
    // One call stores both the HIDDEN lifecycle and the thread lock on the top message.
    MessageManagerFactory.getMessageManagerInstance().saveLifeCycleAndThreadLock(b.top);
    Message loaded = MessageDbLoader.Default.getInstance().loadById(b.top.getId());
    assertEquals(Message.MessageLifecycle.HIDDEN, loaded.getLifecycle());
    assertTrue(loaded.getIsThreadLocked());
    // Hiding the top message leaves its reply r1 published.
    assertEquals(Message.MessageLifecycle.PUBLISHED, MessageDbLoader.Default.getInstance().loadById(b.r1.getId()).getLifecycle());
    b.delete();
  }

  /**
   * Copying a forum into another conference (forum_single_cp) through the forum service: a full copy
   * takes the new name, the settings and the thread, each reply under the copy of its parent; a
   * settings-only copy keeps the source's name and takes no messages.
   */
  @Test
  public void copyForum() throws Exception
  {
    Board b = new Board("Copy");
    // A property differing from the source's other settings is set on the source, so the copy can
    // be seen to carry it over.
    ForumManagerImpl.getInstance().setForumProperty("ALLOW_QUOTE", "N", b.forum.getId());
    Conference target = new Conference();
    target.setConferenceOwnerId(b.owner.getId());
    target.setTitle("Target");
    ConferenceDbPersister.Default.getInstance().persist(target);

    // A full copy into the target conference under the new title "Copied".
    Id full = ForumManagerImpl.getInstance().copy(b.forum.getId(), target.getId(), true, false, null, "Copied");
    Forum copy = ForumDbLoader.Default.getInstance().loadById(full);
    assertEquals("Copied", copy.getTitle());
    assertEquals(target.getId(), copy.getConferenceId());
    assertEquals("N", ForumManagerImpl.getInstance().getForumProperty("ALLOW_QUOTE", full));
    List<Message> threads = MessageDbLoader.Default.getInstance().loadAllByForumId(full);
    assertEquals(1, threads.size());
    assertEquals("Top", threads.get(0).getSubject());
    assertEquals(3, threads.get(0).getResponses().size());

    // A settings-only copy with a null title; the source forum was titled "Copy" by Board, so the
    // copy is expected to keep that title and hold no messages.
    Id settingsOnly = ForumManagerImpl.getInstance().copy(b.forum.getId(), target.getId(), false, false, null, null);
    assertEquals("Copy", ForumDbLoader.Default.getInstance().loadById(settingsOnly).getTitle());
    assertEquals(0, MessageDbLoader.Default.getInstance().loadAllByForumId(settingsOnly).size());

    // The target conference isn't part of the board, so it is deleted on its own.
    ConferenceDbPersister.Default.getInstance().deleteById(target.getId());
    b.delete();
  }

  /**
   * The threads before and after a thread in a forum for a reader (get_prev_nxt_threads_in_forum):
   * another user's draft thread is passed over, and the first thread has none before it.
   */
  @Test
  public void previousAndNextThread() throws Exception
  {
    Board b = new Board("Prev next");
    // A draft thread by the other user sits between top and "Last" in posting order; the reader is
    // expected to skip it.
    Message draft = new Message();
    draft.setForumId(b.forum.getId());
    draft.setUserId(b.other);
    draft.setSubject("draft thread");
    draft.setLifecycle(Message.MessageLifecycle.DRAFT);
    MessageDbPersister.Default.getInstance().persist(draft);
    Message last = message(b.forum, "Last");

    // Index 0 is the previous thread and index 1 the next. top is the forum's first thread, so
    // index 0 is UNSET_ID rather than null.
    Id[] around = MessageDbLoader.Default.getInstance().findPreviousAndNextThreadIdsInForum(b.forum.getId(), b.top.getId(), b.reader);
    assertEquals(Id.UNSET_ID, around[0]);
    assertEquals(last.getId(), around[1]);
    b.delete();
  }

  /**
   * A forum with one thread: top, r1 (reply to top, read by the reader), r2 (reply to r1, "Re: axb",
   * flagged by the reader, with an attachment), r3 (reply to top by another user, "ab and a_b"), and
   * that user's draft reply to top.
   */
  private static class Board
  {
    /**
     * Fixed user ids: the reader never posts, and "other" writes r3 and the draft.
     */
    final Id reader = Id.generateId(User.DATA_TYPE, 990020);
    final Id other = Id.generateId(User.DATA_TYPE, 990021);
    final ConferenceOwner owner = new ConferenceOwner();
    final Conference conf = new Conference();
    final Forum forum = new Forum();
    final Message top, r1, r2, r3;

    Board(String title) throws Exception
    {
      // Every Board uses the same course key, so tests that need a course of their own re-point
      // the owner, as courseDashboard does.
      owner.setOwnerId(Id.generateId(Course.DATA_TYPE, 990020));
      ConferenceOwnerDbPersister.Default.getInstance().persist(owner);
      conf.setConferenceOwnerId(owner.getId());
      conf.setTitle(title);
      ConferenceDbPersister.Default.getInstance().persist(conf);
      forum.setConferenceId(conf.getId());
      forum.setTitle(title);
      forum.setIsAvailable(true);
      ForumDbPersister.Default.getInstance().persist(forum);
      // message() posts as user 990001, and r1 and r2 reuse top's user, so that user has three
      // messages and "other" has one published reply.
      top = message(forum, "Top");
      r1 = reply(top, "Re: Top", top.getUserId(), Message.MessageLifecycle.PUBLISHED);
      r2 = reply(r1, "Re: axb", top.getUserId(), Message.MessageLifecycle.PUBLISHED);
      r3 = reply(top, "ab and a_b", other, Message.MessageLifecycle.PUBLISHED);
      // The draft is not kept in a field; readers other than its author are expected never to see
      // or count it.
      reply(top, "draft", other, Message.MessageLifecycle.DRAFT);
      // r1 is read and not flagged; r2 is unread and flagged.
      state(r1, true, "N");
      state(r2, false, "Y");
      MessageAttachment att = new MessageAttachment();
      att.setParentMsgId(r2.getId());
      att.setFile(new BbFile("notes.txt", 5));
      MessageAttachmentDbPersister.Default.getInstance().persist(att);
    }

    private Message reply(Message parent, String subject, Id userId, Message.MessageLifecycle lifecycle) throws Exception
    {
      Message msg = new Message();
      msg.setForumId(forum.getId());
      msg.setParentId(parent.getId());
      msg.setUserId(userId);
      msg.setSubject(subject);
      msg.setLifecycle(lifecycle);
      msg.setPostDate(Calendar.getInstance());
      MessageDbPersister.Default.getInstance().persist(msg);
      return msg;
    }

    private void state(Message msg, boolean read, String flagged) throws Exception
    {
      UserMsgState state = new UserMsgState();
      state.setMsgMainId(msg.getId());
      state.setUserId(reader);
      state.setReadState(read);
      state.setImportantInd(flagged);
      UserMsgStateDbPersister.Default.getInstance().persist(state);
    }

    /**
     * Only the conference and owner are deleted; the forum, messages, states and attachment go
     * with the conference through the cascade.
     */
    void delete() throws Exception
    {
      ConferenceDbPersister.Default.getInstance().deleteById(conf.getId());
      ConferenceOwnerDbPersister.Default.getInstance().deleteById(owner.getId());
    }
  }

  /**
   * Keeps the list's order, so assertions on the result check ordering as well as membership.
   */
  private static List<Id> ids(List<Message> msgs)
  {
    List<Id> ids = new java.util.ArrayList<Id>();
    for (Message m : msgs)
    {
      ids.add(m.getId());
    }
    return ids;
  }

  /**
   * A top-level message with no parent, no lifecycle set and always user 990001.
   */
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

  /**
   * The course dashboard (get_forum_count_by_courseid, get_forum_count_by_userid,
   * get_forum_dashboard): the course's conference with its forum, message and poster counts, the
   * number of forums each poster posted in, and one poster's messages in each forum and their
   * average depth in the thread; the draft is not counted.
   */
  @Test
  public void courseDashboard() throws Exception
  {
    Board b = new Board("Dashboard");
    // nanoTime mod 9000 can be negative, so the key falls anywhere in 961001..978999.
    Id courseId = Id.generateId(Course.DATA_TYPE, 970000 + (int) (System.nanoTime() % 9000));
    b.owner.setOwnerId(courseId);
    // The board's owner is stored again under the new course key, so the loads by course below
    // find only this board's conference.
    ConferenceOwnerDbPersister.Default.getInstance().persist(b.owner);
    ConferenceDbLoader loader = ConferenceDbLoader.Default.getInstance();

    Conference conf = loader.loadConferenceWithStatusByCourseId(courseId).get(0);
    assertEquals("Dashboard", conf.getTitle());
    // One forum, posters 990001 and 990021, and 4 messages: top, r1, r2 and r3, without the draft.
    assertEquals(1, conf.getStatus().getForumCount());
    assertEquals(2, conf.getStatus().getParticipantCount());
    assertEquals(4, conf.getStatus().getMsgCount());

    List<Forum> posters = loader.loadForumNumberByCourseIdDash(courseId);
    assertEquals(2, posters.size());
    // Each of the two posters posted in the one forum only.
    assertEquals(1, posters.get(0).getStatus().getForumCount());

    Forum forum = loader.loadDashboardDetails(courseId, b.top.getUserId()).get(0);
    assertEquals(b.forum.getId(), forum.getId());
    // User 990001 wrote top, r1 and r2, at depths 0, 1 and 2. Their average position is (0+1+2)/3
    // = 1.0, and it comes back as a string.
    assertEquals(3, forum.getStatus().getMsgCount());
    assertEquals(1.0, Double.parseDouble(forum.getStatus().getAvgPostPosition()), 0.001);
    b.delete();
  }

  /**
   * Messages per poster in a forum and in the thread under a reply (get_msg_count_by_userid), and
   * the head of a thread with the reader's status (get_parent_msg_by_pid).
   */
  @Test
  public void messageCountsAndThreadHead() throws Exception
  {
    Board b = new Board("Msg counts");
    // A null thread id counts over the whole forum. There are two posters, and the first entry is
    // user 990001 with top, r1 and r2; the other's draft is not counted.
    List<Conference> inForum = ForumDbLoader.Default.getInstance().MsgCountByForumIdOrThreadId(b.forum.getId(), null);
    assertEquals(2, inForum.size());
    assertEquals(3, inForum.get(0).getStatus().getMsgCount());
    // A null forum id counts in the thread under r1: r1 and r2, both by user 990001, give one
    // poster with 2 messages.
    List<Conference> inThread = ForumDbLoader.Default.getInstance().MsgCountByForumIdOrThreadId(null, b.r1.getId());
    assertEquals(1, inThread.size());
    assertEquals(2, inThread.get(0).getStatus().getMsgCount());

    // The tree under r1 starts with r1 itself, with the reader's read state set by Board.
    Message head = MessageDbLoader.Default.getInstance().loadTreeWithStatus(b.r1.getId(), b.reader).get(0);
    assertEquals(b.r1.getId(), head.getId());
    assertTrue(head.getMessageStatus().getIsRead());
    b.delete();
  }

  /**
   * The tree under a top message: the top, then the replies the reader sees, each after its parent.
   */
  @Test
  public void threadTreeWithReplies() throws Exception
  {
    Board b = new Board("Msg tree");
    // Top, r1, r2 and r3; the draft is left out for the reader. r2 sits two steps from the top.
    List<Message> tree = MessageDbLoader.Default.getInstance().loadTreeWithStatus(b.top.getId(), b.reader);
    assertEquals(4, tree.size());
    assertEquals(Arrays.asList(b.top.getId(), b.r1.getId(), b.r2.getId(), b.r3.getId()),
                 Arrays.asList(tree.get(0).getId(), tree.get(1).getId(), tree.get(2).getId(), tree.get(3).getId()));
    assertEquals(2, tree.get(2).getMessageStatus().getAncestorDistance().intValue());
    b.delete();
  }
}
