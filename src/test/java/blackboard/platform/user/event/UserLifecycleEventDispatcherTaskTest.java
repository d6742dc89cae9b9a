package blackboard.platform.user.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.impl.services.task.TaskDescriptor;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Saving a user queues its lifecycle events (user_event, status U); the dispatcher task of
 * tasks.xml claims them (status I), hands them to the userLifecycleEventListener extensions and
 * deletes them. No listener is registered in the tree, so only the queue is checked.
 */
public class UserLifecycleEventDispatcherTaskTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void savedUserEventsAreQueuedAndDispatched() throws Exception
  {
    User user = new User();
    // The nanoTime suffix gives each run its own user, so the events found belong to this run.
    user.setUserName("p3-lifecycle" + System.nanoTime());
    user.setGivenName("Life");
    user.setFamilyName("Cycle");
    user.setEmailAddress("life@example.edu");
    // The first persist queues CREATE; the second, after the email change, queues UPDATE.
    UserDbPersister.Default.getInstance().persist(user);
    user.setEmailAddress("cycle@example.edu");
    UserDbPersister.Default.getInstance().persist(user);

    assertNotNull(queued(user.getId(), UserLifecycleEvent.EventType.CREATE));
    // the update carries each changed property of the user's map by name, old and new value
    String email = null;
    for (UserLifecycleEventProperty p : queued(user.getId(), UserLifecycleEvent.EventType.UPDATE).getProperties())
    {
      if ("Email".equals(p.getProperty()))
      {
        email = p.getOldValue() + " > " + p.getNewValue();
      }
    }
    assertEquals("life@example.edu > cycle@example.edu", email);

    // as TaskManagerService makes it: the entry of tasks.xml, its properties handed to init
    UserLifecycleEventDispatcherTask task = null;
    // The path is relative to the working directory, so the test runs from the project root.
    for (TaskDescriptor td : TaskDescriptor.parseConfigFile(new File("src/main/blackboard/config/tasks.xml")))
    {
      if ("bb.userlifecycleevent.dispatcher".equals(td.getKey()))
      {
        task = (UserLifecycleEventDispatcherTask) td.getTimerTask();
      }
    }
    assertNotNull(task);
    // one run takes at most 500 events, oldest first: one run a period until the user's are gone
    for (int run = 0; run < 50 && queued(user.getId(), UserLifecycleEvent.EventType.CREATE) != null; run++)
    {
      task.execute();
    }
    assertNull(queued(user.getId(), UserLifecycleEvent.EventType.CREATE));
    assertNull(queued(user.getId(), UserLifecycleEvent.EventType.UPDATE));
  }

  /**
   * Returns the first unprocessed event of the user and type, or null; events already claimed do
   * not count.
   */
  private static UserLifecycleEvent queued(Id userId, UserLifecycleEvent.EventType type)
  {
    for (UserLifecycleEvent e : UserLifecycleEventManagerFactory.getInstance()
        .getEventsByStatus(UserLifecycleEventImpl.Status.UNPROCESSED))
    {
      if (userId.equals(e.getUserId()) && e.getEventType() == type)
      {
        return e;
      }
    }
    return null;
  }
}
