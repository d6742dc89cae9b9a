/*
 * Serves blog data from six named caches held by CacheEh, falling back to the DAOs or a direct
 * query when an item is missing or older than a time the caller supplies. Each getter compares
 * that time with the cached object's own date or with the cache element's creation time, and
 * reloads when the cache is behind. Comment lookups chain: getBlogEntryComments first asks
 * getCommentUpdateDates for the entry's last change date, then decides whether its cached comment
 * list is stale. Contributor names are cached per course membership id and flushed per user.
 */
package blackboard.platform.blog;

import blackboard.data.course.CourseMembership;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.platform.blog.impl.BlogEntryCommentDAO;
import blackboard.platform.blog.impl.BlogEntryDAO;
import blackboard.platform.blog.impl.CommentUpdateDates;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Element;

public final class BlogCache
{
  private static final String COMMENTS_CACHE = "blogEntryComments";
  private static final String COMMENT_DATES_CACHE = "blogEntryCommentDates";
  private static final String ENTRIES_CACHE = "blogEntries";
  private static final String INDEXES_CACHE = "blogIndexes";
  private static final String CONTRIBUTORS_CACHE = "blogContributors";
  private static final String COMMENTOR_ENTRIES_CACHE = "blogCommentorEntries";

  /**
   * Each call builds a new instance, so the constructor's cache registration runs on every call;
   * instances hold no fields, and all data lives in CacheEh.
   */
  public synchronized static BlogCache get()
  {
    return new BlogCache();
  }

  private BlogCache()
  {
    // Registers each of the six cache names with the properties read under its own configuration
    // key.
    try
    {
      CacheEh cache = CacheEh.getInstance();
      CacheProperties cpIndexes = new CacheProperties("courseBlogIndexesCache");
      cache.addCache(INDEXES_CACHE, cpIndexes.getCacheProperties());
      CacheProperties cpBlogEntries = new CacheProperties("courseBlogEntry");
      cache.addCache(ENTRIES_CACHE, cpBlogEntries.getCacheProperties()); 
      CacheProperties cpBlogEntryComments = new CacheProperties("courseBlogEntryComments");
      cache.addCache(COMMENTS_CACHE, cpBlogEntryComments.getCacheProperties());
      CacheProperties cpBlogContributors = new CacheProperties("courseBlogContributors");
      cache.addCache(CONTRIBUTORS_CACHE, cpBlogContributors.getCacheProperties());
      CacheProperties cpBlogCommentDates = new CacheProperties("courseBlogCommentDates");
      cache.addCache(COMMENT_DATES_CACHE, cpBlogCommentDates.getCacheProperties());
      CacheProperties cpBlogCommentorEntries = new CacheProperties("courseBlogCommentorEntries");
      cache.addCache(COMMENTOR_ENTRIES_CACHE, cpBlogCommentorEntries.getCacheProperties());
    }
    catch (Exception e)
    {
      // Unchecked exceptions are rethrown unchanged; checked ones are wrapped, so callers of get()
      // need no throws clause.
      if (e instanceof RuntimeException)
      {
        throw (RuntimeException)e;
      }
      throw new RuntimeException("blog caches cannot be initialized", e);
    }
  }

  /**
   * get blog indexes for the blog
   * @param blogId
   * @param type get index create by which type
   * @param lastUpdateTime
   * @return BlogIndexes
   */
  public BlogIndexes getBlogIndexes(Id blogId, BlogIndexType type, Calendar lastUpdateTime)
  {
    assert(null != blogId);
    assert(null != type);
    // Keyed by the blog id's external string. A cached index is reused only if its last update
    // time is not before lastUpdateTime and it was built for the same index type, so a change of
    // index type forces a rebuild; lastUpdateTime must be non-null because it is passed to
    // compareTo.
    BlogIndexes blogIndexes = (BlogIndexes)CacheEh.getInstance().silentGet(INDEXES_CACHE, blogId.toExternalString());
    if(null == blogIndexes || blogIndexes.getLastUpdateTime().compareTo(lastUpdateTime) < 0 || blogIndexes.getType() != type)
    {
      blogIndexes = BlogEntryDAO.get().getBlogIndexes(blogId, type);
      // A null result from the DAO is returned but not cached, so the next call queries again.
      if(null != blogIndexes)
        CacheEh.getInstance().silentPut(INDEXES_CACHE, blogId.toExternalString(), blogIndexes);
    }
    return blogIndexes;
  }

  /**
   * get blog entry by ID
   * @param blogEntryId
   * @param lastUpdateTime
   * @return BlogEntry
   */
  public BlogEntry getBlogEntry(Id blogEntryId, Calendar lastUpdateTime)
  {
    assert(null != blogEntryId);
    BlogEntry blogEntry = (BlogEntry)CacheEh.getInstance().silentGet(ENTRIES_CACHE, blogEntryId.toExternalString());
    // With a null lastUpdateTime any cached entry is accepted; otherwise it is reloaded when its
    // update date is earlier, e.g. an entry cached with update date 09:00 and a request with
    // 09:30.
    if(null == blogEntry || (null != lastUpdateTime && blogEntry.getUpdateDate().compareTo(lastUpdateTime) < 0))
    {
      try
      {
        blogEntry = BlogEntryDAO.get().loadById(blogEntryId);
        CacheEh.getInstance().silentPut(ENTRIES_CACHE, blogEntryId.toExternalString(), blogEntry);
      }
      catch(KeyNotFoundException e)
      {
        blogEntry = null;
      }
    }
    return blogEntry;
  }

  /**
   * get blog entry comments for the entry
   * @param blogId
   * @param blogEntryId
   * @param lastBlogCommentUpdateTime
   * @return BlogEntryComments
   */
  public BlogEntryComments getBlogEntryComments(Id blogId, Id blogEntryId, Calendar lastBlogCommentUpdateTime)
  {
    assert(null != blogEntryId);
    // If the entry has no dates in the blog's map, or that lookup failed and returned an empty
    // map, the time stays null and any cached comments are used without a freshness check.
    CommentUpdateDates updateDates = getCommentUpdateDates(blogId, lastBlogCommentUpdateTime).get(blogEntryId);
    Calendar lastEntryCommentUpdateTime = null == updateDates ? null : updateDates.getLastChangeUpdateDate();
    BlogEntryComments comments = (BlogEntryComments)CacheEh.getInstance().silentGet(COMMENTS_CACHE, blogEntryId.toExternalString());
    // Reloads when the entry's last comment change is after the list's load time, e.g. loaded at
    // 10:00 and changed at 10:05.
    if(null == comments || (null != lastEntryCommentUpdateTime && lastEntryCommentUpdateTime.compareTo(comments.getLoadTime()) > 0))
    {
      comments = BlogEntryCommentDAO.get().getBlogEntryComments(blogEntryId);
      CacheEh.getInstance().silentPut(COMMENTS_CACHE, blogEntryId.toExternalString(), comments);
    }
    return comments;
  }

  /**
   * get entry id and comment last update date mappings in the blog
   * @param blogId
   * @param lastCommentUpdateDates
   * @return map between blog entry id and update date
   */
  @SuppressWarnings("unchecked")
  public Map<Id, CommentUpdateDates> getCommentUpdateDates(Id blogId, Calendar lastCommentUpdateDates)
  {
    try
    {
      Element cacheElement = CacheEh.getInstance().getCacheEntry(COMMENT_DATES_CACHE, blogId.toExternalString());
      // Staleness is judged by the cache element's creation time in milliseconds: an element
      // created at 1000 ms is reloaded when asked with 1500 ms. A null timestamp always forces a
      // reload.
      if(null == cacheElement || null == lastCommentUpdateDates
          || cacheElement.getCreationTime() < lastCommentUpdateDates.getTimeInMillis())
      {
        Map<Id, CommentUpdateDates> datesByEntryId = BlogEntryDAO.get().getLastEntryCommentUpdateByEntryId(blogId);
        CacheEh.getInstance().silentPut(COMMENT_DATES_CACHE, blogId.toExternalString(), datesByEntryId);
        return datesByEntryId;
      }
      else
      {
        return (Map<Id, CommentUpdateDates>)cacheElement.getObjectValue();
      }
    }
    catch(Exception e)
    {
      // Any failure is logged and yields an empty map, which callers treat as having no known
      // change dates.
      LogServiceFactory.getInstance().logError("cannot load update dates from cache for blogId " + blogId.toExternalString(), e);
      return Collections.emptyMap();
    }
  }

  /**
   * get contributor name by course user id
   * @param courseUserId
   * @return contributor name
   */
  public String getLocaleName(Id courseUserId)
  {
    assert(null != courseUserId);
    // Names are cached as a two-element array of first name then last name, keyed by course
    // membership id.
    String[] names = (String[])CacheEh.getInstance().silentGet(CONTRIBUTORS_CACHE, courseUserId.toExternalString()); 
    if(null != names)
    {
      return  LocaleManagerFactory.getInstance().getLocale().formatName(names[0], "", names[1], "", BbLocale.Name.SHORT);
    }

    JdbcQueryHelper getUserNameQuery = new JdbcQueryHelper("select firstname, lastname from users u join course_users cu on cu.users_pk1=u.pk1 where cu.pk1=?");
    getUserNameQuery.setId(1, courseUserId);
    try
    {
      getUserNameQuery.executeQuery();
      // A membership with no matching user row returns an empty string and caches nothing, so it
      // is queried again next time.
      if(!getUserNameQuery.next())
      {
        return "";
      }
      
      names = new String[2];
      names[0] = getUserNameQuery.getString(1);
      names[1] = getUserNameQuery.getString(2);
      CacheEh.getInstance().silentPut(CONTRIBUTORS_CACHE, courseUserId.toExternalString(), names);
      return  LocaleManagerFactory.getInstance().getLocale().formatName(names[0], "", names[1] + " ", "", BbLocale.Name.SHORT);
    }
    finally
    {
      // Runs on every path, including the early empty-string return, so the query is always
      // closed.
      getUserNameQuery.close();
    }
  }
  
  /**
   * get the ids of the blog entries on which a commentor wrote comments in the blog
   * @param blogId
   * @param commentorId
   * @param lastBlogCommentUpdateTime
   * @return entryIds
   */
  @SuppressWarnings("unchecked")
  public List<Id> getEntriesByCommentor(Id blogId, Id commentorId, Calendar lastBlogCommentUpdateTime)
  {
    try
    {
      Element cacheElement = CacheEh.getInstance().getCacheEntry(COMMENTOR_ENTRIES_CACHE, blogId.toExternalString());
      Map<Id, List<Id>> commentorEntries;
      // Uses the same freshness rule as getCommentUpdateDates: element creation time against the
      // given timestamp, with null forcing a reload.
      if(null == cacheElement || null ==  lastBlogCommentUpdateTime || cacheElement.getCreationTime() < lastBlogCommentUpdateTime.getTimeInMillis())
      {
         commentorEntries = BlogEntryCommentDAO.get().getCommentorEntries(blogId);
         CacheEh.getInstance().silentPut(COMMENTOR_ENTRIES_CACHE, blogId.toExternalString(), commentorEntries);
      }
      else
      {
        commentorEntries = (Map<Id, List<Id>>)cacheElement.getObjectValue();
      }
      // Returns null when the commentor has no key in the blog's map; only a failure yields an
      // empty list.
      return commentorEntries.get(commentorId);
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logError("cannot load commentor entries from cache for blogId " + blogId.toExternalString(), e);
      return Collections.emptyList();
    }
  }
  
  /**
   * Contributor names are keyed by course membership id, so each membership of the user is
   * flushed; a PersistenceException from loading memberships propagates, while each flush failure
   * is logged and the loop continues.
   */
  public void flushContributorByUserId(Id userId) throws PersistenceException
  {
    List<CourseMembership> memberships = CourseMembershipDbLoader.Default.getInstance().loadByUserId(userId);
    for(CourseMembership membership: memberships) {
      try {
        CacheEh.getInstance().flushEntry(CONTRIBUTORS_CACHE, membership.getId().toExternalString());
      } catch(Exception e) {
        LogServiceFactory.getInstance().logError("Error flushing contributor from cache", e);
      }
    }
  }
}
