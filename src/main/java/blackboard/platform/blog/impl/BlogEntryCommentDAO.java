package blackboard.platform.blog.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryComment;
import blackboard.platform.blog.BlogEntryComments;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BlogEntryComment data access object.
 */
public final class BlogEntryCommentDAO extends SimpleDAO<BlogEntryComment>
{
  //Timestamp queries (updated when a journal/blog entry changes)
  static final String deleteTSUpdateByEntryId    = "update blog_entry set comment_modified_date = ? where pk1 = ?";
  /**
   * The add variants also set comment_added_date; delete changes only comment_modified_date.
   */
  static final String addTSUpdateByEntryId       = "update blog_entry set comment_modified_date = ?, comment_added_date = ? where pk1 = ?";
  /**
   * By comment Id: the entry is found through the comment row, so this must run while that comment
   * still exists.
   */
  static final String deleteTSUpdateByCommentId  = "update blog_entry set comment_modified_date = ? where pk1 in ( select blog_entry_pk1 from blog_comment where pk1 = ? )";
  static final String addTSUpdateByCommentId     = "update blog_entry set comment_modified_date = ?, comment_added_date = ? where pk1 in ( select blog_entry_pk1 from blog_comment where pk1 = ? )";
  private static final String numCommentsForallEntries = "select count(1) from blog_comment c join blog_entry e on e.pk1 = c.blog_entry_pk1 where e.blog_pk1=?";
  private static final String numCommentsForallEntriesForUser = "select count(1) from blog_comment c join blog_entry e on e.pk1 = c.blog_entry_pk1 where e.blog_pk1=? and c.creator_user_id=?";
  /**
   * Parameters: 1 viewer course user, 2 blog, 3 entry author. The outer join counts an entry as
   * new when the viewer has no status row for it.
   */
  private static final String numNewForAllEntriesForUser = "select count(1) from blog_entry e left outer join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ? where e.comment_added_date is not null and e.blog_pk1=? and e.creator_user_id = ? and " +
      "      ( s.comment_last_seen_date is null or s.comment_last_seen_date < e.comment_added_date )";
  private static final String numNewForAllEntries = "select count(1) from blog_entry e left outer join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ? where e.comment_added_date is not null and e.blog_pk1=? and " +
      "      ( s.comment_last_seen_date is null or s.comment_last_seen_date < e.comment_added_date )";
  /**
   * Same as numNewForAllEntries, but skips entries written by parameter 3.
   */
  private static final String numNewForAllEntriesWhereUserNotAuthor = "SELECT \tcount(1) " +
                                                                       "FROM \tblog_entry e left outer join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ? " + 
                                                                       "WHERE \te.comment_added_date IS NOT NULL " +
                                                                       "\tAND e.blog_pk1 = ? " + 
                                                                       "\tAND e.creator_user_id != ? " + 
                                                                       "\tAND ( s.comment_last_seen_date IS NULL OR s.comment_last_seen_date < e.comment_added_date )";
  
  
  /**
   * Private constructor; instances are obtained through {@link #get()}.
   */
  private BlogEntryCommentDAO()
  {
    super(BlogEntryComment.class, "BlogEntryComment");
  }

  /**
   * Get an instance of the BlogEntryCommentDAO.
   *
   * @return a new BlogEntryCommentDAO
   */
  public static BlogEntryCommentDAO get()
  {
    return new BlogEntryCommentDAO();
  }
  
  @Override
  public void persist(BlogEntryComment comment)
  {
    super.persist(comment);
  }
  
  /**
   * Delete an existing blog entry comment record.
   * @param blogCommentId
   */
  public void deleteAndUpdateTimeStamp(Id blogCommentId)
  {
    // Order matters: the timestamp update finds the entry through the comment row, so it must run
    // before the delete. After the delete, nothing matches.
    updateLastCommentTimeChangeByCommentId(blogCommentId, false);
    super.deleteById(blogCommentId);
  }
  
  /**
   * Persist a new blog entry comment record (has to be serial so that the comment_last_update timestamp can be set correctly)
   */
  public void persistAndUpdateTimeStamp(BlogEntryComment comment)
  {
    //persist DBs in sequence 
    updateLastCommentTimeChangeByEntryId(comment.getBlogEntryId(), true);
    // Timestamps are written before the insert, so a failed insert still leaves the entry and blog
    // marked as changed.
    super.persist(comment);
  }
  
  
  /**
   * Time stamp that tells us that TS was modified 
   */
  public void updateLastCommentTimeChangeByEntryId(final Id blogEntryId, final boolean isAdd)
  {
    // One instant is shared, so the blog and entry timestamps (modified and added) are exactly
    // equal.
    Calendar now = Calendar.getInstance();

    //  Need to update the blogs/journal, then the blog_entry except if we are deleting. in that case, comment-added-date is not updated
    JdbcQueryHelper updateLastEntryTime = new JdbcQueryHelper("update blogs set comment_modified_date = ? where pk1 in ( select blog_pk1 from blog_entry where pk1 = ? )");
    updateLastEntryTime.setCalendar(1, now);
    updateLastEntryTime.setId(2, blogEntryId);
    updateLastEntryTime.executeUpdate();

    //Update the blogentry comment-added-time/comment-modified time
    updateLastEntryTime = new JdbcQueryHelper( (isAdd)? BlogEntryCommentDAO.addTSUpdateByEntryId : BlogEntryCommentDAO.deleteTSUpdateByEntryId);
    
    updateLastEntryTime.setCalendar(1, now);
    if (isAdd)
    {
      updateLastEntryTime.setCalendar(2, now); //so mark when comment was created for GET_UPDATES
      updateLastEntryTime.setId(3, blogEntryId);
    }
    else
      updateLastEntryTime.setId(2, blogEntryId);
    
    updateLastEntryTime.executeUpdate();
  }
    
 /**
   * Time stamp that tells us that TS was modified 
   */
  public void updateLastCommentTimeChangeByCommentId(final Id blogEntryCommentId, final boolean isAdd)
  {
    Calendar now = Calendar.getInstance();

    //  Need to update the blogs/journal, then the blog_entry except if we are deleting. in that case, comment-added-date is not updated
    JdbcQueryHelper updateLastEntryTime = new JdbcQueryHelper("update blogs set comment_modified_date = ? where pk1 in ( select blog_pk1 from blog_comment c join blog_entry e on e.pk1 = c.blog_entry_pk1 where c.pk1 = ? )");
    updateLastEntryTime.setCalendar(1, now);
    updateLastEntryTime.setId(2, blogEntryCommentId);
    updateLastEntryTime.executeUpdate();

    //Update the blogentry comment-added-time/comment-modified time
    updateLastEntryTime = new JdbcQueryHelper( (isAdd)? BlogEntryCommentDAO.addTSUpdateByCommentId : BlogEntryCommentDAO.deleteTSUpdateByCommentId);
    
    updateLastEntryTime.setCalendar(1, now);
    if (isAdd)
    {
      updateLastEntryTime.setCalendar(2, now); //so mark when comment was created for GET_UPDATES
      updateLastEntryTime.setId(3, blogEntryCommentId);
    }
    else
      updateLastEntryTime.setId(2, blogEntryCommentId);
    
    updateLastEntryTime.executeUpdate();
  }
 
  
  
  /**
   * returns the comment count for a given blog entry
   * @param blogEntryId
   * @return
   */
  public BlogEntryComments getBlogEntryComments(Id blogEntryId)
  {
    // Captured before counting, so the returned time is never later than the count it goes with.
    Calendar loadTime = Calendar.getInstance();
    JdbcQueryHelper commentsCount = new JdbcQueryHelper("select count(1) from blog_comment where blog_entry_pk1 = ?");

    try {
      commentsCount.setId(1, blogEntryId);
      commentsCount.executeQuery();
      commentsCount.next();
      return new BlogEntryComments(blogEntryId, commentsCount.getInt(1), loadTime);
    } 
    finally
    {
      commentsCount.close();      
    }
  }
  
  
  /**
   * Load all comments for a given blog entry, oldest first
   * @param blogEntryId
   * @return
   */
   public List<BlogEntryComment> getByBlogEntryId(Id blogEntryId) 
   {
     SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
     query.addWhere("blogEntryId", blogEntryId);
     query.addOrderBy("creationDate", true);
     return getDAOSupport().loadList(query);
   }
   
  /**
   * Deletes a comment only if it belongs to the given blog entry, then updates
   * the entry's comment timestamp.
   * 
   * @param blogEntryId
   * @param commentId
   */
  public void safeDeleteAndUpdateTimeStamp(Id blogEntryId, Id commentId)
  {
    // The blog_entry_pk1 condition means a comment Id from another entry deletes nothing.
    JdbcQueryHelper safeDelete = new JdbcQueryHelper("delete from blog_comment where pk1=? and blog_entry_pk1=?");
    safeDelete.setId(1, commentId);
    safeDelete.setId(2, blogEntryId);
    safeDelete.executeUpdate();
    
    //remember to update the timestamp
    updateLastCommentTimeChangeByEntryId(blogEntryId,false);
  }
  
  /**
   * return a count of comments associated with a blog or journal (by a single user if a Course User Id was specified)
   * @param blogId
   * @param courseUserId
   * @return
   */
  public int getNumOfComments(Id blogId, Id courseUserId)
  {
    // An invalid or null courseUserId falls back to counting comments from all users.
    String queryStr = (Id.isValidPkId(courseUserId))? numCommentsForallEntriesForUser : numCommentsForallEntries;
    JdbcQueryHelper query = new JdbcQueryHelper(queryStr);
    
    query.setId(1, blogId);
    if (Id.isValidPkId(courseUserId))
      query.setId(2, courseUserId);

    try {
      query.executeQuery();
      if ( !query.next() )
        return 0;
      return query.getInt(1);
    } finally {
      query.close();
    }
  }


  /**
   * return a count of entries that have new comments (added after last time user read comment) associated with a blog or journal (if Course Use Id was specified)
   *    If we are trying to determine the # of posts for GROUP student for ALL students, pass in NULL
   * @param blogId
   * @param ownerCourseUserId
   * @param viewerUserId
   * @return
   */
  public int getNumOfEntriesWithNewComment(Id blogId, Id ownerCourseUserId, Id viewerUserId)
  {
    // An invalid owner Id counts entries by every author; the viewer and blog are always bound.
    String queryStr = (Id.isValidPkId(ownerCourseUserId))? numNewForAllEntriesForUser : numNewForAllEntries;
    JdbcQueryHelper query = new JdbcQueryHelper(queryStr);
    
    query.setId(1, viewerUserId);
    query.setId(2, blogId);
    if (Id.isValidPkId(ownerCourseUserId))
      query.setId(3, ownerCourseUserId);

    try {
      query.executeQuery();
      if ( !query.next() )
        return 0;
      return query.getInt(1);
    } finally {
      query.close();
    }
  }
  
  /**
   * return a count of entries that have new comments (added after last time user read comment) associated with a blog or journal,
   *    counting only entries not authored by the given Course User
   * @param blogId
   * @param ownerCourseUserId
   * @param viewerUserId
   * @return
   */
  public int getNumOfEntriesWithNewCommentWhereUserNotAuthor(Id blogId, Id ownerCourseUserId, Id viewerUserId)
  {
    String queryStr = numNewForAllEntriesWhereUserNotAuthor;
    JdbcQueryHelper query = new JdbcQueryHelper(queryStr);
    
    query.setId(1, viewerUserId);
    query.setId(2, blogId);
    // The owner is bound with no validity check; in SQL, != never matches a null value, so a null
    // owner gives 0.
    query.setId(3, ownerCourseUserId);

    try {
      query.executeQuery();
      if ( !query.next() )
        return 0;
      return query.getInt(1);
    } finally {
      query.close();
    }
  }

  /**
   * given a blog, find out mapping of CourseUserId to blog_entryids whose entries they have commented on
   *
   * @param blogId
   * @return
   */
  public Map<Id, List<Id>> getCommentorEntries(Id blogId)
  {
    // distinct keeps each user and entry pair once, however many comments the user left on that
    // entry.
    String sql = "select distinct c.creator_user_id,e.pk1 from blog_entry e, blog_comment c where e.pk1 = c.blog_entry_pk1 and e.blog_pk1 = ?";

    JdbcQueryHelper query = new JdbcQueryHelper(sql);
    query.setId(1, blogId);
    try {
      query.executeQuery();

      Map<Id, List<Id>> commentors = new HashMap<Id, List<Id>>();
      while (query.next())
      {
        // Keys are comment creator Ids tagged as CourseMembership Ids.
        Id userId = query.getId(1, CourseMembership.DATA_TYPE);
        Id entryId = query.getId(2, BlogEntry.DATA_TYPE);
        List<Id> entries = commentors.get(userId);
        if (null == entries) {
          entries = new ArrayList<Id>();
          commentors.put(userId, entries);
        }
        // Each list holds entry Ids in result order and has no duplicates; users with no comments
        // are absent.
        entries.add(entryId);
      }
      return commentors;
    } finally {
      query.close();
    }
  }

}
