/*
 * Holds one comment on a blog entry, mapped to the blog_comment table, with its text, entry,
 * author membership, anonymity flag and creation date. New comments start not anonymous and dated
 * now, and the creation date is left out of updates. Display names fall back to the anonymous
 * label exactly as BlogEntry's do.
 */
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
import blackboard.util.BundleUtil;

import java.util.Calendar;

@Table(value="blog_comment")
public class BlogEntryComment extends AbstractIdentifiable
{

	public static final DataType DATA_TYPE = new DataType(BlogEntryComment.class);
	/**
	 * Stored as a large multibyte text column.
	 */
	@Column(value="description", multiByte=true, lob=true)
	private String description;
	@Column(value="blog_entry_pk1")
	@RefersTo(BlogEntry.class)
	private Id blogEntryId;
	@Column(value="creator_user_id")
	@RefersTo(CourseMembership.class)
	private Id creatorCourseUserId;
	@Column(value="anonymous_ind")
	private boolean anonymous;
	
	@Column(value = "creation_date")
	@UpdateUse(Use.None)
	private Calendar creationDate;
  
	{
		// Runs before any constructor body, so every new comment starts not anonymous and carries
		// the current time.
		anonymous = false;
		creationDate = Calendar.getInstance();
	}
	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description)
	{
		this.description = description;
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
	 * @return the creatorCourseUserId
	 */
	public Id getCreatorCourseUserId()
	{
		return creatorCourseUserId;
	}
	/**
	 * @param creatorCourseUserId the creatorCourseUserId to set
	 */
	public void setCreatorCourseUserId(Id creatorCourseUserId)
	{
		this.creatorCourseUserId = creatorCourseUserId;
	}
	/**
	 * @return the creationDate
	 */
	public Calendar getCreationDate()
	{
		return creationDate;
	}
	/**
	 * @param creationDate the creationDate to set
	 */
	public void setCreationDate(Calendar creationDate)
	{
		this.creationDate = creationDate;
	}
	
	public String getCreatorLocaleName(){
		// A null creator, the UNSET_ID constant or an anonymous comment gives the localized
		// anonymous label. An empty name from BlogCache gives the same label; otherwise the cached
		// name is returned.
		if (this.creatorCourseUserId == null || this.creatorCourseUserId == Id.UNSET_ID || anonymous)
			return BundleUtil.getMessage("blogs", "blog.anonymous");
		String name = BlogCache.get().getLocaleName(creatorCourseUserId);
		if (name.length() == 0)
			return BundleUtil.getMessage("blogs", "blog.anonymous");
		return name; 
	}
	
	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

}
