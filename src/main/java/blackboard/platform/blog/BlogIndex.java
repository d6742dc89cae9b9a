package blackboard.platform.blog;

import blackboard.persist.Id;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * This is a value POJO object that represents the blog index for a particular blog within a course.
 */
public class BlogIndex implements Comparable<BlogIndex>
{
  public static class EntryInfo
  {
	  
		/**
		 * <p>Blog entry id that uniquely identifies this particular entry.</p>
		 */
	  private final Id entryId;
	  
		/**
		 * <p>Blog entry title associated with this entry id.</p>
		 */
	  private final String title;
	  
	  /**
		 * <p>Blog user information associated with this entry id.</p>
		 */
	  private final Id courseUserId;
	  
		/**
		 * <p>Whether this blog entry was posted anonymously</p>
		 */
	  private final boolean anonymous;
	  
    /**
     * <p>The time this entry was last updated.</p>
     */
	  private final Calendar lastEntryUpdateTime;
	  
	  public EntryInfo(Id entryId, String title, Id courseUserId, boolean anonymous, Calendar lastEntryUpdateTime) {
			this.entryId = entryId;
			this.title = title;
			this.courseUserId = courseUserId;
			this.anonymous = anonymous;
			this.lastEntryUpdateTime = lastEntryUpdateTime;
		}

	  public Id getEntryId() {
			return entryId;
		}

	  public String getTitle() {
			return title;
		}

	  public Calendar getLastEntryUpdateTime() {
			return lastEntryUpdateTime;
		}
	  
	  /**
	   * <p>Accessor method used to access the course user id of the person who has posted this blog, even if the entry is anonymous.
	   * @return the courseUserId or Id.UNSET_ID if none is set
	   */
	  public Id getCourseUserId()
	  {
	  	// Returns the poster even for anonymous entries, so display code should use
	  	// getCourseUserIdAnonymousAsUnset.
	  	if (courseUserId == null)
	  		return Id.UNSET_ID;
	    return courseUserId;
	  }
	  
	  /**
	   * <p>Accessor method used to access the course user id of the person who has posted this blog. This method will return Id.UNSET_ID  if the entry is anonymous
	   * @return the courseUserId or Id.UNSET_ID if the entry is anonymous
	   */
	  public Id getCourseUserIdAnonymousAsUnset() {
	  	if (courseUserId == null || anonymous)
	  		return Id.UNSET_ID;
	    return courseUserId;
	  }
	 
	  /**
	   * The update time is passed to the cache along with the id, so a newer update time does not
	   * reuse an older cached entry.
	   */
	  public BlogEntry getEntry() {
			return BlogCache.get().getBlogEntry(entryId, lastEntryUpdateTime);
		}

		public boolean isAnonymous() {
			return anonymous;
		}	
	}

  /**
   * <p>The blog index id that is associated with this object. Comparison delegates to it.</p>
   */
  private final BlogIndexId id;
  
  /**
   * <p>List of individual entry information elements that are associated with a particular blog.</p>
   */
  private final List<EntryInfo> entryInfos;
  
  public BlogIndex(BlogIndexId id, List<EntryInfo> entryInfos){
  	this.id = id;
  	// The list is wrapped rather than copied, so changes the caller makes to the list it passed in
  	// still show through.
  	this.entryInfos = Collections.unmodifiableList(entryInfos);
  }
  
  public BlogIndexId getId(){
    return id;
  }

  public List<EntryInfo> getEntryInfos() {
		return entryInfos;
	}
	
	/**
	 * <p>Cache method that can be invoked by any caching mechanism/decorator to determine the number of entries that exists in this object. <br/> The size of the object is determined by the number of blog entry infos that exists. The call is delegated to the list object.</p>
	 * @return the default integer value associated with the size of this object
	 */
	public int getSize(){
		return entryInfos.size();
	}
	
	/**
	 * <p>Orders blog indexes by their id.</p>
	 */
  public int compareTo(BlogIndex o)
  {
    // Indexes with equal ids compare as equal whatever their entries.
    return id.compareTo(o.getId());
  }
}
