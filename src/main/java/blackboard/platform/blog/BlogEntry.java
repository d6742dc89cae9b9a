/*
 * Represents one blog post, mapped to the blog_entry table, with its title, formatted description,
 * owning blog, author membership, anonymity flag, status and dates. New instances start posted,
 * not anonymous, with creation and update dates set to now. Attachments are loaded lazily through
 * the file DAO, while comments and author display names come from BlogCache.
 */
package blackboard.platform.blog;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.CourseMembership;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.blog.impl.BlogEntryFileDAO;
import blackboard.platform.validation.constraints.Length;
import blackboard.util.BundleUtil;

import java.util.Calendar;
import java.util.List;

@Table(value="blog_entry")
public class BlogEntry extends AbstractIdentifiable
{
  /**
   * Only the database values 1 and 2 are mapped, matching the dbValue of DRAFT and POSTED.
   */
  @EnumValueMapping(values = {"1", "2"})
  public enum BlogEntryStatus
  {
    DRAFT("Draft", "1"),
    POSTED("Posted", "2");
    
    private final String name;
    private final String dbValue;
   
    BlogEntryStatus(String name, String dbValue)
    {
      this.name = name;
      this.dbValue = dbValue;
    }
    
    public String getName()
    {
      return name;
    }

    public String getDbValue()
    {
      return dbValue;
    }
  }
  
	public static final DataType DATA_TYPE = new DataType(BlogEntry.class);
	public static final int TITLE_MAX_LENGTH = 255;
	
	@Column(value="title", multiByte=true)
	private String title;
	
	@Column(value={"description", "text_format_type"}, lob=true, multiByte=true)
	private FormattedText description;

	/**
	 * The blog, creator and both comment dates are left out of updates, so changing them on a
	 * stored entry does not reach its row.
	 */
	@Column(value = "blog_pk1")
	@RefersTo(Blog.class)
	@UpdateUse(Use.None)
	private Id blogId;

	@Column(value = "creator_user_id")
	@RefersTo(CourseMembership.class)
	@UpdateUse(Use.None)
	private Id creatorCourseUserId;

	@Column(value = "anonymous_ind")
	private boolean anonymous;
	
	@Column(value = "comment_modified_date")
	@UpdateUse(Use.None)
	private Calendar commentModifiedDate;
	
	@Column(value = "comment_added_date")
	@UpdateUse(Use.None)
	private Calendar commentAddedDate;

  @Column(value = "status")
  private BlogEntryStatus status;

	//Make sure that we do not update the creation date
	//when updating the object
  @Column(value = "creation_date")
  @UpdateUse(Use.None)
  private Calendar creationDate;
  
  @Column(value = "update_date")
  private Calendar updateDate;
  
	private List<BlogEntryFile> blogEntryFiles;

  public void setStatus(final BlogEntryStatus status) {
    this.status = status;
  }
  
  public BlogEntryStatus getStatus()
  {
    return this.status;
  }

  {
    // Runs before every constructor body, so an entry built without further setup is posted, not
    // anonymous, and has equal creation and update dates.
    this.anonymous = false;
    this.status = BlogEntryStatus.POSTED;
    this.creationDate = Calendar.getInstance();
    this.updateDate = Calendar.getInstance();
  }

  /**
   * Once loaded, the list is cached. Only an entry whose id is a stored primary key triggers a
   * lookup, so an unsaved entry returns null.
   */
  public List<BlogEntryFile> getAttachments() {
		if (blogEntryFiles != null){
			return blogEntryFiles;
		}
		
		//obtain the attachments only if this is an object 
		//that was already persisted
		if (this.getId() instanceof PkId){
			blogEntryFiles = BlogEntryFileDAO.get().loadByBlogEntryId(this.getId());
		} 
		
		return blogEntryFiles;
	}
	
	public Id getBlogId() {
		return blogId;
	}

	public void setBlogId(Id blogId) {
		this.blogId = blogId;
	}

	public Id getCreatorCourseUserId() {
		// Null becomes Id.UNSET_ID, so callers need no null check.
		if (creatorCourseUserId == null)
			return Id.UNSET_ID;
		return creatorCourseUserId;
	}

	public void setCreatorCourseUserId(Id creatorId) {
		this.creatorCourseUserId = creatorId;
	}

	@Length(max=255, message = "blog.journal.entry.validation.title.length")
	public String getTitle() {
		return title;
	}

	/**
	 * The title must not be null, since its length is read. A 300-character title keeps its first
	 * 255 characters.
	 */
	public void setTitle(String title) {
		this.title = title;
		if (title.length() > TITLE_MAX_LENGTH)
			this.title = title.substring(0,255);
	}

	public FormattedText getDescription() {
		return description;
	}

	public void setDescription(FormattedText desc) {
		this.description = desc;
	}
	/**
	 * Retrieves the comment modified date
	 */
	public Calendar getCommentModifiedDate() {
		return this.commentModifiedDate;
	}
	
	/**
	 * Retrieves the comment added date
	 */
	public Calendar getCommentAddedDate() {
		return this.commentAddedDate;
	}
	
	public void setCommentModifiedDate(Calendar commentModifiedDate) {
		this.commentModifiedDate= commentModifiedDate;
	}
	
	public Calendar getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Calendar creationDate) {
		this.creationDate = creationDate;
	}
		
	/**
	 * @return the updateDate
	 */
	public Calendar getUpdateDate()
	{
		return updateDate;
	}

	/**
	 * @param updateDate the updateDate to set
	 */
	public void setUpdateDate(Calendar updateDate)
	{
		this.updateDate = updateDate;
	}

	/**
	 * Example: an update 1,500 ms after creation gives false; one 2,500 ms after gives true.
	 */
	public boolean isEdited(){
		// Differences of up to two seconds between update and creation are not treated as edits.
		if(updateDate.getTimeInMillis() - creationDate.getTimeInMillis() > 2000){
			return true;
		}
		return false;
	}

	public BlogEntryComments getComments(Calendar lastBlogCommentUpdateDate) {
		// The comments come from BlogCache, looked up by blog id, entry id and the given comment
		// update date.
		return BlogCache.get().getBlogEntryComments(getBlogId(), getId(), lastBlogCommentUpdateDate);
	}

	public String getCreatorLocaleName(){
		// A null creator, the UNSET_ID constant or the anonymous flag gives the localized
		// anonymous label. An empty name from the cache gives the same label; otherwise the cached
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
