package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.datamanager.impl.MessageManagerImpl;

/**
 * Hands out the discussion board message service.
 */
public class MessageManagerFactory
{
  public static MessageManager getMessageManagerInstance()
  {
    // Builds a new MessageManagerImpl on each call; nothing is cached.
    return new MessageManagerImpl();
  }
}
