/*
 * Registers a listener on the shared logout handler and creates a logout event. It then runs each
 * waiting USER_LOGOUT queue task by hand through UserEventQueuedOperation, deleting each one
 * afterward. Finally it picks the listener's event by its unique session id. Events are collected
 * in a thread-safe list, and the listener is removed in finally so later code does not record into
 * it.
 */
package blackboard.platform.user.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.queue.persist.QueueTaskDbLoader;
import blackboard.platform.queue.persist.QueueTaskDbPersister;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A logout queues a USER_LOGOUT task (when the logout handler has listeners); the queued
 * operation, run as the queue's worker runs it, fires the event through the logoutEventHandler
 * extension to its listeners.
 */
public class LogoutEventTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void logoutReachesHandlerListener() throws Exception
  {
    UserEventHandler handler = UserEventHandlerFactory.getLogoutHandlerInstance();
    // The listener must be on the same instance the queued operation fires through, so the factory
    // has to return one shared handler.
    assertSame(handler, UserEventHandlerFactory.getLogoutHandlerInstance());
    final List<UserEvent> events = new CopyOnWriteArrayList<UserEvent>();
    UserEventListener listener = new UserEventListener()
    {
      public void logout(UserEvent userEvent)
      {
        events.add(userEvent);
      }
    };
    handler.addListener(listener);
    try
    {
      Id userId = Id.generateId(User.DATA_TYPE, 1);
      // The nanoTime suffix makes the session id unique, so this logout's event can be told apart
      // from any other logout that is run.
      String sessionId = "p3-session-" + System.nanoTime();
      UserEventManagerFactory.getInstance().createLogoutEvent(userId, "p3-logout", Calendar.getInstance(), sessionId);

      for (QueueTask task : QueueTaskDbLoader.Default.getInstance().loadAll())
      {
        // Every waiting logout task is run, not only this test's; each is deleted after running so
        // it is not picked up again.
        if (task.getType() == QueueTask.Type.USER_LOGOUT && task.getStatus() == QueueTask.Status.WAITING)
        {
          UserEventQueuedOperation op = new UserEventQueuedOperation();
          op.init(task);
          op.execute();
          QueueTaskDbPersister.Default.getInstance().deleteById(task.getId());
        }
      }
      UserEvent event = null;
      // If several events carry the session id, the last one seen is kept.
      for (UserEvent e : events)
      {
        if (sessionId.equals(e.getSessionId()))
        {
          event = e;
        }
      }
      assertEquals(userId, event.getUserId());
      assertEquals("p3-logout", event.getUsername());
    }
    finally
    {
      handler.removeListener(listener);
    }
  }
}
