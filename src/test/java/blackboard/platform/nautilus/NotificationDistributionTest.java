/*
 * Runs the notification pipeline against the database and an in-memory Wiser SMTP server, both
 * shared by every test through static state set once in start. Setup loads or creates the
 * administrator, makes sure three course tools exist, enables e-mail for available announcements
 * at admin level, and sets the general e-mail setting to INDIVIDUAL with notifications enabled.
 * Tests build a fresh user and course through helpers, publish notifications with publish, and
 * count delivered mail with mailsTo by envelope receiver. Tests that change admin general settings
 * set them back to INDIVIDUAL and true at their end, so the next test starts from the same
 * settings.
 */
package blackboard.platform.nautilus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.announcement.AnnouncementDbPersister;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.navigation.CourseNavigationApplicationDbPersister;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.announcement.service.AnnouncementManagerFactory;
import blackboard.platform.nautilus.internal.DistributionMessage;
import blackboard.platform.nautilus.internal.NautilusBlitzConfig;
import blackboard.platform.nautilus.internal.NotificationDistributionInfo;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.service.DiscoveryManagerFactory;
import blackboard.platform.nautilus.service.DistributionManagerFactory;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.internal.DistributionSendNotificationTask;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.nautilus.service.impl.DistributorFactory;
import blackboard.platform.nautilus.service.impl.NautilusContentBlitzOperation;
import blackboard.platform.nautilus.service.impl.NotificationItemDAO;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.queue.persist.QueueTaskDbPersister;
import blackboard.platform.security.Entitlement;
import blackboard.util.ObjectSerializer;

/**
 * Notifications: published through the discovery manager (eud_item, eud_item_recipient), sent by
 * the registered e-mail distributor through BbMail to the SMTP server that
 * bbconfig.smtpserver.hostname names (an in-memory one on this machine, port 25), by the send task,
 * as a daily digest, and removed with their announcement.
 */
public class NotificationDistributionTest
{
  /**
   * Received mail builds up across all tests and is never cleared, which is why each test mails a
   * new nanoTime-named user and counts only that user's messages.
   */
  private static Wiser _smtp;
  /**
   * Loaded or created once; it is the sender of every published notification and the creator of
   * every announcement.
   */
  private static User _admin;

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
    // Binds port 25 on this machine; stop releases it after the last test.
    _smtp = new Wiser(25);
    _smtp.setHostname("localhost");
    _smtp.start();

    // the sender of notification mail, and the tools of the notification modules, on for courses
    _admin = user("administrator");
    for (String application : new String[] { "announcements", "content", "student_gradebook" })
    {
      // loadByApplication throws KeyNotFoundException when the tool is missing, and only then is
      // it created, so repeated runs do not add duplicates.
      try
      {
        NavigationApplicationDbLoader.Default.getInstance().loadByApplication(application);
      }
      catch (KeyNotFoundException e)
      {
        NavigationApplication tool = new NavigationApplication();
        tool.setApplication(application);
        tool.setName(application);
        // The enabled mask COURSE turns the new tool on for course use only.
        tool.setIsEnabledMask(new Mask(Mask.COURSE));
        NavigationApplicationDbPersister.Default.getInstance().persist(tool);
      }
    }
    // e-mail for available announcements, on by the admin (e-mail is off by default)
    NotificationMethodSetting byEmail = new NotificationMethodSetting();
    // The same source, event and method codes appear in every SourceId and in the distributor
    // lookup below, so these settings apply to what the tests publish.
    byEmail.setSourceType("AN");
    byEmail.setEventType("AN_AVAIL");
    byEmail.setMethodType("EM");
    byEmail.setContextType(NotificationMethodSetting.ContextType.COURSE);
    byEmail.setIsEnabled(true);
    // Saved at ADMIN level for the COURSE context; the two trailing nulls name no particular user
    // or course.
    InternalNotificationStoreManagerFactory.getInstance().saveMethodSettings(Collections.singletonList(byEmail),
        NotificationMethodSetting.ContextType.COURSE, NotificationMethodSetting.SettingLevel.ADMIN, null, null);
    // INDIVIDUAL here and enabled on the next line are the settings each test expects to find and
    // leaves in place.
    generalSetting(NotificationGeneralSetting.AdminAttribute.EMAIL_SETTING,
        NotificationGeneralSetting.EmailSettingValue.INDIVIDUAL.getMappingKey());
    generalSetting(NotificationGeneralSetting.AdminAttribute.NOTIFICATION_ENABLED, "true");
  }

  @AfterClass
  public static void stop()
  {
    _smtp.stop();
  }

  @Test
  public void emailDistributorSendsToRecipients() throws Exception
  {
    Distributor email = null;
    // Keeps the last registered distributor whose characteristics key is EM.
    for (Distributor d : DistributorFactory.getRegisteredDistributors())
    {
      if ("EM".equals(d.getDistributorCharacteristics().getKey()))
      {
        email = d;
      }
    }
    // The nanoTime suffix makes a new user, and so a new address, that no earlier mail went to.
    User student = user("p5-student" + System.nanoTime());
    NotificationDistributionInfo info = new NotificationDistributionInfo();
    info.setCourseName("P5 Course");
    // One message whose recipient set holds only the student; its subject is Exam moved.
    List<DistributionMessage> messages = Collections.singletonList(new DistributionMessage(info,
        new SimpleMessage("Exam moved", "The exam is on Friday."), Collections.singleton(student.getId())));

    // the admin e-mail setting NONE, which users may not change, stops the distributor
    generalSetting(NotificationGeneralSetting.AdminAttribute.EMAIL_SETTING,
        NotificationGeneralSetting.EmailSettingValue.NONE.getMappingKey());
    // isEnabled reflects the admin setting saved just before, and a post while it is false must
    // deliver nothing to the student.
    assertFalse(email.isEnabled());
    email.postNotifications(messages);
    assertEquals(0, mailsTo(student.getEmailAddress()));

    generalSetting(NotificationGeneralSetting.AdminAttribute.EMAIL_SETTING,
        NotificationGeneralSetting.EmailSettingValue.INDIVIDUAL.getMappingKey());
    assertTrue(email.isEnabled());
    email.postNotifications(messages);
    // Exactly one mail means the post made under NONE left nothing behind to be sent by this
    // second post.
    assertEquals(1, mailsTo(student.getEmailAddress()));
    // Other tests' mail is also held by the server, so only messages to this student have their
    // subject checked.
    for (WiserMessage mail : _smtp.getMessages())
    {
      if (student.getEmailAddress().equals(mail.getEnvelopeReceiver()))
      {
        assertEquals("Exam moved", mail.getMimeMessage().getSubject());
      }
    }
  }

  /**
   * An announcement notification for one course member is mailed by the send task, which posts
   * nothing while notifications are disabled.
   */
  @Test
  public void publishedNotificationIsMailedByTask() throws Exception
  {
    User student = user("p5-member" + System.nanoTime());
    Course course = course(student);
    // announcementId gives an id no stored announcement has; the notification is stored by its
    // SourceId alone.
    publish(course, student, announcementId(), "Room changed");

    generalSetting(NotificationGeneralSetting.AdminAttribute.NOTIFICATION_ENABLED, "false");
    // The first run, with notifications disabled, must leave the item unsent, because the second
    // run after enabling mails exactly one message.
    new DistributionSendNotificationTask().execute();
    assertEquals(0, mailsTo(student.getEmailAddress()));

    generalSetting(NotificationGeneralSetting.AdminAttribute.NOTIFICATION_ENABLED, "true");
    new DistributionSendNotificationTask().execute();
    assertEquals(1, mailsTo(student.getEmailAddress()));
  }

  /**
   * The daily digest (the housekeeping task's postDigestEmail) mails each user the notifications
   * still waiting for them, once.
   */
  @Test
  public void digestMailsWaitingNotificationsOnce() throws Exception
  {
    User student = user("p5-member" + System.nanoTime());
    Course course = course(student);
    // The user-level DIGEST setting saved next applies to this student only and leaves the admin
    // INDIVIDUAL setting as it was for other users.
    publish(course, student, announcementId(), "Digest item");
    // the member takes e-mail as a daily digest
    InternalNotificationStoreManagerFactory.getInstance().saveGeneralSettings(Collections.singletonList(
        new NotificationGeneralSetting(NotificationGeneralSetting.AdminAttribute.EMAIL_SETTING.getName(),
            NotificationGeneralSetting.EmailSettingValue.DIGEST.getMappingKey(),
            NotificationGeneralSetting.GeneralSettingLevel.USER_CONTEXT_GLOBAL, student.getId(), true)),
        NotificationGeneralSetting.GeneralSettingLevel.USER_CONTEXT_GLOBAL, student.getId(),
        NotificationMethodSetting.ContextType.COURSE);
    // The second digest run mails nothing more, so the count stays at 1.
    DistributionManagerFactory.getInstance().postDigestEmail();
    assertEquals(1, mailsTo(student.getEmailAddress()));
    DistributionManagerFactory.getInstance().postDigestEmail();
    assertEquals(1, mailsTo(student.getEmailAddress()));
  }

  /**
   * Deleting an announcement through the announcement service removes its notification (the
   * announcement event handler); a course other than the announcement's is refused.
   */
  @Test
  public void deletedAnnouncementTakesItsNotification() throws Exception
  {
    User student = user("p5-member" + System.nanoTime());
    Course course = course(student);
    Announcement announcement = new Announcement();
    announcement.setCourseId(course.getId());
    announcement.setCreatorUserId(_admin.getId());
    announcement.setType(Announcement.Type.COURSE);
    announcement.setIsPermanent(true);
    announcement.setTitle("Trip");
    announcement.setPosition(1);
    announcement.setBody(new FormattedText("Bus at 8", FormattedText.Type.PLAIN_TEXT));
    // The stored announcement's id is then used as the notification's source id, which ties the
    // two together for the deletion below.
    AnnouncementDbPersister.Default.getInstance().persistSimple(announcement, null);
    SourceId sourceId = publish(course, student, announcement.getId(), "Trip");

    try
    {
      // The admin user's id stands where the course id goes; the expected ValidationException must
      // leave the announcement stored, so the next call can still delete it.
      AnnouncementManagerFactory.getInstance().deleteAnnouncement(announcement.getId(), _admin.getId());
      fail("deleted from another course");
    }
    catch (ValidationException expected)
    {
    }
    AnnouncementManagerFactory.getInstance().deleteAnnouncement(announcement.getId(), course.getId());
    // getNotification returns null once the notification is gone.
    assertNull(DiscoveryManagerFactory.getInstance().getNotification(sourceId));
  }

  /**
   * The content blitz of a course, run as the queue runs it (a running task of the blitz config),
   * adds the notifications its modules lack: of two announcements, the one already notified keeps
   * its item and the other gets one. Only first-level items (no parent) count as present.
   */
  @Test
  public void contentBlitzAddsMissingNotifications() throws Exception
  {
    User student = user("p5-member" + System.nanoTime());
    Course course = course(student);
    // the course's content and grades tools are off: only the announcements module adds items
    courseTool(course, "content", false);
    courseTool(course, "student_gradebook", false);
    // Both announcements are stored, but only Old gets a notification, so only New is missing one
    // when the blitz runs.
    Announcement notified = announcement(course, "Old");
    Announcement fresh = announcement(course, "New");
    publish(course, student, notified.getId(), "Old");
    // Unlike the SourceIds publish builds, whose first argument is null, this one takes Old's id
    // there, so its item is not first-level.
    SourceId child = new SourceId(notified.getId(), announcementId(), "AN", "AN_AVAIL");
    Calendar end = Calendar.getInstance();
    end.add(Calendar.DATE, 7);
    DiscoveryManagerFactory.getInstance().addAvailableNotification(
        new AvailableItem(course.getId(), "Child", child, _admin.getId(), null, end, false),
        NotificationActors.createUsers(Collections.singleton(_admin.getId())),
        NotificationActors.createUsers(Collections.singleton(student.getId())),
        DiscoverableItem.RecipientDeletionPolicy.NONE);
    // Keyed first by source type, then by the id-and-data-type string that
    // BaseSourceId.getIdAndDataType builds; only Old's key is expected, not the child's.
    Map<String, Map<String, SourceId>> present = InternalNotificationStoreManagerFactory.getInstance()
        .loadSourceIdsForFirstLevelNotificationsByCourseId(course.getId());
    assertEquals(Collections.singleton(BaseSourceId.getIdAndDataType(notified.getId())), present.get("AN").keySet());

    // stored as running, so that no queue worker takes it as well
    QueueTask task = new QueueTask();
    task.setTitle("nautilus|nautilus.blitz.title|");
    task.setType(QueueTask.Type.NAUTILUS_CONTENT_BLITZ);
    task.setStatus(QueueTask.Status.RUNNING);
    task.setEntryNode("localhost");
    // The serialized NautilusBlitzConfig names the course by its external id string and the
    // CONTENT blitz type; init reads these task arguments before execute runs.
    task.setArguments(ObjectSerializer.serializeObject(new NautilusBlitzConfig(course.getId().toExternalString(),
        InternalDiscoveryManager.BlitzDataType.CONTENT.getName(), "localhost", "p5-blitz", false)));
    QueueTaskDbPersister.Default.getInstance().persist(task);
    NautilusContentBlitzOperation operation = new NautilusContentBlitzOperation();
    operation.init(task);
    // execute returns a message key on success; the task row is deleted afterwards so it does not
    // remain in the queue table.
    assertEquals("nautilus|nautilus.blitz.msg.operation.success", operation.execute());
    QueueTaskDbPersister.Default.getInstance().deleteById(task.getId());

    present = InternalNotificationStoreManagerFactory.getInstance()
        .loadSourceIdsForFirstLevelNotificationsByCourseId(course.getId());
    // Two first-level AN entries after the blitz: Old's existing one and the one added for New.
    assertEquals(2, present.get("AN").size());
    assertTrue(present.get("AN").containsKey(BaseSourceId.getIdAndDataType(fresh.getId())));
    // Old, its child and New: the notified announcement got no second item
    assertEquals(3, new NotificationItemDAO().loadByCourse(course.getId()).size());
  }

  /**
   * A scheduled notification without senders, and one for an entitlement that no course role
   * holds, are stored; the second has no receivers.
   */
  @Test
  public void notificationsWithoutSendersOrReceiverRolesAreStored() throws Exception
  {
    User student = user("p5-member" + System.nanoTime());
    Course course = course(student);
    Calendar end = Calendar.getInstance();
    end.add(Calendar.DATE, 7);
    // A null first argument makes it a first-level item.
    SourceId scheduled = new SourceId(null, announcementId(), "AN", "AN_AVAIL");
    // The null third argument leaves the notification without senders; only the student receives
    // it.
    DiscoveryManagerFactory.getInstance().addScheduledNotification(
        new SchedulableItem(course.getId(), "Scheduled", scheduled, _admin.getId(), null, null, null, end, false),
        null, NotificationActors.createUsers(Collections.singleton(student.getId())),
        DiscoverableItem.RecipientDeletionPolicy.NONE);
    assertEquals("Scheduled", DiscoveryManagerFactory.getInstance().getNotification(scheduled).getTitle());

    SourceId byRole = new SourceId(null, announcementId(), "AN", "AN_AVAIL");
    DiscoveryManagerFactory.getInstance().addAvailableNotification(
        new AvailableItem(course.getId(), "Admins only", byRole, _admin.getId(), null, end, false),
        NotificationActors.createUsers(Collections.singleton(_admin.getId())),
        NotificationActors.createEntitlement(new Entitlement("system.administration.top.VIEW"), null),
        DiscoverableItem.RecipientDeletionPolicy.NONE);
    // its sender is stored as well, which ends the pending state
    assertFalse(InternalNotificationStoreManagerFactory.getInstance().getNotification(byRole, false).isDataPending());
  }

  /**
   * The statistics count items and their receivers (not senders) by course, by event and by user.
   */
  @Test
  public void statisticsCountItemsAndReceivers() throws Exception
  {
    User student = user("p5-member" + System.nanoTime());
    Course course = course(student);
    NotificationItemDAO dao = new NotificationItemDAO();
    // The database is shared with other tests and earlier runs, so the total is compared against
    // this baseline with >= instead of an exact number.
    long before = dao.getNautilusStatistics().getNotificationCount();
    publish(course, student, announcementId(), "Counted");
    publish(course, student, announcementId(), "Counted too");

    assertTrue(dao.getNautilusStatistics().getNotificationCount() >= before + 2);
    int found = 0;
    // This course is new and gets two notifications, each for the student alone, so both counts
    // are exactly 2 and the admin sender adds nothing.
    for (NotificationItemDAO.NautilusCourseStatistics s : dao.getNautilusCourseStatistics())
    {
      if (course.getId().equals(s.getCourseId()))
      {
        assertEquals("Notified course", s.getCourseName());
        assertEquals(2, s.getNotificationCount());
        assertEquals(2, s.getRecipientCount());
        found++;
      }
    }
    // The student receives both notifications, giving a recipient count of 2 under the student's
    // user id.
    for (NotificationItemDAO.NautilusUserStatistics s : dao.getNautilusUserStatistics())
    {
      if (student.getId().equals(s.getUserId()))
      {
        assertEquals(student.getUserName(), s.getUserName());
        assertEquals(2, s.getRecipientCount());
        found++;
      }
    }
    // Event statistics span all courses, so only a lower bound of 2 holds for AN_AVAIL.
    for (NotificationItemDAO.NautilusEventStatistics s : dao.getNautilusEventStatistics())
    {
      if ("AN".equals(s.getSourceType()) && "AN_AVAIL".equals(s.getEventType()))
      {
        assertTrue(s.getNotificationCount() >= 2);
        found++;
      }
    }
    // 3 means the course, the user and the event were each found exactly once across the three
    // statistics lists.
    assertEquals(3, found);
  }

  /**
   * A new available course with the member as student and the announcements tool on.
   */
  private static Course course(User member) throws Exception
  {
    // One nanoTime value gives the course id and batch uid the same suffix, different on each
    // call.
    long run = System.nanoTime();
    Course course = new Course();
    course.setCourseId("P5-N-" + run);
    course.setBatchUid("P5-N-" + run);
    course.setTitle("Notified course");
    course.setIsAvailable(true);
    CourseDbPersister.Default.getInstance().persist(course);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(member.getId());
    // The member joins as a student, the receiving role in the tests that use this course.
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    // Switched on for every course made here; contentBlitzAddsMissingNotifications switches the
    // other two tools off itself.
    courseTool(course, "announcements", true);
    return course;
  }

  /**
   * Stores a course-level on or off switch for one tool, named by its application string, in the
   * given course.
   */
  private static void courseTool(Course course, String application, boolean enabled) throws Exception
  {
    CourseNavigationApplication tool = new CourseNavigationApplication();
    tool.setCourseId(course.getId());
    tool.setApplication(application);
    tool.setIsEnabled(enabled);
    CourseNavigationApplicationDbPersister.Default.getInstance().persist(tool);
  }

  /**
   * A permanent announcement of the course, stored.
   */
  private static Announcement announcement(Course course, String title) throws Exception
  {
    Announcement announcement = new Announcement();
    announcement.setCourseId(course.getId());
    announcement.setCreatorUserId(_admin.getId());
    announcement.setType(Announcement.Type.COURSE);
    announcement.setIsPermanent(true);
    announcement.setTitle(title);
    // Position 1 and the permanent flag match the announcement built inline in
    // deletedAnnouncementTakesItsNotification.
    announcement.setPosition(1);
    announcement.setBody(new FormattedText(title, FormattedText.Type.PLAIN_TEXT));
    AnnouncementDbPersister.Default.getInstance().persistSimple(announcement, null);
    return announcement;
  }

  /**
   * Publishes the available-announcement notification of the announcement id for the member.
   */
  private static SourceId publish(Course course, User member, Id announcementId, String title) throws Exception
  {
    Calendar end = Calendar.getInstance();
    end.add(Calendar.DATE, 7);
    // The first argument is null, so the item is first-level; the event is available announcement
    // and it ends seven days from now.
    SourceId sourceId = new SourceId(null, announcementId, "AN", "AN_AVAIL");
    DiscoveryManagerFactory.getInstance().addAvailableNotification(
        new AvailableItem(course.getId(), title, sourceId, _admin.getId(), null, end, false),
        NotificationActors.createUsers(Collections.singleton(_admin.getId())),
        NotificationActors.createUsers(Collections.singleton(member.getId())),
        DiscoverableItem.RecipientDeletionPolicy.NONE);
    // Reads the notification back by its SourceId before returning, so every caller starts from a
    // stored item with the given title.
    assertEquals(title, DiscoveryManagerFactory.getInstance().getNotification(sourceId).getTitle());
    return sourceId;
  }

  /**
   * An announcement id no notification has yet.
   */
  private static Id announcementId() throws Exception
  {
    // The remainder is below 1000000000, which fits in an int unchanged; a nanoTime of
    // 5123456789012 gives 456789012.
    return Id.generateId(Announcement.DATA_TYPE, (int) (System.nanoTime() % 1000000000));
  }

  /**
   * Saves one admin-level general setting with no user id; the tests call it to switch e-mail mode
   * and the enabled flag.
   */
  private static void generalSetting(NotificationGeneralSetting.AdminAttribute attribute, String value)
  {
    InternalNotificationStoreManagerFactory.getInstance().saveGeneralSettings(Collections.singletonList(
        new NotificationGeneralSetting(attribute.getName(), value,
            NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, false)),
        NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
  }

  /**
   * Counts every message the server has taken since start whose envelope receiver equals the
   * address.
   */
  private static int mailsTo(String address)
  {
    int n = 0;
    for (WiserMessage m : _smtp.getMessages())
    {
      if (address.equals(m.getEnvelopeReceiver()))
      {
        n++;
      }
    }
    return n;
  }

  /**
   * The user of the name, made with the address <name>@localhost when there is none.
   */
  private static User user(String name) throws Exception
  {
    try
    {
      // KeyNotFoundException from the loader is the only path that creates a new user.
      return UserDbLoader.Default.getInstance().loadByUserName(name);
    }
    catch (KeyNotFoundException e)
    {
      User user = new User();
      user.setUserName(name);
      user.setGivenName(name);
      user.setFamilyName("Tester");
      // Name-based addresses differ whenever names differ, which is what keeps mailsTo counts per
      // user.
      user.setEmailAddress(name + "@localhost");
      UserDbPersister.Default.getInstance().persist(user);
      return user;
    }
  }
}
