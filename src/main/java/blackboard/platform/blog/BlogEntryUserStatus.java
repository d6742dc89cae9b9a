package blackboard.platform.blog;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.CourseMembership;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;

import java.util.Calendar;

/**
 * Persistent object used to represent a user's status for a Blog Entry.
 */
@Table(value = "blog_entry_user_status")
public class BlogEntryUserStatus extends AbstractIdentifiable
{
	 
 	/**
 	 * Type identifier for the persistence layer.
 	 */
 	public static final DataType DATA_TYPE = new DataType(BlogEntryUserStatus.class);
	
	/**
	 * Entry and course user are set on insert only, so an update never moves a status to another
	 * entry or user.
	 */
	@Column(value = "blog_entry_pk1")
	@RefersTo(BlogEntry.class)
	@UpdateUse(Use.None)
	private Id blogEntryId;
	
	@Column( value ="course_users_pk1")
	@RefersTo(CourseMembership.class)
	@UpdateUse(Use.None)
	private Id courseUserId;

	/**
	 * A null entry date means the entry counts as new, and a null comment date means its comments
	 * count as new.
	 */
	@Column( value ="entry_last_seen_date")
	private Calendar entryLastSeenDate;

	@Column( value ="comment_last_seen_date")
	private Calendar commentLastSeenDate;
	
	public BlogEntryUserStatus(){
		super();
	}

	/**
	 * Used for statuses created from queued updates, so these have both keys set.
	 */
	public BlogEntryUserStatus(Id entryId, Id courseUserId){
		this.blogEntryId = entryId;
		this.courseUserId = courseUserId;
	}	

	/**
	 * @return the blogEntryId
	 */
	public Id getBlogEntryId()
	{
		return blogEntryId;
	}

	/**
	 * @param blogEntryId the blogEntryId to set
	 */
	public void setBlogEntryId(Id blogEntryId)
	{
		this.blogEntryId = blogEntryId;
	}

	/**
	 * @return the courseUserId
	 */
	public Id getCourseUserId()
	{
		return courseUserId;
	}

	/**
	 * @param courseUserId the courseUserId to set
	 */
	public void setCourseUserId(Id courseUserId)
	{
		this.courseUserId = courseUserId;
	}

	/**
	 * @return the entry last Seen date
	 */
	public Calendar getEntryLastSeenDate()
	{
		return this.entryLastSeenDate;
	}

	/**
	 * @param entryLastSeenDate set the time the entry was last seen
	 */
	public void setEntryLastSeenDate(Calendar entryLastSeenDate)
	{
		this.entryLastSeenDate = entryLastSeenDate;
	}
	
	/**
	 * @return the last seen comment date
	 */
	public Calendar getCommentLastSeenDate()
	{
		return this.commentLastSeenDate;
	}

	/**
	 * @param commentLastSeenDate set the time the comments were last seen
	 */
	public void setCommentLastSeenDate(Calendar commentLastSeenDate)
	{
		this.commentLastSeenDate = commentLastSeenDate;
	}
	
}
