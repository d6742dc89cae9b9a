package blackboard.ls.ews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.ls.ews.service.CourseMembershipRuleStatusDbPersister;
import blackboard.ls.ews.service.NotificationManager;
import blackboard.ls.ews.service.NotificationManagerFactory;
import blackboard.ls.ews.service.NotificationRuleDbLoader;
import blackboard.ls.ews.service.NotificationRuleDbPersister;
import blackboard.ls.ews.service.NotificationRuleXmlLoader;
import blackboard.ls.ews.service.NotificationRuleXmlPersister;
import blackboard.ls.ews.service.impl.NotificationNotifLogDAO;
import blackboard.persist.BbPersistenceManager;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.xml.XmlUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.email.BbMailManagerFactory;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Early warning: rule CRUD and its value limit, the per-student
 * refresh, warned counts, the notification log and the rules' archive XML.
 */
public class EarlyWarningJobsTest
{
  // records of earlier runs stay in the database; each run uses keys of its own
  private static final int RUN = 100000 + (int) (System.currentTimeMillis() / 1000 % 800000) * 4;

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Persists a CourseLastAccess rule; the value is kept as a string.
   */
  private static NotificationRule newRule(Id courseId, String value) throws Exception
  {
    NotificationRule rule = new NotificationRule(courseId);
    rule.setName("no access for " + value + " days");
    rule.setRuleType(NotificationRule.RuleType.CourseLastAccess);
    rule.setRuleValue(value);
    NotificationRuleDbPersister.Default.getInstance().persist(rule);
    return rule;
  }

  @Test
  public void ruleCrud() throws Exception
  {
    // Only the course key is made; no course row is stored for this test.
    Id courseId = Id.generateId(Course.DATA_TYPE, RUN);
    NotificationRule rule = newRule(courseId, "7");
    List<NotificationRule> rules = NotificationRuleDbLoader.Default.getInstance().loadByCourseId(courseId);
    assertEquals(1, rules.size());
    assertEquals(NotificationRule.RuleType.CourseLastAccess, rules.get(0).getRuleType());
    assertEquals("7", rules.get(0).getRuleValue());

    NotificationRuleDbPersister.Default.getInstance().deleteById(rule.getId());
    // After the delete, the course yields an empty list, not null.
    assertTrue(NotificationRuleDbLoader.Default.getInstance().loadByCourseId(courseId).isEmpty());
  }

  @Test
  public void ruleValueOverLimitIsRefused() throws Exception
  {
    try
    {
      // 100001 is one over the limit of 100000, so the persist raises ValidationException.
      newRule(Id.generateId(Course.DATA_TYPE, RUN + 1), "100001");
      fail("a rule value over 100000 was stored");
    }
    catch (ValidationException expected)
    {
    }
  }

  @Test
  public void warnedCounts() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, RUN + 2);
    NotificationRule first = newRule(courseId, "3");
    NotificationRule second = newRule(courseId, "10");
    // The student is a course membership key, matching setCourseMembershipId below.
    Id student = Id.generateId(CourseMembership.DATA_TYPE, RUN + 3);
    // The first rule is satisfied and the second is not, so the student counts as warned once.
    saveStatus(first, student, CourseMembershipRuleStatus.RuleSatisfied.YES);
    saveStatus(second, student, CourseMembershipRuleStatus.RuleSatisfied.NO);

    NotificationManager manager = NotificationManagerFactory.getInstance();
    Map<Id, Integer> warned = manager.getWarnedCountMapByCourseId(courseId);
    // The map is keyed by membership id, and each value counts the rules satisfied.
    assertEquals(Integer.valueOf(1), warned.get(student));
  }

  private static void saveStatus(NotificationRule rule, Id membershipId, CourseMembershipRuleStatus.RuleSatisfied satisfied)
    throws Exception
  {
    CourseMembershipRuleStatus status = new CourseMembershipRuleStatus();
    status.setRuleId(rule.getId());
    status.setCourseMembershipId(membershipId);
    status.setRuleSatisfied(satisfied);
    CourseMembershipRuleStatusDbPersister.Default.getInstance().persist(status);
  }

  @Test
  public void oldRefreshWarnsStudentPastTheRule() throws Exception
  {
    Course course = new Course();
    course.setCourseId("P6-EWS-" + RUN);
    course.setTitle("early warning");
    CourseDbPersister.Default.getInstance().persist(course);
    User user = new User();
    user.setUserName("p6-ews-" + RUN);
    user.setGivenName("Late");
    user.setFamilyName("Student");
    UserDbPersister.Default.getInstance().persist(user);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(user.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    // A last access 10 days back, checked against a rule of 7.
    Calendar tenDaysAgo = Calendar.getInstance();
    tenDaysAgo.add(Calendar.DAY_OF_MONTH, -10);
    cm.setLastAccessDate(tenDaysAgo);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    NotificationRule rule = newRule(course.getId(), "7");

    NotificationManager manager = NotificationManagerFactory.getInstance();
    // The old refresh returns an empty collection for this course and stores a status for each
    // student.
    assertTrue(manager.refreshCourseRulesOld(course.getId()).isEmpty());
    // Here the status map is keyed by user id, not by membership id as in warnedCounts.
    CourseMembershipRuleStatus status = manager.getStatusMapByRuleId(rule.getId()).get(user.getId());
    assertEquals(CourseMembershipRuleStatus.RuleSatisfied.YES, status.getRuleSatisfied());
    // The status value is the days since last access: 10.
    assertEquals("10", status.getStatusValue());
  }

  @Test
  public void ruleArchiveXmlRoundTrip() throws Exception
  {
    // The rule is never persisted; only its XML form is tested.
    NotificationRule rule = new NotificationRule(Id.generateId(Course.DATA_TYPE, RUN + 4));
    rule.setName("low grade");
    rule.setRuleType(NotificationRule.RuleType.GradebookItemGrade);
    rule.setRuleComparatorType(NotificationRule.RuleComparatorType.LT);
    rule.setRuleValue("60");
    BbPersistenceManager xmlPm = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
    Document doc = XmlUtil.buildDocument();
    // The persister builds the rule's element in doc, and it becomes the document root.
    doc.appendChild(((NotificationRuleXmlPersister) xmlPm.getPersister(NotificationRuleXmlPersister.TYPE)).persist(rule, doc));
    // Written as UTF-8 bytes, so the loader can read it back from a stream.
    byte[] xml = XmlUtil.createStringFromDoc(doc).getBytes("UTF-8");

    NotificationRule read = ((NotificationRuleXmlLoader) xmlPm.getLoader(NotificationRuleXmlLoader.TYPE))
        .load(new ByteArrayInputStream(xml));
    assertEquals("low grade", read.getName());
    assertEquals(NotificationRule.RuleComparatorType.LT, read.getRuleComparatorType());
    assertEquals("60", read.getRuleValue());
  }

  /**
   * Each notification of a student under a rule keeps one ews_notif_log row: made, then dated again;
   * each is logged in ews_log under the course's course id, as the course's warning log reads it
   * back by the course's id (another course's log stays apart; a course that does not exist has none).
   */
  @Test
  public void notifiedStudentKeepsOneLogRowPerRule() throws Exception
  {
    Course course = new Course();
    course.setCourseId("P6-EWSN-" + RUN);
    course.setTitle("early warning notices");
    CourseDbPersister.Default.getInstance().persist(course);
    User user = new User();
    user.setUserName("p6-ewsn-" + RUN);
    UserDbPersister.Default.getInstance().persist(user);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(user.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    NotificationRule rule = newRule(course.getId(), "5");

    NotificationManager manager = NotificationManagerFactory.getInstance();
    NotificationLogger logger = manager.getNotificationLogger(BbMailManagerFactory.getInstance().createMessage(), rule);
    // The logger takes the course's string course id, not its Id.
    logger.setCourseId(course.getCourseId());
    logger.setSender(user);
    logger.setTargetUsers(Collections.singleton(user));
    manager.logNotifications(logger);
    // A second notification of the same student under the same rule: ews_notif_log keeps its one
    // row, dated again.
    manager.logNotifications(logger);

    int rows = 0;
    for (NotificationNotifLog row : new NotificationNotifLogDAO().loadAll())
    {
      // Ids are compared by external string form.
      if (row.getRuleId().toExternalString().equals(rule.getId().toExternalString()))
      {
        rows++;
        // The row names the course membership, not the user.
        assertEquals(cm.getId().toExternalString(), row.getCourseUserId().toExternalString());
        assertTrue(row.getLastNotifiedDated() != null);
      }
    }
    // Two notifications, one row.
    assertEquals(1, rows);

    List<NotificationLog> logs = manager.loadLogEntriesByCourseId(course.getId());
    // ews_log keeps one entry per logNotifications call: 2.
    assertEquals(2, logs.size());
    assertEquals(user.getUserName(), logs.get(0).getRecipientUserName());
    Course other = new Course();
    other.setCourseId("P6-EWSO-" + RUN);
    other.setTitle("no notices");
    CourseDbPersister.Default.getInstance().persist(other);
    // A course that exists but has no notices gives an empty list.
    assertTrue(manager.loadLogEntriesByCourseId(other.getId()).isEmpty());
    try
    {
      // Key 999999999 lies above every course key these tests generate; a course that does not
      // exist raises KeyNotFoundException rather than returning an empty list.
      manager.loadLogEntriesByCourseId(Id.generateId(Course.DATA_TYPE, 999999999));
      fail("a log was read for a course that does not exist");
    }
    catch (KeyNotFoundException expected)
    {
    }
  }
}
