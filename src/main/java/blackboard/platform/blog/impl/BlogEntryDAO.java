package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogIndexType;
import blackboard.platform.blog.BlogIndexes;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A DAO for blog entries.
 */
public final class BlogEntryDAO extends SimpleDAO<BlogEntry>
{

  /**
   * Default constructor.
   */
  private BlogEntryDAO()
  {
    super(BlogEntry.class, "BlogEntry");
  }

  /**
   * Creates an instance of this class.
   *
   * @return The instance.
   */
  public static BlogEntryDAO get()
  {
    return new BlogEntryDAO();
  }

  /**
   * Retrieves the object map of this DAO.
   *
   * @return The object map.
   */
  public DbObjectMap getMap()
  {
    return getDAOSupport().getMap();
  }

  @Override
  public void persist(BlogEntry entry)
  {
    super.persist(entry);
  }

  /**
   * Save a blog entry and update time stamps accordingly.
   *
   * @param entry The blog entry to save
   */
  public void persistAndUpdateTimeStamps(BlogEntry entry)
  {
    if (entry.getStatus() == BlogEntry.BlogEntryStatus.POSTED)
    {
      BlogDAO.get().updateLastEntryTimeUpdate(entry.getBlogId());

      if (Id.isValidPkId(entry.getId()))
      {
        updateEntryCreationTime(entry.getId());
      }
    }
    super.persist(entry);
  }

  /**
   * Save a blog entry and update time stamp accordingly.
   *
   * @param entry The blog entry to save
   */
  public void persistAndUpdateTimeStamp(BlogEntry entry)
  {
    if (entry.getStatus() == BlogEntry.BlogEntryStatus.POSTED)
    {
      BlogDAO.get().updateLastEntryTimeUpdate(entry.getBlogId());
    }
    super.persist(entry);
  }

  /**
   * A DAO support for blog entries that excludes updating descriptions.
   *
   * @return The DAO support.
   */
  public DAOSupport<BlogEntry> getBlogLiteUpdateDAOSupport()
  {
    if (blogEntryLiteDAOSupport != null)
    {
      return blogEntryLiteDAOSupport;
    }

    DbObjectMap map = (DbObjectMap) getDAOSupport().getMap().clone();
    map.removeMapping("description");
    blogEntryLiteDAOSupport = new DAOSupport<BlogEntry>(map);
    return blogEntryLiteDAOSupport;
  }

  /**
   * Loads the blog indexes, an enumeration of the distinct years and months that have been active for
   * this blog and between a specific type.
   *
   * @param blogId The blog id.
   * @param indexType The type of index, the is year/month or just month.
   * @return A list of blog indexes.
   */
  public BlogIndexes getBlogIndexes(Id blogId, BlogIndexType indexType)
  {
    Calendar loadTime = Calendar.getInstance();

    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("blogId", blogId);
    query.addWhere("status", BlogEntry.BlogEntryStatus.POSTED);
    query.addOrderBy("creationDate", false);

    List<BlogEntry> allEntries = getBlogLiteUpdateDAOSupport().loadList(query);

    return BlogIndexes.entriesToBlogIndexes(blogId, indexType, allEntries, loadTime);
  }

  /**
   * Retrieves the comment added and last modified dates for all entries for a particular blog.
   *
   * @param blogId The blog id
   * @return A map of entry id to date.
   */
  public Map<Id, CommentUpdateDates> getLastEntryCommentUpdateByEntryId(Id blogId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("select pk1, comment_modified_date, comment_added_date from blog_entry where blog_pk1 = ?");
    query.setId(1, blogId);
    try
    {
      query.executeQuery();
      Map<Id, CommentUpdateDates> dateByEntryId = new HashMap<Id, CommentUpdateDates>();
      while (query.next())
      {
        CommentUpdateDates updateDates = new CommentUpdateDates();
        updateDates.setLastChangeUpdateDate(query.getCalendar(2));
        updateDates.setNewCommentAddedDate(query.getCalendar(3));
        dateByEntryId.put(query.getId(1, BlogEntry.DATA_TYPE), updateDates);
      }
      return dateByEntryId;
    }
    finally
    {
      query.close();
    }
  }

  /**
   * Retrieves all entries for a blog.
   *
   * @param blogId The blog id.
   * @return The list of entries.
   */
  public List<BlogEntry> loadAllByBlogId(Id blogId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("blogId", blogId);
    return getBlogLiteUpdateDAOSupport().loadList(query);
  }

  /**
   * Load all entries that are individual entries for a user.
   *
   * @param courseUserId The user to retrieve entries for
   * @return List of entries
   */
  public List<BlogEntry> loadIndividualEntriesByUserId(Id courseUserId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "be");
    SimpleJoinQuery.Join blogJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, BlogDAO.get().getMap(), "b", "id", "blogId", false);
    blogJoin.getCriteria().add(blogJoin.getCriteria().equal("type", Blog.BlogType.INDIVIDUAL));
    query.getCriteria().add(query.getCriteria().equal("creatorCourseUserId", courseUserId));
    query.setSingleObject(true);
    return getDAOSupport().loadList(query);
  }

  /**
   * Load all draft entries for a blog.
   *
   * @param blogId The blog id
   * @return The list of entries
   */
  public List<BlogEntry> loadDraftsByBlogId(Id blogId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("blogId", blogId);
    query.addWhere("status", BlogEntry.BlogEntryStatus.DRAFT);
    return getBlogLiteUpdateDAOSupport().loadList(query);
  }

  /**
   * Load all draft entries for a blog and owner.
   *
   * @param blogId The blog id
   * @param courseUserId The course user id of the owner
   * @return The list of entries
   */
  public List<BlogEntry> loadDraftsByBlogIdAndUserId(Id blogId, Id courseUserId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("blogId", blogId);
    query.addWhere("creatorCourseUserId", courseUserId);
    query.addWhere("status", BlogEntry.BlogEntryStatus.DRAFT);
    return getBlogLiteUpdateDAOSupport().loadList(query);
  }

  /**
   * Delete all entries associated with a particular blog id.
   *
   * @param blogId The blog id.
   */
  public void deleteByBlogId(Id blogId)
  {
    DeleteQuery query = new DeleteQuery(getDAOSupport().getMap());
    query.getCriteria().add(query.getCriteria().equal("blogId", blogId));
    getDAOSupport().delete(query);
  }

  /**
   * Updates the creation date for an entry to the current time.
   *
   * @param blogEntryId The blog entry id.
   */
  public void updateEntryCreationTime(Id blogEntryId)
  {
    JdbcQueryHelper updateEntryCreationTime = new JdbcQueryHelper("update blog_entry set creation_date = ? where pk1 = ?");
    updateEntryCreationTime.setCalendar(1, Calendar.getInstance());
    updateEntryCreationTime.setId(2, blogEntryId);
    updateEntryCreationTime.executeUpdate();
  }

  /**
   * Counts the entries of a blog that the viewing user has already read.
   *
   * @param blogId The blog id
   * @param viewerUserId For properly separating entries marked as read for individual blogs and to properly calculate finding
   * the last seen date for a particular user
   * @param ownerCourseUserId If valid, only entries created by this course user are counted
   * @return The number of read entries
   */
  public int getNumOfEntriesRead(Id blogId, Id viewerUserId, Id ownerCourseUserId)
  {
    String queryStr = Id.isValidPkId(ownerCourseUserId) ? numEntriesReadForOwner : numEntriesRead;
    JdbcQueryHelper query = new JdbcQueryHelper(queryStr);
    query.setId(1, viewerUserId);
    query.setId(2, blogId);

    if (Id.isValidPkId(ownerCourseUserId))
    {
      // restrict the count to entries created by the blog owner
      query.setId(3, ownerCourseUserId);
    }

    try
    {
      query.executeQuery();
      if (query.next())
      {
        return query.getInt(1);
      }
      return 0;
    }
    finally
    {
      query.close();
    }
  }

  /**
   * Computes the number of unread entries for a course or group blog.
   * This will not work for individual blogs which have different access rules
   * for blog authors.
   *
   * @param blogId The blog id
   * @param viewerUserId The user who is viewing the blog
   *
   * @return The number of unread entries for the specified user
   */
  public int getNumOfEntriesUnreadForCourseOrGroupBlog(Id blogId, Id viewerUserId)
  {
    StringBuilder queryString = new StringBuilder();
    queryString.append("SELECT");
    queryString.append(" cq.totalPostedEntries - cq.totalReadEntries");
    queryString.append(" FROM (");
    queryString.append(" SELECT");
    // total number of entries that have been posted for the blog
    queryString.append(" ( SELECT");
    queryString.append(" count(1)");
    queryString.append(" FROM");
    queryString.append(" blog_entry");
    queryString.append(" WHERE");
    queryString.append(" blog_pk1 = q.pk1");
    queryString.append(" AND status = '2'");
    queryString.append(" ) AS totalPostedEntries,");
    // Number of entries that have been read for the blog by the same user
    queryString.append(" ( SELECT");
    queryString.append(" count(1)");
    queryString.append(" FROM");
    queryString.append(" blog_entry e join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ?");
    queryString.append(" WHERE");
    queryString.append(" e.blog_pk1 = q.pk1");
    queryString.append(" AND ( s.entry_last_seen_date IS NOT NULL");
    queryString.append(" AND e.update_date <= s.entry_last_seen_date )");
    queryString.append(" ) AS totalReadEntries");
    queryString.append(" FROM (");
    queryString.append(" SELECT");
    queryString.append(" pk1");
    queryString.append(" FROM");
    queryString.append(" blogs b");
    queryString.append(" WHERE");
    queryString.append(" b.pk1 = ?");
    queryString.append(" ) q");
    queryString.append(" ) cq");

    JdbcQueryHelper query = new JdbcQueryHelper(queryString.toString());
    query.setId(1, viewerUserId);
    query.setId(2, blogId);

    try
    {
      query.executeQuery();
      if (query.next())
      {
        return query.getInt(1);
      }
      return 0;
    }
    finally
    {
      query.close();
    }
  }

  /**
   * Computes the number of unread entries for an individual blog when
   * the viewing user is the blog author.
   *
   * @param blogId The blog id
   * @param viewerUserId The viewing user id
   * @param ownerCourseUserId The blog author course user id
   *
   * @return The number of unread entries
   */
  public int getNumOfEntriesUnreadForIndividualBlogWhereUserIsAuthor(Id blogId, Id viewerUserId, Id ownerCourseUserId)
  {
    StringBuilder queryString = new StringBuilder();
    queryString.append("SELECT");
    queryString.append(" cq.totalPostedEntries - cq.totalReadEntries");
    queryString.append(" FROM (");
    queryString.append(" SELECT");
    // total number of entries that have been posted for the blog AND are owned by the blog owner
    queryString.append(" ( SELECT");
    queryString.append(" count(1)");
    queryString.append(" FROM");
    queryString.append(" blog_entry");
    queryString.append(" WHERE");
    queryString.append(" blog_pk1 = q.pk1");
    queryString.append(" AND creator_user_id = ?");
    queryString.append(" AND status = '2'");
    queryString.append(" ) AS totalPostedEntries,");
    // Number of entries that have been read for the blog by the viewing user AND are owned by the blog owner
    queryString.append(" ( SELECT");
    queryString.append(" count(1)");
    queryString.append(" FROM");
    queryString.append(" blog_entry e join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ?");
    queryString.append(" WHERE");
    queryString.append(" e.blog_pk1 = q.pk1");
    queryString.append(" AND e.creator_user_id = ?");
    queryString.append(" AND ( s.entry_last_seen_date IS NOT NULL");
    queryString.append(" AND e.update_date <= s.entry_last_seen_date )");
    queryString.append(" ) AS totalReadEntries");
    queryString.append(" FROM (");
    queryString.append(" SELECT");
    queryString.append(" pk1");
    queryString.append(" FROM");
    queryString.append(" blogs b");
    queryString.append(" WHERE");
    queryString.append(" b.pk1 = ?");
    queryString.append(" ) q");
    queryString.append(" ) cq");

    JdbcQueryHelper query = new JdbcQueryHelper(queryString.toString());
    query.setId(1, ownerCourseUserId);
    query.setId(2, viewerUserId);
    query.setId(3, ownerCourseUserId);
    query.setId(4, blogId);

    try
    {
      query.executeQuery();
      if (query.next())
      {
        return query.getInt(1);
      }
      return 0;
    }
    finally
    {
      query.close();
    }
  }

  /**
   * Computes the number of unread entries for an individual blog when
   * the viewing user is not the blog author.
   *
   * @param blogId The blog id
   * @param viewerUserId The viewing user id
   * @param ownerCourseUserId The blog author course user id
   *
   * @return The number of unread entries
   */
  public int getNumOfEntriesUnreadForIndividualBlogWhereUserIsNotAuthor(Id blogId, Id viewerUserId, Id ownerCourseUserId)
  {
    StringBuilder queryString = new StringBuilder();
    queryString.append("SELECT");
    queryString.append(" cq.totalPostedEntries - cq.totalReadEntries");
    queryString.append(" FROM (");
    queryString.append(" SELECT");
    // total number of entries that have been posted for the blog AND are NOT owned by the blog owner
    queryString.append(" ( SELECT");
    queryString.append(" count(1)");
    queryString.append(" FROM");
    queryString.append(" blog_entry");
    queryString.append(" WHERE");
    queryString.append(" blog_pk1 = q.pk1");
    queryString.append(" AND creator_user_id != ?");
    queryString.append(" AND status = '2'");
    queryString.append(" ) AS totalPostedEntries,");
    // Number of entries that have been read for the blog by the viewing user AND are NOT owned by the blog owner
    queryString.append(" ( SELECT");
    queryString.append(" count(1)");
    queryString.append(" FROM");
    queryString.append(" blog_entry e join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ?");
    queryString.append(" WHERE");
    queryString.append(" e.blog_pk1 = q.pk1");
    queryString.append(" AND e.creator_user_id != ?");
    queryString.append(" AND ( s.entry_last_seen_date IS NOT NULL");
    queryString.append(" AND e.update_date <= s.entry_last_seen_date )");
    queryString.append(" ) AS totalReadEntries");
    queryString.append(" FROM (");
    queryString.append(" SELECT");
    queryString.append(" pk1");
    queryString.append(" FROM");
    queryString.append(" blogs b");
    queryString.append(" WHERE");
    queryString.append(" b.pk1 = ?");
    queryString.append(" ) q");
    queryString.append(" ) cq");

    JdbcQueryHelper query = new JdbcQueryHelper(queryString.toString());
    query.setId(1, ownerCourseUserId);
    query.setId(2, viewerUserId);
    query.setId(3, ownerCourseUserId);
    query.setId(4, blogId);

    try
    {
      query.executeQuery();
      if (query.next())
      {
        return query.getInt(1);
      }
      return 0;
    }
    finally
    {
      query.close();
    }
  }

  private static DAOSupport<BlogEntry> blogEntryLiteDAOSupport;

  private static final String numEntriesRead = "select count(1) from blog_entry e join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ? where e.blog_pk1 = ? and " +
      "( s.entry_last_seen_date is not null and e.update_date <= s.entry_last_seen_date )";
  private static final String numEntriesReadForOwner = "select count(1) from blog_entry e join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ? where e.blog_pk1 = ?" +
      " and e.creator_user_id=? and " +
      "( s.entry_last_seen_date is not null and e.update_date <= s.entry_last_seen_date )";
}
