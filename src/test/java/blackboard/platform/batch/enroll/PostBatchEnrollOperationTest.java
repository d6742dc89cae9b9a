/*
 * Enables notifications at admin level once for the class. It then builds a queue task whose
 * serialized argument map names a source, a command-line flag and one new course, and runs
 * PostBatchEnrollOperation on it directly. After that it scans all queued tasks for a waiting
 * content blitz whose config carries this test's source name. Matching tasks and the course are
 * deleted at the end.
 */
package blackboard.platform.batch.enroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.course.Course;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.nautilus.internal.NautilusBlitzConfig;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.queue.persist.QueueTaskDbLoader;
import blackboard.platform.queue.persist.QueueTaskDbPersister;
import blackboard.util.ObjectSerializer;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The task that a batch enrolment queues (as BatchController does) runs the handlers of the
 * point blackboard.platform.postBatchEnrollEventHandler; the registered
 * NautilusPostBatchEnrollEventHandler queues the enrolment notification blitz of the courses (with
 * notifications on).
 */
public class PostBatchEnrollOperationTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
    // Stores NOTIFICATION_ENABLED = "true" at ADMIN level before any test runs, so the setting is
    // in place when the operation's handlers run.
    InternalNotificationStoreManagerFactory.getInstance().saveGeneralSettings(Collections.singletonList(
        new NotificationGeneralSetting(NotificationGeneralSetting.AdminAttribute.NOTIFICATION_ENABLED.getName(), "true",
            NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, false)),
        NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
  }

  @Test
  public void enrolmentBlitzIsQueued() throws Exception
  {
    Course course = new Course();
    // The nanoTime suffix keeps the course id unique across runs.
    course.setCourseId("P3-BLITZ-" + System.nanoTime());
    course.setTitle("Blitz");
    CourseDbPersister.Default.getInstance().persist(course);
    Set<String> courseIds = new HashSet<String>();
    // Courses are passed as a set of external id strings under COURSE_IDS.
    courseIds.add(course.getId().toExternalString());
    Map<String, Object> argMap = new HashMap<String, Object>();
    argMap.put(PostBatchEnrollOperation.SOURCE_NAME_ARG, "p3-batch");
    argMap.put(PostBatchEnrollOperation.IS_COMMAND_LINE_ARG, "false");
    argMap.put(PostBatchEnrollOperation.COURSE_IDS, courseIds);
    QueueTask task = new QueueTask();
    // The argument map is stored serialized in the task, the form a queued task carries, and
    // op.init receives it from there.
    task.setArguments(ObjectSerializer.serializeObject(argMap));
    task.setType(QueueTask.Type.POST_BATCH_ENROLL_EVENT);

    PostBatchEnrollOperation op = new PostBatchEnrollOperation();
    op.init(task);
    // Success is reported as a bundle|key message string, compared in full.
    assertEquals("batch_tools|post.enroll.users.msg.post.operation.successful", op.execute());

    boolean queued = false;
    for (QueueTask t : QueueTaskDbLoader.Default.getInstance().loadAll())
    {
      // The type check comes first, so arguments are deserialized and cast to NautilusBlitzConfig
      // only for blitz tasks. Only waiting ones naming source p3-batch count, which skips tasks
      // queued by other code.
      if (t.getType() == QueueTask.Type.NAUTILUS_CONTENT_BLITZ && t.getStatus() == QueueTask.Status.WAITING
          && "p3-batch".equals(((NautilusBlitzConfig) ObjectSerializer.deSerializeObject(t.getArguments())).getSourceName()))
      {
        queued = true;
        // Every match is deleted, not just the first, so leftovers from earlier runs are cleared
        // too.
        QueueTaskDbPersister.Default.getInstance().deleteById(t.getId());
      }
    }
    assertTrue(queued);
    CourseDbPersister.Default.getInstance().deleteById(course.getId());
  }
}
