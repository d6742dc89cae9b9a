/*
 * Records a user logout as a queued task of the user-logout type. The user's id, username, event
 * time and session id are packed into a map under fixed argument names and serialized as the
 * task's arguments. The task, titled with the username, is then added to the queue.
 */
package blackboard.platform.user.event.impl;

import blackboard.persist.Id;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.QueuedTaskManager;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.user.event.UserEventHandler;
import blackboard.platform.user.event.UserEventHandlerFactory;
import blackboard.platform.user.event.UserEventManager;
import blackboard.util.ObjectSerializer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UserEventManagerImpl implements UserEventManager
{

  @Override
  public void createLogoutEvent(Id userId, String username,
                                Calendar userEventTime, String sessionId)
  {
        UserEventHandler handler = UserEventHandlerFactory.getLogoutHandlerInstance();
        // When the logout handler has no listeners, nothing is built or queued.
        if(handler.hasListeners())
        {
          try
          {
            Map<String, Object> props = new HashMap<String, Object>();
            // The id is stored as its external string. A null userId throws here, the catch below
            // logs it, and no task is queued.
            props.put("userIdArg", userId.toExternalString());
            props.put("usernameArg", username);
            props.put("userEventTimeArg", userEventTime);
            props.put("sessionIdArg", sessionId);
            
            QueuedTaskManager qtm = QueuedTaskManagerFactory.getInstance();
            QueueTask task = new QueueTask();
            task.setArguments(ObjectSerializer.serializeObject(props));
            task.setTitle("logout|user.logout.event|" + username);
            task.setType(QueueTask.Type.USER_LOGOUT);
            
            qtm.addTask(task);
          }
          catch(Exception e)
          {
            // something went wrong with queued task scheduling,
            // log it, but do not interfere with logout operations
            LogServiceFactory.getInstance().logError("Could not create logout queue task", e);
          }
        }

  }

}
