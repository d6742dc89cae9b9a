package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.platform.blog.BlogEntry;

/**
 * Counts of the blog or journal entries of a course that a user has not seen yet, as the
 * notification digest mail reports them.
 */
public class BlogUnreadCountsManagerImpl
{
  /**
   * Posted entries of the course's blogs (or journals) written by others, that the user has no
   * status for or saw before their last update. Parameters: user, journal flag, posted status,
   * course.
   */
  private static final String UNREAD_POSTS =
      "SELECT count(1) FROM blog_entry e JOIN blogs b ON b.pk1 = e.blog_pk1 "
    + "JOIN course_users cu ON cu.crsmain_pk1 = b.crsmain_pk1 AND cu.users_pk1 = ? "
    + "LEFT OUTER JOIN blog_entry_user_status s ON s.blog_entry_pk1 = e.pk1 AND s.course_users_pk1 = cu.pk1 "
    + "WHERE b.journal_ind = ? AND e.status = ? AND b.crsmain_pk1 = ? "
    + "AND (e.creator_user_id IS NULL OR e.creator_user_id <> cu.pk1) "
    + "AND (s.entry_last_seen_date IS NULL OR s.entry_last_seen_date < e.update_date)";

  private static final BlogUnreadCountsManagerImpl INSTANCE = new BlogUnreadCountsManagerImpl();

  public static BlogUnreadCountsManagerImpl getInstance()
  {
    return INSTANCE;
  }

  public int getBlogUnreadPostsCountByUserAndCourse(Id userId, Id courseId, boolean isJournal)
  {
    // The parameters must follow the order of the ? marks: user, journal flag, status, course.
    JdbcQueryHelper query = new JdbcQueryHelper(UNREAD_POSTS);
    try
    {
      // The user id only picks the course_users row. The creator check and the status join then
      // compare against that row's pk1, not the user id.
      query.setId(1, userId);
      // journal_ind is stored as "Y" or "N".
      query.setString(2, isJournal ? "Y" : "N");
      query.setString(3, BlogEntry.BlogEntryStatus.POSTED.getDbValue());
      query.setId(4, courseId);
      query.executeQuery();
      // count(1) always yields one row, so next() is not checked. A user not enrolled in the
      // course gets 0.
      query.next();
      return query.getInt(1);
    }
    finally
    {
      // The query is closed even when setting a parameter or executing throws.
      query.close();
    }
  }
}
