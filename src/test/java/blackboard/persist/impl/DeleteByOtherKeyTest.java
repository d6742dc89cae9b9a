package blackboard.persist.impl;

import static blackboard.platform.PlatformTestSupport.count;
import static blackboard.platform.PlatformTestSupport.insert;
import static blackboard.platform.PlatformTestSupport.update;
import static org.junit.Assert.assertEquals;

import blackboard.collab.data.CollabSession;
import blackboard.collab.persist.CollabArchiveDescriptorDbPersister;
import blackboard.data.course.Course;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.discussionboard.ConferenceDbPersister;
import blackboard.persist.discussionboard.ConferenceOwnerDbPersister;
import blackboard.persist.discussionboard.MessageAttachmentDbPersister;
import blackboard.persist.discussionboard.MessageDbPersister;
import blackboard.persist.discussionboard.MessageLabelDbPersister;
import blackboard.persist.discussionboard.UserMsgStateDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbPersister;
import blackboard.persist.navigation.CourseNavigationItemDbPersister;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.persist.user.UserRoleDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.course.recycle.RecycleError;
import blackboard.platform.course.recycle.Recycler;
import blackboard.platform.course.recycle.RecyclerFactory;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.impl.AttemptDAO;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.intl.BbLocaleDbPersister;
import blackboard.portal.data.Channel;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleGroup;
import blackboard.portal.persist.ChannelItemDbPersister;
import blackboard.portal.persist.ModuleModuleGroupDbPersister;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Deletes that pass the _rm procedure another key than the row's own (a course, user, forum,
 * owner, session, channel, module or locale): two of each are made, one is deleted, and only the
 * rows of that one go.
 */
public class DeleteByOtherKeyTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void courseRowsGoWithTheirCourseOnly() throws Exception
  {
    // Two courses get the same rows and only a's are deleted. b's counts of 1 show the deletes
    // keep to their course key.
    Id a = course("a");
    Id b = course("b");
    for (Id c : new Id[] { a, b })
    {
      insert("INSERT INTO announcements (crsmain_pk1, subject) VALUES (?, 'News')", c);
      insert("INSERT INTO course_navigation_item (crsmain_pk1, internal_handle) VALUES (?, 'nav')", c);
      insert("INSERT INTO course_toc (crsmain_pk1, label) VALUES (?, 'Menu')", c);
      // count returns any one-number query. Here it is the newest conference owned by the course,
      // so the forum lands in that course's board.
      int conference = count("SELECT MAX(cm.pk1) FROM conference_main cm JOIN conference_owner co ON co.pk1 = cm.conference_owner_pk1"
                             + " WHERE co.owner_table = 'COURSE_MAIN' AND co.owner_pk1 = ?", c);
      insert("INSERT INTO forum_main (confmain_pk1, name) VALUES (?, 'Forum')", conference);
    }

    // The recycler clears announcements and the discussion board of course a. Navigation items and
    // the menu are deleted by course key after it.
    Recycler recycler = RecyclerFactory.newInstance(CourseDbLoader.Default.getInstance().loadById(a));
    recycler.addComponent(Recycler.Component.ANNOUNCMENTS);
    recycler.addComponent(Recycler.Component.DISCUSSION_BOARD);
    List<RecycleError> errors = recycler.execute();
    // The first error's message is shown when the list is not empty.
    assertEquals(errors.isEmpty() ? "" : errors.get(0).getMessage(), 0, errors.size());
    CourseNavigationItemDbPersister.Default.getInstance().deleteByCourseId(a);
    CourseTocDbPersister.Default.getInstance().deleteByCourseId(a);

    for (String table : new String[] { "announcements", "course_navigation_item", "course_toc" })
    {
      assertEquals(table, 0, count("SELECT COUNT(*) FROM " + table + " WHERE crsmain_pk1 = ?", a));
      assertEquals(table, 1, count("SELECT COUNT(*) FROM " + table + " WHERE crsmain_pk1 = ?", b));
    }
    // the course's conference is named after the course (course_main_cr): the stand-in owners of
    // discussionBoardRowsGoByOwnerConferenceForumAndMessage may name the same course key
    String forums = "SELECT COUNT(*) FROM forum_main f JOIN conference_main cm ON cm.pk1 = f.confmain_pk1"
                    + " JOIN conference_owner co ON co.pk1 = cm.conference_owner_pk1 WHERE co.owner_pk1 = ?"
                    + " AND cm.name = 'Delete by key'";
    assertEquals(0, count(forums, a));
    assertEquals(1, count(forums, b));
  }

  @Test
  public void userRolesGoByUserAndByUserAndRole() throws Exception
  {
    // unique() keeps user and role ids new on each run.
    int u1 = insert("INSERT INTO users (user_id) VALUES (?)", unique("u1-"));
    int u2 = insert("INSERT INTO users (user_id) VALUES (?)", unique("u2-"));
    int r1 = insert("INSERT INTO institution_roles (role_id) VALUES (?)", unique("r1-"));
    int r2 = insert("INSERT INTO institution_roles (role_id) VALUES (?)", unique("r2-"));
    // u1 has two roles and r1 has two users, so each delete below is seen to spare the rows it
    // shares one key with.
    for (int[] ur : new int[][] { { u1, r1 }, { u1, r2 }, { u2, r1 } })
      insert("INSERT INTO user_roles (users_pk1, institution_roles_pk1) VALUES (?, ?)", ur[0], ur[1]);
    String roles = "SELECT COUNT(*) FROM user_roles WHERE users_pk1 = ? AND institution_roles_pk1 = ?";

    UserRoleDbPersister persister = UserRoleDbPersister.Default.getInstance();
    persister.deleteByUserIdAndInstitutionRoleId(Id.generateId(User.DATA_TYPE, u1), Id.generateId(PortalRole.DATA_TYPE, r1));
    assertEquals(0, count(roles, u1, r1));
    assertEquals(1, count(roles, u1, r2));
    assertEquals(1, count(roles, u2, r1));
    persister.deleteAllByUserId(Id.generateId(User.DATA_TYPE, u1));
    assertEquals(0, count(roles, u1, r2));
    assertEquals(1, count(roles, u2, r1));
  }

  @Test
  public void discussionBoardRowsGoByOwnerConferenceForumAndMessage() throws Exception
  {
    // Both course owners are made with key 0 and then set to their own pk1, so x also serves as a
    // course key below.
    int x = insert("INSERT INTO conference_owner (owner_table, owner_pk1) VALUES ('COURSE_MAIN', 0)");
    int y = insert("INSERT INTO conference_owner (owner_table, owner_pk1) VALUES ('COURSE_MAIN', 0)");
    // This GROUPS owner has owner_pk1 x, sharing the number but not the table, and must survive
    // the delete by course x.
    int groupOwner = insert("INSERT INTO conference_owner (owner_table, owner_pk1) VALUES ('GROUPS', ?)", x);
    update("UPDATE conference_owner SET owner_pk1 = pk1 WHERE pk1 IN (?, ?)", x, y);
    int cx = insert("INSERT INTO conference_main (conference_owner_pk1, name) VALUES (?, 'X')", x);
    int cy = insert("INSERT INTO conference_main (conference_owner_pk1, name) VALUES (?, 'Y')", y);
    int f1 = insert("INSERT INTO forum_main (confmain_pk1, name) VALUES (?, 'F1')", cy);
    int f2 = insert("INSERT INTO forum_main (confmain_pk1, name) VALUES (?, 'F2')", cy);
    int m1 = insert("INSERT INTO msg_main (forummain_pk1, subject) VALUES (?, 'M1')", f1);
    // A reply under M1 in F1; the delete by forum takes it with its parent.
    insert("INSERT INTO msg_main (forummain_pk1, msgmain_pk1, subject) VALUES (?, ?, 'Re: M1')", f1, m1);
    int m2 = insert("INSERT INTO msg_main (forummain_pk1, subject) VALUES (?, 'M2')", f2);
    int m3 = insert("INSERT INTO msg_main (forummain_pk1, subject) VALUES (?, 'M3')", f2);
    int u1 = insert("INSERT INTO users (user_id) VALUES (?)", unique("u1-"));
    int u2 = insert("INSERT INTO users (user_id) VALUES (?)", unique("u2-"));
    // m2 and m3 each get a label, an attachment and a state for both users, so every delete by m2
    // must leave m3's rows.
    for (int m : new int[] { m2, m3 })
    {
      insert("INSERT INTO msg_label (msgmain_pk1, label) VALUES (?, 'L')", m);
      insert("INSERT INTO msg_attachment (msgmain_pk1, attachment) VALUES (?, 'a.txt')", m);
      insert("INSERT INTO user_msg_state (msgmain_pk1, users_pk1) VALUES (?, ?)", m, u1);
      insert("INSERT INTO user_msg_state (msgmain_pk1, users_pk1) VALUES (?, ?)", m, u2);
    }

    ConferenceOwnerDbPersister.Default.getInstance().deleteByCourseId(Id.generateId(Course.DATA_TYPE, x));
    assertEquals(0, count("SELECT COUNT(*) FROM conference_owner WHERE pk1 = ?", x));
    assertEquals(2, count("SELECT COUNT(*) FROM conference_owner WHERE pk1 IN (?, ?)", y, groupOwner));

    // Conferences go by owner key and are still matched after the owner row itself is gone.
    ConferenceDbPersister.Default.getInstance().deleteByOwnerId(Id.generateId(ConferenceOwner.DATA_TYPE, x));
    assertEquals(0, count("SELECT COUNT(*) FROM conference_main WHERE pk1 = ?", cx));
    assertEquals(1, count("SELECT COUNT(*) FROM conference_main WHERE pk1 = ?", cy));

    MessageDbPersister.Default.getInstance().deleteByForumId(Id.generateId(Forum.DATA_TYPE, f1));
    assertEquals(0, count("SELECT COUNT(*) FROM msg_main WHERE forummain_pk1 = ?", f1));
    assertEquals(2, count("SELECT COUNT(*) FROM msg_main WHERE forummain_pk1 = ?", f2));

    MessageLabelDbPersister.Default.getInstance().deleteByMessageId(Id.generateId(Message.DATA_TYPE, m2));
    assertEquals(0, count("SELECT COUNT(*) FROM msg_label WHERE msgmain_pk1 = ?", m2));
    assertEquals(1, count("SELECT COUNT(*) FROM msg_label WHERE msgmain_pk1 = ?", m3));
    MessageAttachmentDbPersister.Default.getInstance().deleteByMessageId(Id.generateId(Message.DATA_TYPE, m2));
    assertEquals(0, count("SELECT COUNT(*) FROM msg_attachment WHERE msgmain_pk1 = ?", m2));
    assertEquals(1, count("SELECT COUNT(*) FROM msg_attachment WHERE msgmain_pk1 = ?", m3));

    UserMsgStateDbPersister.Default.getInstance().deleteByMsgMainId(Id.generateId(Message.DATA_TYPE, m2));
    assertEquals(0, count("SELECT COUNT(*) FROM user_msg_state WHERE msgmain_pk1 = ?", m2));
    // The delete by u1 must leave u2's state on m3.
    UserMsgStateDbPersister.Default.getInstance().deleteByUserId(Id.generateId(User.DATA_TYPE, u1));
    assertEquals(0, count("SELECT COUNT(*) FROM user_msg_state WHERE msgmain_pk1 = ? AND users_pk1 = ?", m3, u1));
    assertEquals(1, count("SELECT COUNT(*) FROM user_msg_state WHERE msgmain_pk1 = ? AND users_pk1 = ?", m3, u2));
  }

  @Test
  public void portalCollabAndLocaleRowsGoByTheirParent() throws Exception
  {
    int ch1 = insert("INSERT INTO channel (title) VALUES ('C1')");
    int ch2 = insert("INSERT INTO channel (title) VALUES ('C2')");
    int s1 = insert("INSERT INTO collab_session (title) VALUES ('S1')");
    int s2 = insert("INSERT INTO collab_session (title) VALUES ('S2')");
    int mod1 = insert("INSERT INTO module (ext_ref, title) VALUES (?, 'M1')", unique("m1-"));
    int mod2 = insert("INSERT INTO module (ext_ref, title) VALUES (?, 'M2')", unique("m2-"));
    int g1 = insert("INSERT INTO module_group (ext_ref, module_group_type) VALUES (?, 'E')", unique("g1-"));
    int g2 = insert("INSERT INTO module_group (ext_ref, module_group_type) VALUES (?, 'E')", unique("g2-"));
    // Each channel and session gets one item, so the delete by the first leaves a count of 1 on
    // the second.
    for (int i = 0; i < 2; i++)
    {
      insert("INSERT INTO channel_item (channel_pk1, title) VALUES (?, 'I')", i == 0 ? ch1 : ch2);
      insert("INSERT INTO collab_archive_descriptor (collab_session_pk1, title) VALUES (?, 'A')", i == 0 ? s1 : s2);
    }
    // mod1 links to g1 and g2, and g1 links to mod1 and mod2. The pair delete takes one link; the
    // module delete takes the rest of mod1's.
    for (int[] mg : new int[][] { { mod1, g1 }, { mod1, g2 }, { mod2, g1 } })
      insert("INSERT INTO module_module_group (module_pk1, module_group_pk1) VALUES (?, ?)", mg[0], mg[1]);
    // The prefixes differ, so the two locales differ even if nanoTime repeats. The modulo keeps
    // the suffix to at most nine digits.
    String l1 = "xx_" + System.nanoTime() % 1000000000;
    String l2 = "yy_" + System.nanoTime() % 1000000000;
    insert("INSERT INTO locales (locale) VALUES (?)", l1);
    insert("INSERT INTO locales (locale) VALUES (?)", l2);

    ChannelItemDbPersister.Default.getInstance().deleteByChannelId(Id.generateId(Channel.DATA_TYPE, ch1));
    assertEquals(0, count("SELECT COUNT(*) FROM channel_item WHERE channel_pk1 = ?", ch1));
    assertEquals(1, count("SELECT COUNT(*) FROM channel_item WHERE channel_pk1 = ?", ch2));
    CollabArchiveDescriptorDbPersister.Default.getInstance().deleteBySessionId(Id.generateId(CollabSession.DATA_TYPE, s1));
    assertEquals(0, count("SELECT COUNT(*) FROM collab_archive_descriptor WHERE collab_session_pk1 = ?", s1));
    assertEquals(1, count("SELECT COUNT(*) FROM collab_archive_descriptor WHERE collab_session_pk1 = ?", s2));

    String links = "SELECT COUNT(*) FROM module_module_group WHERE module_pk1 = ? AND module_group_pk1 = ?";
    ModuleModuleGroupDbPersister.Default.getInstance().deleteByModuleIdAndModuleGroupId(
        Id.generateId(Module.DATA_TYPE, mod1), Id.generateId(ModuleGroup.DATA_TYPE, g1));
    assertEquals(0, count(links, mod1, g1));
    assertEquals(1, count(links, mod1, g2));
    ModuleModuleGroupDbPersister.Default.getInstance().deleteByModuleId(Id.generateId(Module.DATA_TYPE, mod1));
    assertEquals(0, count(links, mod1, g2));
    assertEquals(1, count(links, mod2, g1));

    BbLocaleDbPersister.Default.getInstance().deleteByLocale(l1);
    assertEquals(0, count("SELECT COUNT(*) FROM locales WHERE locale = ?", l1));
    assertEquals(1, count("SELECT COUNT(*) FROM locales WHERE locale = ?", l2));
  }

  /**
   * gradebook_main_rm in its three forms: the Grade Center's soft delete of one column, the old
   * gradebook's delete by key alone (DeleteByIdQuery), and the delete of every column of a course.
   */
  @Test
  public void gradableItemsGoByKeySoftlyByKeyAndByCourse() throws Exception
  {
    Id a = course("ga");
    Id b = course("gb");
    int a1 = insert("INSERT INTO gradebook_main (crsmain_pk1, title) VALUES (?, 'A1')", a);
    int a2 = insert("INSERT INTO gradebook_main (crsmain_pk1, title) VALUES (?, 'A2')", a);
    int b1 = insert("INSERT INTO gradebook_main (crsmain_pk1, title) VALUES (?, 'B1')", b);
    int b2 = insert("INSERT INTO gradebook_main (crsmain_pk1, title) VALUES (?, 'B2')", b);
    String column = "SELECT COUNT(*) FROM gradebook_main WHERE pk1 = ?";

    // The Grade Center delete is soft: the row stays, marked deleted_ind 'Y'.
    GradableItemDAO.get().deleteById(Id.generateId(GradableItem.DATA_TYPE, a1));
    assertEquals(1, count("SELECT COUNT(*) FROM gradebook_main WHERE pk1 = ? AND deleted_ind = 'Y'", a1));
    assertEquals(0, count("SELECT COUNT(*) FROM gradebook_main WHERE pk1 = ? AND deleted_ind = 'Y'", a2));

    // The old gradebook's delete by key removes the row outright.
    OutcomeDefinitionDbPersister.Default.getInstance().deleteById(Id.generateId(OutcomeDefinition.DATA_TYPE, b1));
    assertEquals(0, count(column, b1));
    assertEquals(1, count(column, b2));

    // The course delete takes every column of a, the soft-deleted one included, and none of b's.
    GradableItemDAO.get().deleteByCourseId(a);
    assertEquals(0, count("SELECT COUNT(*) FROM gradebook_main WHERE crsmain_pk1 = ?", a));
    assertEquals(1, count(column, b2));
  }

  /** attempt_rm by group attempt (AttemptDAO.deleteByGroupAttemptId): that group's attempts go. */
  @Test
  public void attemptsGoByGroupAttempt() throws Exception
  {
    // Course key 0 and course user 0 are used, so no course or membership rows are made here.
    int column = insert("INSERT INTO gradebook_main (crsmain_pk1, title) VALUES (0, 'Group work')");
    int grade = insert("INSERT INTO gradebook_grade (gradebook_main_pk1, course_users_pk1) VALUES (?, 0)", column);
    int g1 = insert("INSERT INTO group_attempt (gradebook_main_pk1) VALUES (?)", column);
    int g2 = insert("INSERT INTO group_attempt (gradebook_main_pk1) VALUES (?)", column);
    // The attempt in g1 is the grade's last attempt, so its delete must clear last_attempt_pk1.
    int last = insert("INSERT INTO attempt (gradebook_grade_pk1, group_attempt_pk1) VALUES (?, ?)", grade, g1);
    insert("INSERT INTO attempt (gradebook_grade_pk1, group_attempt_pk1) VALUES (?, ?)", grade, g2);
    update("UPDATE gradebook_grade SET last_attempt_pk1 = ? WHERE pk1 = ?", last, grade);

    AttemptDAO.get().deleteByGroupAttemptId(Id.generateId(GroupAttempt.DATA_TYPE, g1), false);
    assertEquals(0, count("SELECT COUNT(*) FROM attempt WHERE group_attempt_pk1 = ?", g1));
    assertEquals(1, count("SELECT COUNT(*) FROM attempt WHERE group_attempt_pk1 = ?", g2));
    assertEquals(0, count("SELECT COUNT(*) FROM gradebook_grade WHERE last_attempt_pk1 IS NOT NULL AND pk1 = ?", grade));
  }

  private static Id course(String tag) throws Exception
  {
    // The title is matched by the forum count in courseRowsGoWithTheirCourseOnly.
    String run = unique("DK-" + tag + "-");
    Course course = new Course();
    course.setCourseId(run);
    course.setBatchUid(run);
    course.setTitle("Delete by key");
    CourseDbPersister.Default.getInstance().persist(course);
    return course.getId();
  }

  private static String unique(String prefix)
  {
    // The nanoTime suffix keeps names from clashing with rows left by earlier runs in the same
    // database.
    return prefix + System.nanoTime();
  }
}
