package blackboard.platform.blog.impl;

import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.blog.Blog;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Blog data access object.
 */
public class BlogDAO extends SimpleDAO<Blog>
{ 
  /**
   * Built lazily by getBlogLiteUpdateDAOSupport and then shared by every BlogDAO instance; the
   * null check and assignment are not synchronized.
   */
  private static DAOSupport<Blog> blogLiteDAOSupport = null;
  
  /**
   * Per-blog figures gathered by getBlogInfoByBlogId; both counts start at zero and
   * lastCommentUpdate stays null until set.
   */
  public static class BlogExtraInfo
  {
    private Calendar lastCommentUpdate;
    private int numEntries = 0;
    private int numEntriesRead = 0;

    /**
     * @return the lastCommentUpdate
     */
    public Calendar getLastCommentUpdate() 
    {
      return lastCommentUpdate;
    }
    /**
     * @param lastCommentUpdate the lastCommentUpdate to set
     */
    public void setLastCommentUpdate(Calendar lastCommentUpdate) 
    {
      this.lastCommentUpdate = lastCommentUpdate;
    }
    /**
     * @return the numEntries
     */
    public int getNumEntries() 
    {
      return numEntries;
    }
    /**
     * @param numEntries the numEntries to set
     */
    public void setNumEntries(int numEntries) 
    {
      this.numEntries = numEntries;
    }

    /**
     * @return the numEntriesRead
     */
    public int getNumEntriesRead() 
    {
      return numEntriesRead;
    }

    /**
     * @param numEntriesRead the numEntriesRead to set
     */
    public void setNumEntriesRead(int numEntriesRead) 
    {
      this.numEntriesRead = numEntriesRead;
    }
 
  }


  /**
   * Private constructor; instances are obtained through {@link #get()}.
   */
  private BlogDAO()
  {
    super(Blog.class, "Blog");
  }

  /**
   * Get an instance of the BlogDAO.
   * @return a new BlogDAO
   */
  public static BlogDAO get()
  {
    // Every call returns a fresh instance; only blogLiteDAOSupport is shared between them.
    return new BlogDAO();
  }
  
  public DbObjectMap getMap()
  {
    return getDAOSupport().getMap();
  }
  

	/**
	 * Create a copy of the blog DAO to use in availability update so we exclude DB updates on the description column. 
	 * @return DAO support without the description mapping
	 */
	public DAOSupport<Blog> getBlogLiteUpdateDAOSupport()
	{
    // The first map built is reused afterwards, so later changes to the main map do not reach it.
    if (null != blogLiteDAOSupport)
      return blogLiteDAOSupport;

    // The map is cloned before removing the mapping, so the main DAO support keeps its description
    // column.
    DbObjectMap map = (DbObjectMap)getDAOSupport().getMap().clone();
    map.removeMapping("description");
    blogLiteDAOSupport = new DAOSupport<Blog>(map);
    
    return blogLiteDAOSupport;
	}


  /**
   * Load all blogs for a course ordered by title.
   *
   * @param courseId
   * @param isAvailable
   * @param isJournal
   * @param filterGroups
   * @return
   */
  public List<Blog> loadByCourseId(Id courseId, boolean isAvailable, boolean isJournal, boolean filterGroups)
  {
    // With isAvailable the query keeps rows whose window is open now: startDate null or in the
    // past, and endDate null or in the future.
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria crit = query.getCriteria();
    CriterionBuilder criterionBuilder = crit.createBuilder();

    crit.add(criterionBuilder.equal("courseId", courseId));
    
    //add criterion for available state (groupid, isAvailable, startDate and endDate)
    if (isAvailable) { 

      //  keep available blogs, plus group-owned ones regardless of their availability flag
      crit.add(criterionBuilder.or(criterionBuilder.equal("isAvailable", Boolean.valueOf(true)), criterionBuilder.isNotNull("groupId")));
    
      //add Criterion for StartDate
    Criterion startDate = criterionBuilder.and(criterionBuilder.isNotNull("startDate"), criterionBuilder.lessThan("startDate", Calendar.getInstance()));
    // A missing start date counts as already started.
    Criterion startDateCrit = criterionBuilder.or(criterionBuilder.isNull("startDate"), startDate);
    
    //add Criterion for EndDate
    Criterion endDate = criterionBuilder.and(criterionBuilder.isNotNull("endDate"), criterionBuilder.greaterThan("endDate", Calendar.getInstance()));
    // A missing end date counts as never ending.
    Criterion endDateCrit = criterionBuilder.or(criterionBuilder.isNull("endDate"), endDate);
    
    Criterion criterionAnd = criterionBuilder.and(startDateCrit, endDateCrit);
    crit.add(criterionAnd);             
    }
    
    // Always applied, so blogs and journals are never returned together.
    crit.add(criterionBuilder.equal("isJournal", isJournal));

    if (filterGroups)
      crit.add(criterionBuilder.isNull("groupId"));

    OrderBy ob = query.getOrderBy();
    ob.add(ob.ascending("title"));

    // Group-owned rows may still be unavailable here, because the SQL lets any row with a groupId
    // through.
    List<Blog> blogs = getDAOSupport().loadList(query);

    // Without the group filter, group-owned rows that passed the SQL only through their groupId
    // are dropped here if isAvailable() is false; with filterGroups no such rows remain.
    if (isAvailable && !filterGroups) 
    {
      Iterator<Blog> blogIt = blogs.iterator();
      while (blogIt.hasNext())
        if (!blogIt.next().isAvailable())
          blogIt.remove();
    }
    return blogs;
  }
  
  /**
   * Return a collection of blogs that have filtered by groupId
   */
  public List<Blog> loadByGroupId(Id groupId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("groupId", groupId);
    return getDAOSupport().loadList(query);
  }
  
  /**
   * @param groupId
   * @param isJournal
   * @return group-owned blog or journal
   */
  public Blog loadByGroupId(Id groupId, boolean isJournal) 
  {
    try
    {
      SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
      query.addWhere("groupId", groupId);
      query.addWhere("isJournal", isJournal);
      // Expects at most one row for the group and journal flag; no row gives KeyNotFoundException,
      // which becomes null.
      return getDAOSupport().load(query);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
    catch (PersistenceRuntimeException e)
    {
      // Other persistence failures are rethrown as unchecked exceptions that wrap the original.
      throw new RuntimeException(e);
    }
  }
  
  /**
   * @param gradeHandle
   * @param courseId
   * @return scored blog matching gradeHandle
   */
  public Blog loadByGradeHandle(String gradeHandle, Id courseId) 
  {
    try
    {
      SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
      query.addWhere("courseId", courseId);
      query.addWhere("gradeHandle", gradeHandle);
      // A grade handle is matched within one course only; no match returns null.
      return getDAOSupport().load(query);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
    catch (PersistenceRuntimeException e)
    {
      throw new RuntimeException(e);
    }
  }
  

  /**
   * set blog availability (as an update)
   * @param blog
   */
  public void availabilityUpdate(Blog blog)
  {
	  // Only an existing, persisted blog can be updated this way; a new blog is rejected before
	  // any write.
	  if (!Id.isValidPkId(blog.getId()))
		  throw new IllegalArgumentException("blog/journal has no valid Id");

	  //we only want to update the is-available, NOT the description or other columns
	  getBlogLiteUpdateDAOSupport().persist(blog);
  }

  /**
   * Update last Entry Time-stamp
   * @param blogId
   */
  public void updateLastEntryTimeUpdate(Id blogId)
  {
    // Stamps the current time on the blog row; it does nothing if blogId matches no row.
    JdbcQueryHelper updateLastEntryTime = new JdbcQueryHelper("update blogs set entry_modified_date = ? where pk1 = ?");
    updateLastEntryTime.setCalendar(1, Calendar.getInstance());
    updateLastEntryTime.setId(2, blogId);
    updateLastEntryTime.executeUpdate();
  } 

  /**
   * Get the # of posted (status = 2) entries
   * @param blogId
   * @return
   */
  public int getPostedEntries(Id blogId)
  {
    // count(1) always returns exactly one row, so next() is not checked; 0 means no posted
    // entries.
    JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from blog_entry where blog_pk1=? and status = '2'");
    query.setId(1, blogId);
    try
    {
      query.executeQuery();
      query.next();
      return query.getInt(1);
    }
    finally
    {
      query.close();
    }
  }
  
  /**
   * For ALL blog types, get the # of entries
   * @param blogId
   * @return
   */
  public int getEntries(Id blogId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from blog_entry where blog_pk1=? ");
    query.setId(1, blogId);
    try
    {
      query.executeQuery();
      query.next();
      return query.getInt(1);
    }
    finally
    {
      query.close();
    }
  }

  /**
   * if this is a group-owned blog, get the column that corresponds to the GradeBook Column Collection
   * @param groupId
   * @return
   */
  public Collection<Id> getGradeColumnIds(Id groupId)
  {
    // The group Id is bound twice: once to find the group's blog grade handles, once to limit
    // columns to the group's course.
    JdbcQueryHelper query = new JdbcQueryHelper(
        "select pk1 from gradebook_main gm " +
          "where linkrefid in ( select grade_handle " +
                                "from blogs b where groups_pk1 = ? ) " +
                                " and crsmain_pk1 in ( select crsmain_pk1 from groups where pk1 = ? )");
    query.setId(1, groupId);
    query.setId(2, groupId);
    Collection<Id> ids = new ArrayList<Id>();
    try
    {
      query.executeQuery();
      while (query.next())
        ids.add(query.getId(1, GradableItem.DATA_TYPE));
      return ids;
    }
    finally
    {
      query.close();
    }
  }
  
  /**
   * For all journals, get the # of posted (status = 2) entries by a specific user. Assume we know this is called in the context
   * of journal
   * @param blogId
   * @param userId
   * @return
   */
  public int getPrivatePostedEntries(Id blogId, Id userId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from blog_entry where blog_pk1=? and creator_user_id=? and status='2'");
    query.setId(1, blogId);
    query.setId(2, userId);
    try
    {
      query.executeQuery();
      query.next();
      return query.getInt(1);
    }
    finally
    {
      query.close();
    }
  }
  
  
  /**
   * Parameters: 1 course user for the read subquery, 2 course, 3 journal flag 'Y' or 'N'. The
   * inner join means blogs with no posted entries get no row.
   */
  private static String blogExtraInfoQuery = 
      "select b.pk1, count(*) as numEntries, max(e.comment_modified_date) as maxCommentModifiedDate, " + 
          "(select count(1) from blog_entry e " +
          " join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ? " +
          " where e.blog_pk1 = b.pk1 and ( s.entry_last_seen_date is not null and e.update_date <= s.entry_last_seen_date ) ) as numEntriesRead " + 
          "from blogs b join blog_entry e on e.blog_pk1 = b.pk1 " +
          "where crsmain_pk1=? and journal_ind=? and e.status = 2 " +
          "group by b.pk1";
  /**
   * Parameters: 1 user, 2 course for shared journals; 3 and 4 user, 5 course, 6 user for private
   * journals, which count only that user's own entries. Column positions match blogExtraInfoQuery.
   */
  private static String journalExtraInfoReadModeQuery =
      "select b.pk1, count(*) as numEntries, max(e.comment_modified_date) as maxCommentModifiedDate, " + 
          "(select count(1) from blog_entry e " +
          " join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ? " +
          " where e.blog_pk1 = b.pk1 and ( s.entry_last_seen_date is not null and e.update_date <= s.entry_last_seen_date ) ) as numEntriesRead " + 
          "from blogs b join blog_entry e on e.blog_pk1 = b.pk1 " +
          "where crsmain_pk1=? and journal_ind='Y' and viewable_by_all='Y' and e.status = 2 " +
          "group by b.pk1 " + 
      "union all " + 
      "select b.pk1, count(*) as numEntries, max(e.comment_modified_date) as maxCommentModifiedDate, " + 
          "(select count(1) from blog_entry e " +
          " join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ? and e.creator_user_id=? " + 
          "              where e.blog_pk1 = b.pk1 and ( s.entry_last_seen_date is not null and e.update_date <= s.entry_last_seen_date ) ) as numEntriesRead " + 
          "from blogs b join blog_entry e on e.blog_pk1 = b.pk1 " +
          "where crsmain_pk1=? and journal_ind='Y' and viewable_by_all='N' and e.creator_user_id=? and e.status = 2 " + 
          "group by b.pk1";
  
  
 /**
  * Entry counts, read counts and last comment date per blog of a course.
  * @param courseId
  * @param userId
  * @param journal
  * @param readMode
  * @return
  */
  public Map<Id, BlogExtraInfo> getBlogInfoByBlogId(final Id courseId, Id userId, boolean journal, boolean readMode)
  {
    // Read mode changes the query only for journals; blogs always use the simpler query.
    String queryStr = (journal && readMode)? journalExtraInfoReadModeQuery : blogExtraInfoQuery;
    JdbcQueryHelper query = new JdbcQueryHelper(queryStr);
    if (journal && readMode)
    {
      query.setId(1, userId);
      query.setId(2, courseId);
      query.setId(3, userId);
      query.setId(4, userId);
      query.setId(5, courseId);
      query.setId(6, userId);
    }
    else
    {
      query.setId(1, userId);
      query.setId(2, courseId);
      // Stored flag values are "Y" and "N".
      query.setString(3, (journal)? "Y" : "N");
    }
    
    
    Map<Id, BlogExtraInfo> map = new HashMap<Id, BlogExtraInfo>();
    
    try
    {
      query.executeQuery();
      while (query.next())
      {
        BlogExtraInfo info = new BlogExtraInfo();
        // Columns are read by position: 2 numEntries, 3 maxCommentModifiedDate, 4 numEntriesRead.
        info.setNumEntries(query.getInt(2));
        info.setNumEntriesRead(query.getInt(4));
        info.setLastCommentUpdate(query.getCalendar(3));
        // Blogs missing from the result have no posted entries and no map key; callers must handle
        // a missing key.
        map.put(query.getId(1, Blog.DATA_TYPE), info);
      }

      return map;
    }
    finally
    {
      query.close();
    }
  }
  
  
  public Calendar getBlogLastCommentModifiedDate(Id blogId)
  {
    // max() of no rows is SQL null, so a blog with no posted entries or no comments can return
    // null here.
    JdbcQueryHelper query = new JdbcQueryHelper("select max(comment_modified_date) from blog_entry where blog_pk1=? and status='2'");
    query.setId(1, blogId);
    try 
    {
      query.executeQuery();
      query.next();
      return query.getCalendar(1);
    }
    finally
    {
      query.close();
    }
  }
  
  
  public boolean hasEntries(Id blogId)
  {
    // This counts entries of any status, not only posted ones.
    return (getEntries(blogId) > 0);
  }
  
  /**
   * For group-owned blogs, sync the blog name to the owning Group block name
   * @param groupId
   * @param title
   */
  public void syncBlogName(Id groupId, String title)
  {
    //we only want to update Group blocks that are not nulls or zero length  
    if (null == title || title.length() == 0)
      return;
    
    // Renames every blog owned by the group, both the blog and the journal.
    JdbcQueryHelper update = new JdbcQueryHelper("update blogs set title = ? where groups_pk1 = ?");
    update.setString(1, title);
    update.setId(2, groupId);
    update.executeUpdate();
  }  
}
