/*
 * Reads and writes a course user's last-seen dates for blog entries and their comments. Both date
 * updates go through update, which first runs a plain SQL UPDATE on the user's row for that entry
 * and, only when no row matched and the date is not null, saves a new status object instead.
 * loadByUserAndBlogId joins the statuses to blog entries so that it can filter them by blog.
 */
package blackboard.platform.blog.impl;

import java.sql.Types;
import java.util.Calendar;
import java.util.List;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryUserStatus;

/**
 * BlogEntryUserStatus data access object: when a course user last saw each blog entry and its
 * comments.
 */
public final class BlogEntryUserStatusDAO extends SimpleDAO<BlogEntryUserStatus>
{
  /**
   * Both statements bind the date as parameter 1, the course user as 2 and the entry as 3, and
   * update relies on that order.
   */
  private static final String UPDATE_ENTRY_SEEN = "update blog_entry_user_status set entry_last_seen_date = ? where course_users_pk1 = ? and blog_entry_pk1 = ?";
  private static final String UPDATE_COMMENT_SEEN = "update blog_entry_user_status set comment_last_seen_date = ? where course_users_pk1 = ? and blog_entry_pk1 = ?";

  private BlogEntryUserStatusDAO()
  {
    super(BlogEntryUserStatus.class, "BlogEntryUserStatus");
  }

  /**
   * Each call builds a new DAO instance.
   */
  public static BlogEntryUserStatusDAO get()
  {
    return new BlogEntryUserStatusDAO();
  }

  /**
   * The user's statuses for the entries of one blog.
   */
  public List<BlogEntryUserStatus> loadByUserAndBlogId(Id courseUserId, Id blogId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "s");
    // The inner join matches each status's blogEntryId to an entry id, and the blog filter uses
    // the entry alias e, because the status rows hold only the entry id.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, AnnotationMappingFactory.getMap(BlogEntry.class), "e", "id",
        "blogEntryId", false);
    query.getCriteria().add(query.getCriteria().equal("courseUserId", courseUserId));
    query.getCriteria().add(query.getCriteria().createBuilder("e").equal("blogId", blogId));
    query.setSingleObject(true);
    return getDAOSupport().loadList(query);
  }

  /**
   * Marks the entry as new again for the user.
   */
  public void clearLastEntrySeenDate(Id courseUserId, Id entryId)
  {
    // A null date clears the column, and update does not insert a new row for null, so a user with
    // no status row for the entry still has none afterwards.
    update(UPDATE_ENTRY_SEEN, courseUserId, entryId, null, true);
  }

  public void updateLastEntrySeenDate(Id courseUserId, Id entryId, Calendar lastSeenTime)
  {
    update(UPDATE_ENTRY_SEEN, courseUserId, entryId, lastSeenTime, true);
  }

  public void updateLastCommentSeenDate(Id courseUserId, Id entryId, Calendar lastSeenTime)
  {
    // Passing false makes a newly created status carry the comment date rather than the entry
    // date.
    update(UPDATE_COMMENT_SEEN, courseUserId, entryId, lastSeenTime, false);
  }

  /**
   * Sets the date on the user's status row of the entry, and adds the row when there is none yet.
   */
  private void update(String sql, Id courseUserId, Id entryId, Calendar date, boolean entryDate)
  {
    JdbcQueryHelper update = new JdbcQueryHelper(sql);
    if (date == null)
      update.setNull(1, Types.TIMESTAMP);
    else
      update.setCalendar(1, date);
    update.setId(2, courseUserId);
    update.setId(3, entryId);
    // executeUpdate returning 0 means the user has no row for this entry yet. For example, the
    // first updateLastEntrySeenDate call for a user and entry updates 0 rows, so a new status with
    // only the entry date is persisted.
    if (update.executeUpdate() == 0 && date != null)
    {
      BlogEntryUserStatus status = new BlogEntryUserStatus(entryId, courseUserId);
      if (entryDate)
        status.setEntryLastSeenDate(date);
      else
        status.setCommentLastSeenDate(date);
      persist(status);
    }
  }
}
