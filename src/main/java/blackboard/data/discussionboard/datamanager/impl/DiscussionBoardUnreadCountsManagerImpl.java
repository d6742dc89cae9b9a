package blackboard.data.discussionboard.datamanager.impl;

import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.MessageCounts;
import blackboard.data.discussionboard.datamanager.DiscussionBoardManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageDbLoader;

/**
 * Unread discussion board message counts, as the notification digest mail reports them.
 */
public class DiscussionBoardUnreadCountsManagerImpl
{
  /**
   * The messages of the course's discussion boards (the course's and its groups') that the user
   * has not read.
   */
  public static int getDBTotalUnreadCountsForUserAndCourse(Id userId, Id courseId) throws PersistenceException
  {
    int unread = 0;
    // Fetched once, outside the loop, and used for every conference.
    MessageDbLoader loader = MessageDbLoader.Default.getInstance();
    for (Conference conf : DiscussionBoardManager.getConferenceManager().loadByCourseId(courseId))
    {
      // Null entries in the list are skipped, not treated as an error.
      if (conf == null)
      {
        continue;
      }
      MessageCounts counts = loader.loadMessageCountsByConferenceId(conf.getId(), userId);
      // A conference with no counts row adds nothing.
      if (counts != null)
      {
        // Same arithmetic as MessageCounts.getUnreadCount: conferences at 10/4 and 3/3 sum to 6. A
        // read count above the total would lower the sum.
        unread += counts.getTotalCount() - counts.getReadCount();
      }
    }
    return unread;
  }
}
