/*
 * Checks that QueuedTaskManager.addTask stores a new task as WAITING with entry node localhost,
 * read back through the task loader; the finally block deletes the row whether or not the
 * assertions pass.
 */
package blackboard.platform.queue;

import static org.junit.Assert.*;

import blackboard.platform.PlatformTestSupport;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.queue.persist.QueueTaskDbLoader;
import blackboard.platform.queue.persist.QueueTaskDbPersister;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A queued task is stored waiting, with the entry node of this server.
 */
public class QueuedTaskManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void addedTaskWaitsInTheQueue() throws Exception
  {
    QueueTask task = new QueueTask();
    // The title is stored as given; the assertions check only the status and the entry node.
    task.setTitle("platform|platform.queuetask.type.course-copy");
    task.setType(QueueTask.Type.COURSE_COPY);
    QueuedTaskManagerFactory.getInstance().addTask(task);
    try
    {
      QueueTask loaded = QueueTaskDbLoader.Default.getInstance().loadById(task.getId());
      assertEquals(QueueTask.Status.WAITING, loaded.getStatus());
      // The test expects the entry node recorded for this environment to be localhost.
      assertEquals("localhost", loaded.getEntryNode());
    }
    finally
    {
      QueueTaskDbPersister.Default.getInstance().deleteById(task.getId());
    }
  }
}
