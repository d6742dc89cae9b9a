package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.datamanager.impl.UserMsgStateManagerImpl;

/**
 * Hands out the per-user message state service.
 */
public class UserMsgStateManagerFactory
{
  public static UserMsgStateManager getInstance()
  {
    // Builds a new UserMsgStateManagerImpl on each call; nothing is cached.
    return new UserMsgStateManagerImpl();
  }
}
