package blackboard.platform.nautilus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

import blackboard.data.announcement.Announcement;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.navigation.CourseNavigationApplicationDbPersister;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.nautilus.internal.DistributionMessage;
import blackboard.platform.nautilus.internal.NotificationDistributionInfo;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.service.DiscoveryManagerFactory;
import blackboard.platform.nautilus.service.DistributionManagerFactory;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.internal.DistributionSendNotificationTask;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.nautilus.service.impl.DistributorFactory;

/**
 * Notification discovery, store and distribution: the registered e-mail distributor, refused by
 * the admin e-mail setting NONE and, with INDIVIDUAL, sending a notification through BbMail to the
 * SMTP server that bbconfig.smtpserver.hostname names (an in-memory one on this machine, port 25).
 */
public class NotificationDistributionTest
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
  public void emailDistributorSendsToRecipients() throws Exception
  {
    Distributor email = null;
    for (Distributor d : DistributorFactory.getRegisteredDistributors())
    {
      if ("EM".equals(d.getDistributorCharacteristics().getKey()))
      {
        email = d;
      }
    }
    user("administrator", "admin@localhost");
    User student = user("p5-student" + System.nanoTime(), "student@localhost");
    NotificationDistributionInfo info = new NotificationDistributionInfo();
    info.setCourseName("P5 Course");
    List<DistributionMessage> messages = Collections.singletonList(new DistributionMessage(info,
        new SimpleMessage("Exam moved", "The exam is on Friday."), Collections.singleton(student.getId())));

    // the admin e-mail setting NONE, which users may not change, stops the distributor
    adminEmailSetting(NotificationGeneralSetting.EmailSettingValue.NONE);
    assertFalse(email.isEnabled());
    int before = _smtp.getMessages().size();
    email.postNotifications(messages);
    assertEquals(before, _smtp.getMessages().size());

    adminEmailSetting(NotificationGeneralSetting.EmailSettingValue.INDIVIDUAL);
    assertTrue(email.isEnabled());
    email.postNotifications(messages);
    assertEquals(before + 1, _smtp.getMessages().size());
    WiserMessage mail = _smtp.getMessages().get(before);
    assertEquals("student@localhost", mail.getEnvelopeReceiver());
    assertEquals("Exam moved", mail.getMimeMessage().getSubject());
  }

  /**
   * Publishes an available announcement notification for a new member of a new course (e-mail
   * address member<n>@localhost) through the discovery manager, and returns the member.
   */
  private static User publish(String title) throws Exception
  {
    adminEmailSetting(NotificationGeneralSetting.EmailSettingValue.INDIVIDUAL);
    generalSetting(NotificationGeneralSetting.AdminAttribute.NOTIFICATION_ENABLED, "true");
    User admin = user("administrator", "admin@localhost");
    try
    {
      NavigationApplicationDbLoader.Default.getInstance().loadByApplication("announcements");
    }
    catch (KeyNotFoundException e)
    {
      // the announcements tool, on for courses: the notification settings ask for it
      NavigationApplication tool = new NavigationApplication();
      tool.setApplication("announcements");
      tool.setName("announcements");
      tool.setIsEnabledMask(new Mask(Mask.COURSE));
      NavigationApplicationDbPersister.Default.getInstance().persist(tool);
    }
    // e-mail for available announcements, on by the admin (e-mail is off by default)
    NotificationMethodSetting byEmail = new NotificationMethodSetting();
    byEmail.setSourceType("AN");
    byEmail.setEventType("AN_AVAIL");
    byEmail.setMethodType("EM");
    byEmail.setContextType(NotificationMethodSetting.ContextType.COURSE);
    byEmail.setIsEnabled(true);
    InternalNotificationStoreManagerFactory.getInstance().saveMethodSettings(Collections.singletonList(byEmail),
        NotificationMethodSetting.ContextType.COURSE, NotificationMethodSetting.SettingLevel.ADMIN, null, null);
    long run = System.nanoTime();
    User student = user("p5-member" + run, "member" + run + "@localhost");
    Course course = new Course();
    course.setCourseId("P5-N-" + run);
    course.setBatchUid("P5-N-" + run);
    course.setTitle("Notified course");
    course.setIsAvailable(true);
    CourseDbPersister.Default.getInstance().persist(course);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(student.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    CourseNavigationApplication announcements = new CourseNavigationApplication();
    announcements.setCourseId(course.getId());
    announcements.setApplication("announcements");
    announcements.setIsEnabled(true);
    CourseNavigationApplicationDbPersister.Default.getInstance().persist(announcements);

    Calendar end = Calendar.getInstance();
    end.add(Calendar.DATE, 7);
    AvailableItem item = new AvailableItem(course.getId(), title,
        new SourceId(null, Id.generateId(Announcement.DATA_TYPE, (int) (run % 1000000)), "AN", "AN_AVAIL"),
        admin.getId(), null, end, false);
    DiscoveryManagerFactory.getInstance().addAvailableNotification(item,
        NotificationActors.createUsers(Collections.singleton(admin.getId())),
        NotificationActors.createUsers(Collections.singleton(student.getId())),
        DiscoverableItem.RecipientDeletionPolicy.NONE);
    assertEquals(title, DiscoveryManagerFactory.getInstance().getNotification(item.getSourceId()).getTitle());

    return student;
  }

  /**
   * An announcement notification for one course member, published through the discovery manager
   * (eud_item, eud_item_recipient), is mailed by the send task, which posts nothing while
   * notifications are disabled.
   */
  @Test
  public void publishedNotificationIsMailedByTask() throws Exception
  {
    User student = publish("Room changed");
    generalSetting(NotificationGeneralSetting.AdminAttribute.NOTIFICATION_ENABLED, "false");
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
    User student = publish("Digest item");
    // the member takes e-mail as a daily digest
    InternalNotificationStoreManagerFactory.getInstance().saveGeneralSettings(Collections.singletonList(
        new NotificationGeneralSetting(NotificationGeneralSetting.AdminAttribute.EMAIL_SETTING.getName(),
            NotificationGeneralSetting.EmailSettingValue.DIGEST.getMappingKey(),
            NotificationGeneralSetting.GeneralSettingLevel.USER_CONTEXT_GLOBAL, student.getId(), true)),
        NotificationGeneralSetting.GeneralSettingLevel.USER_CONTEXT_GLOBAL, student.getId(),
        NotificationMethodSetting.ContextType.COURSE);
    DistributionManagerFactory.getInstance().postDigestEmail();
    assertEquals(1, mailsTo(student.getEmailAddress()));
    DistributionManagerFactory.getInstance().postDigestEmail();
    assertEquals(1, mailsTo(student.getEmailAddress()));
  }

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

  private static void adminEmailSetting(NotificationGeneralSetting.EmailSettingValue value)
  {
    generalSetting(NotificationGeneralSetting.AdminAttribute.EMAIL_SETTING, value.getMappingKey());
  }

  private static void generalSetting(NotificationGeneralSetting.AdminAttribute attribute, String value)
  {
    InternalNotificationStoreManagerFactory.getInstance().saveGeneralSettings(Collections.singletonList(
        new NotificationGeneralSetting(attribute.getName(), value,
            NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, false)),
        NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
  }

  private static User user(String name, String email) throws Exception
  {
    try
    {
      return UserDbLoader.Default.getInstance().loadByUserName(name);
    }
    catch (KeyNotFoundException e)
    {
      User user = new User();
      user.setUserName(name);
      user.setGivenName(name);
      user.setFamilyName("Part5");
      user.setEmailAddress(email);
      UserDbPersister.Default.getInstance().persist(user);
      return user;
    }
  }
}
