package blackboard.data.discussionboard;

import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * The read and total message counts of a conference, forum, thread or list of messages for one
 * user, filled from the loadMessageCounts queries (columns readCount, totalCount).
 */
@Table("msg_main")
public class MessageCounts
{
  @Column({"readCount"})
  private int readCount;

  @Column({"totalCount"})
  private int totalCount;

  public int getReadCount()
  {
    return readCount;
  }

  public void setReadCount(int readCount)
  {
    this.readCount = readCount;
  }

  public int getTotalCount()
  {
    return totalCount;
  }

  public void setTotalCount(int totalCount)
  {
    this.totalCount = totalCount;
  }

  /**
   * Unread is derived, never stored: total 12 and read 5 give 7. Neither setter clamps, so a read
   * count above the total gives a negative result.
   */
  public int getUnreadCount()
  {
    return totalCount - readCount;
  }
}
