package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.datamanager.impl.ConferenceManagerImpl;

/**
 * Base of the discussion board managers, and the entry point to the conference service.
 */
public abstract class DiscussionBoardManager
{
  public static ConferenceManager getConferenceManager()
  {
    // Builds a new ConferenceManagerImpl on each call; nothing is cached.
    return new ConferenceManagerImpl();
  }
}
