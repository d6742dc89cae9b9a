/*
 * Tracks when one course user last saw each entry of one blog, and that entry's comments, so
 * callers can tell which entries and comment threads are new. The constructor loads the user's
 * stored statuses for the blog once, into a map keyed by entry id. The read checks consult only
 * that map, while the mark and update methods change both the map and the stored rows through the
 * DAO. Last-seen times found by isEntryNew are queued instead, and reach the map and the store
 * only when executePendingUpdates runs.
 */
package blackboard.platform.blog;

import blackboard.persist.Id;
import blackboard.platform.blog.impl.BlogEntryUserStatusDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class used to determine which blog entries have been read/seen by the user.
 */
public class BlogEntriesUserStatus {

	/**
	 * Entries with no stored status are absent from this map and read as new.
	 */
	private final Map<Id,BlogEntryUserStatus> statusesPerBlogEntryId;
	
	private final Id courseUserId;
	
	private final Id blogId;
	
	/**
	 * Guarded by its own lock; each item pairs an entry id with the update time to store as its
	 * last-seen date.
	 */
	private final List<PendingStatusUpdate> pendingUpdates;
	
	public BlogEntriesUserStatus(Id courseUserId, Id blogId){
		statusesPerBlogEntryId = new HashMap<Id,BlogEntryUserStatus>();
		this.pendingUpdates = new ArrayList<PendingStatusUpdate>();
		this.courseUserId = courseUserId;
		this.blogId = blogId;
		List<BlogEntryUserStatus> statuses = BlogEntryUserStatusDAO.get().loadByUserAndBlogId(courseUserId, blogId);
		for (BlogEntryUserStatus status : statuses)
			statusesPerBlogEntryId.put(status.getBlogEntryId(), status);
	}
	
	/**
	 * Returns false only when a last-seen date exists and the update is no more than 200 ms after
	 * it; a missing status or date means new. Queuing leaves the map untouched, so the entry keeps
	 * reading as new until executePendingUpdates runs.
	 */
	public boolean isEntryNew(Id entryId, Calendar lastUpdateTime, boolean updateLastSeenTime){
		BlogEntryUserStatus status = statusesPerBlogEntryId.get(entryId);
		if (status != null && status.getEntryLastSeenDate() != null && !isNew(lastUpdateTime, status.getEntryLastSeenDate()))
			return false;
		if (updateLastSeenTime){ 
			synchronized (pendingUpdates) {
				pendingUpdates.add(new PendingStatusUpdate(entryId, lastUpdateTime));
			}
		}
		return true;
	}
	
	public void markEntryAsNew(Id entryId) {
		BlogEntryUserStatus status = statusesPerBlogEntryId.get(entryId);
		if (status != null)
			status.setEntryLastSeenDate(null);
		// The stored date is cleared as well as the cached one, so the entry stays new after
		// statuses are reloaded.
		BlogEntryUserStatusDAO.get().clearLastEntrySeenDate(courseUserId, entryId);
	}

	public void markEntryAsRead(Id entryId, Calendar lastSeenTime){
		BlogEntryUserStatus status = statusesPerBlogEntryId.get(entryId);
		if (status == null){
			status = new BlogEntryUserStatus();
			statusesPerBlogEntryId.put(entryId, status);
		}
		status.setEntryLastSeenDate(lastSeenTime);
		BlogEntryUserStatusDAO.get().updateLastEntrySeenDate(courseUserId, entryId, lastSeenTime);
	}

	public void markCommentsAsRead(Id entryId, Calendar lastSeenTime){
		BlogEntryUserStatus status = statusesPerBlogEntryId.get(entryId);
		if (status == null){
			status = new BlogEntryUserStatus();
			statusesPerBlogEntryId.put(entryId, status);
		}
		status.setCommentLastSeenDate(lastSeenTime);
		BlogEntryUserStatusDAO.get().updateLastCommentSeenDate(courseUserId, entryId, lastSeenTime);
	}
	
	public boolean hasNewComments(Id entryId, Calendar lastUpdateTime){
		// A null update time counts as no comment activity.
		if(lastUpdateTime == null)
			return false;
		BlogEntryUserStatus status = statusesPerBlogEntryId.get(entryId);
		if (status != null && status.getCommentLastSeenDate() != null && !isNew(lastUpdateTime, status.getCommentLastSeenDate()))
			return false;
		return true;
	}
	
	public Calendar getLastCommentSeenDate(Id entryId) {
	  BlogEntryUserStatus status = statusesPerBlogEntryId.get(entryId);
    if (status != null && status.getCommentLastSeenDate() != null)
      return status.getCommentLastSeenDate();
    else
      return null;
	}
	
	public Id getCourseUserId(){
		return courseUserId;
	}
	
	public Id getBlogId() {
		return blogId;
	}

	/**
	 * Writes the comment date for the membership id passed in, not for the field. A status created
	 * here also gets its entry date set to now, so the entry stops reading as new as well.
	 */
	public void updateLastSeenComment(Id courseMembershipId, Id entryId, Calendar now) {
		BlogEntryUserStatus status = statusesPerBlogEntryId.get(entryId);
		if (status == null){
			status = new BlogEntryUserStatus();
			status.setBlogEntryId(entryId);
			status.setEntryLastSeenDate(now);
			statusesPerBlogEntryId.put(entryId, status);
		}	
		status.setCommentLastSeenDate(now);
		BlogEntryUserStatusDAO.get().updateLastCommentSeenDate(courseMembershipId, entryId, now);
	}
	
	/**
	 * The publicationTime counts as new only when it is more than 200 ms after the last seen time.
	 */
	public static boolean isNew(Calendar publicationTime, Calendar lastSeenTime){
		// Example: a publication 1,000 ms after the last-seen time gives true; one 150 ms after
		// gives false.
		return (publicationTime.getTimeInMillis() - lastSeenTime.getTimeInMillis()) > 200;
	}
	
	private static class PendingStatusUpdate{
		
		Calendar lastSeenDate;
		
		Id entryId;
		
		public PendingStatusUpdate(Id entryId, Calendar lastSeenTime){
			this.lastSeenDate = lastSeenTime;
			this.entryId = entryId;
		}
	
	}

	/**
	 * Each queued item is written through the DAO and then mirrored into the map, creating a
	 * status when none is cached; clearing the queue afterwards means each item is written once.
	 */
	public void executePendingUpdates() {
		synchronized (pendingUpdates) {
			for (PendingStatusUpdate pendingUpdate : pendingUpdates) {
				BlogEntryUserStatus status = statusesPerBlogEntryId.get(pendingUpdate.entryId);		
				BlogEntryUserStatusDAO.get().updateLastEntrySeenDate(courseUserId, pendingUpdate.entryId, pendingUpdate.lastSeenDate);
				if (status == null){
					status = new BlogEntryUserStatus(pendingUpdate.entryId, courseUserId);
					statusesPerBlogEntryId.put(pendingUpdate.entryId, status);
				}
				status.setEntryLastSeenDate(pendingUpdate.lastSeenDate);
			}
			pendingUpdates.clear();
		}
	}
	
}
