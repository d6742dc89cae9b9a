package blackboard.platform.blog;

import blackboard.persist.Id;
import blackboard.platform.blog.impl.BlogEntryCommentDAO;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * This is a value POJO object that represents the comments that have been posted in the context of a blog entry.
 */
public class BlogEntryComments{
	
	/**
	 * <p>The blog entry id that is mapped to a particular set of comments.</p>
	 */
	private final Id blogEntryId; 
	
	/**
	 * <p>Cache variable used to store the size of the content. This is the value that we want to be accessed by any caching implementations.</p>
	 */
	private final int size;
	
	/**
	 * <p>Stores the time that data was loaded into the cache. </p>
	 */
	private final Calendar loadTime;
	
	/**
	 * <p>The comments that have been posted in the context of this entry, loaded on first access.</p> 
	 */
	private List<BlogEntryComment> comments;
	
	/**
	 * <p>Constructor used by caching implementations to represent the comments that have been posted in the context of a particular blog entry</p>
	 * @param entryId
	 * @param size
	 * @param loadTime
	 */
	public BlogEntryComments(Id entryId, int size, Calendar loadTime){
		// size is supplied by the caller and is not checked against the number of comments that
		// are loaded later.
		this.blogEntryId = entryId;
		this.size = size;
		this.loadTime = loadTime;
	}

	/**
	 * <p>Method used to access the entry id that is associated with this BlogEntryComments object.</p>
	 * @return the blogEntryId
	 */
	public Id getBlogEntryId()
	{
		return blogEntryId;
	}

	/**
	 * <p>Cache method used by any caching mechanism/decorator to determine the size of the posted comments.</p>
	 * @return the size
	 */
	public int getSize()
	{
		return size;
	}

	/**
	 * <p>Method is invoked by cache implementations that want to know the time that this data it stored in cache. It should be noted that this time does not represent the posting time of the blog entry but rather the time when data was cached.</p>
	 * @return the loadtime
	 */
	public Calendar getLoadTime()
	{
		return loadTime;
	}

	/**
	 * @return the comments
	 */
	public List<BlogEntryComment> getComments()
	{
		// Comments load on first access and are then frozen in an unmodifiable list, so comments
		// added afterwards are not seen by this object.
		if (comments != null)
			return comments;
		comments = Collections.unmodifiableList(BlogEntryCommentDAO.get().getByBlogEntryId(blogEntryId));
		return comments;
	}
	
}
