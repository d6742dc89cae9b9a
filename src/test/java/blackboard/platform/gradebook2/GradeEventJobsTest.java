package blackboard.platform.gradebook2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.service.DiscoveryManager;
import blackboard.platform.nautilus.service.DiscoveryManagerFactory;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;

import java.util.Calendar;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Grade events from the program's start: the gradebook manager's notification calls go through
 * GradeEventManager to the handlers of the extension point blackboard.platform.gradeEventHandler,
 * where NautilusGradeColumnModule (platform-module.xml; its source type GB is known to the
 * notification system as a discoverable module, grading-module.xml) keeps the column's due
 * notification and the student's grade notification in the notification store.
 */
public class GradeEventJobsTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    // The platform is started first, because the notification setting below is saved through its
    // notification store.
    PlatformTestSupport.start();
    // notifications on (off by default), as the administrator sets them
    InternalNotificationStoreManagerFactory.getInstance().saveGeneralSettings(Collections.singletonList(
        new NotificationGeneralSetting(NotificationGeneralSetting.AdminAttribute.NOTIFICATION_ENABLED.getName(), "true",
            NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, false)),
        NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
  }

  @Test
  public void columnAndGradeEventsReachNotificationModule() throws Exception
  {
    // The nanosecond stamp makes the course id, batch uid and user names new on each run, so rows
    // left by earlier runs in the same database don't collide.
    long run = System.nanoTime();
    Course course = new Course();
    course.setCourseId("P6-GE-" + run);
    course.setBatchUid("P6-GE-" + run);
    course.setTitle("Graded course");
    course.setIsAvailable(true);
    CourseDbPersister.Default.getInstance().persist(course);
    User student = new User();
    student.setUserName("p6-ge-" + run);
    student.setGivenName("Grade");
    student.setFamilyName("Event");
    UserDbPersister.Default.getInstance().persist(student);
    CourseMembership member = new CourseMembership();
    member.setCourseId(course.getId());
    member.setUserId(student.getId());
    member.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(member);
    // the instructor making the changes owns the notifications (the context's user)
    User instructor = new User();
    instructor.setUserName("p6-gi-" + run);
    instructor.setGivenName("Grading");
    instructor.setFamilyName("Instructor");
    UserDbPersister.Default.getInstance().persist(instructor);
    ((ContextImpl) ContextManagerFactory.getInstance().getContext()).setUserId(instructor.getId());

    // The manager is taken without a security check, so the calls below don't depend on the
    // instructor's entitlements; the instructor has no membership in the course.
    GradebookManager manager = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    DiscoveryManager discovery = DiscoveryManagerFactory.getInstance();
    GradableItem item = new GradableItem();
    item.setCourseId(course.getId());
    item.setTitle("Lab report");
    item.setPoints(10.0);
    item.setUserCreatedColumn(true);
    item.setVisibleToStudents(true);
    // The due date is a week ahead, so the column has a future due date when its due notification
    // is made.
    Calendar due = Calendar.getInstance();
    due.add(Calendar.DATE, 7);
    item.setDueDate(due);
    manager.persistGradebookItem(item);

    // a new visible column with a due date: its due notification
    manager.handlesNotification(item, true, null);
    // The due notification is keyed by the column id alone (no parent), source type GB and event
    // DUE. The same key is checked again after the column is deleted.
    SourceId dueId = new SourceId(null, item.getId(), "GB", "DUE");
    assertEquals("Lab report", discovery.getNotification(dueId).getTitle());

    // a grade of the student: the grade-updated notification under the column
    manager.updateGrade(8.0, "8", member.getId(), item.getId());
    // The grade is reloaded after updateGrade so its id is known; that id, under the column id,
    // keys the grade-updated notification.
    GradeDetail grade = manager.getGradeDetail(item.getId(), member.getId());
    manager.handleGradeDetailNotification(item.getId(), grade, member.getId());
    assertNotNull(discovery.getNotification(new SourceId(item.getId(), grade.getId(), "GB", "GB_GRA_UPDATED")));

    // the column removed: its due notification goes
    manager.handleGradeItemDeleteNotification(item);
    // After the delete, looking up the same key finds no notification.
    assertNull(discovery.getNotification(dueId));
  }
}
