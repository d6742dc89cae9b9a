/*
 * Exercises the task manager together with the task and progress loaders. A personal task is
 * created, listed for its creator, moved to COMPLETED and then deleted. The creator's progress row
 * is checked after creation and again after the status change. Two further tests check that
 * COMPLETED ranks highest in the status ordering and that a course-type task is refused as a
 * personal one with IllegalArgumentException.
 */
package blackboard.persist.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A personal task created with the creator's progress row, listed for the user, its status
 * changed, and deleted with its progress; a task of another type refused as a personal task.
 */
public class TaskManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void personalTaskLifecycle() throws Exception
  {
    User user;
    try
    {
      user = UserDbLoader.Default.getInstance().loadByUserName("p3-tasks");
    }
    catch (KeyNotFoundException e)
    {
      user = new User();
      user.setUserName("p3-tasks");
      user.setGivenName("Task");
      user.setFamilyName("Owner");
      UserDbPersister.Default.getInstance().persist(user);
    }
    // Clears tasks from earlier runs of the reused user, so the list below holds only this run's
    // task.
    for (Task old : TaskDbLoader.Default.getInstance().loadByUserId(user.getId()))
    {
      TaskDbPersister.Default.getInstance().deleteById(old.getId());
    }

    Task task = new Task();
    task.setType(Task.Type.PERSONAL);
    task.setTitle("Read chapter 3");
    task.setCreatorUserId(user.getId());
    TaskManager manager = TaskManagerFactory.getInstance();
    // Besides the task, the creator's progress row must be created, read below with NOT_STARTED;
    // the call must also set the task's id.
    manager.createPersonalTask(task);

    List<Task> tasks = TaskDbLoader.Default.getInstance().loadByUserId(user.getId());
    assertEquals(1, tasks.size());
    assertEquals("Read chapter 3", tasks.get(0).getTitle());
    TaskProgressDbLoader progress = TaskProgressDbLoader.Default.getInstance();
    assertEquals(TaskProgress.Status.NOT_STARTED, progress.loadByTaskIdAndUserId(task.getId(), user.getId()).getStatus());

    // The change must report success (true) and be visible when the progress row is reloaded.
    assertTrue(manager.changeTaskStatus(task.getId(), user.getId(), TaskProgress.Status.COMPLETED));
    assertEquals(TaskProgress.Status.COMPLETED, progress.loadByTaskIdAndUserId(task.getId(), user.getId()).getStatus());

    // Arguments go user id first, then task id.
    manager.deleteUserTask(user.getId(), task.getId());
    assertTrue(TaskDbLoader.Default.getInstance().loadByUserId(user.getId()).isEmpty());
  }

  @Test
  public void completedIsTheMostAdvancedStatus()
  {
    // Collections.max uses the statuses' natural ordering, so COMPLETED must compare above every
    // other value.
    assertEquals(TaskProgress.Status.COMPLETED, Collections.max(Arrays.asList(TaskProgress.Status.getValues())));
  }

  @Test
  public void courseTaskIsNotPersonal()
  {
    Task task = new Task();
    task.setType(Task.Type.COURSE);
    try
    {
      // The task has no title or creator, so a wrongly accepted create leaves nothing to clean up;
      // fail throws AssertionError, which the catch below does not swallow.
      TaskManagerFactory.getInstance().createPersonalTask(task);
      fail("a course task was created as a personal one");
    }
    catch (IllegalArgumentException e)
    {
      // refused before anything is written
    }
  }
}
