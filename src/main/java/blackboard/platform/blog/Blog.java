package blackboard.platform.blog;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.Available;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.course.impl.AvailableGroupToolDAO;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.collab.CollabObject;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.validation.constraints.Length;
import blackboard.util.BundleUtil;

import java.util.Calendar;
import java.util.List;

@Table("blogs")
public class Blog extends AbstractIdentifiable implements Available
{
	public static final DataType DATA_TYPE = new DataType(Blog.class);

  /**
   * The mapping values must match the dbValue of each constant in the same order; adding a type
   * means adding its code here too.
   */
  @EnumValueMapping(values = {"I", "C", "G"})
  public enum BlogType {
    INDIVIDUAL ("Individual", "I"),
    COURSE ("Course", "C"),
    GROUP ("Group", "G");

    private final String name;
    private final String dbValue;

    private BlogType(String name, String dbValue) {
      this.name = name;
      this.dbValue = dbValue;
    }

    public String getName() { return name; }
    public String getDbValue() { return dbValue; }
  }
	
	@Column({"crsmain_pk1"})
	@RefersTo(Course.class)
	@UpdateUse(Use.None)
	private Id courseId;
	
	/**
	 * Null for course and individual blogs; a valid id here makes isAvailable() defer to the
	 * group's tool settings.
	 */
	@Column({"groups_pk1"})   
  @RefersTo(Group.class)
  @UpdateUse(Use.None)
  private Id groupId;

	@Column({"available_ind"})
	private boolean isAvailable;


	@Column({"journal_ind"})
	private boolean isJournal;

  @Column({"allow_anonymous_ind"})
  private boolean allowAnonymous = false;
	
	@Column(value={"title"}, multiByte=true)
	private String title;

	@Column(value={"description", "text_format_type"}, lob=true, multiByte=true)
	private FormattedText description;
	
	/**
	 * Final and never set here, so the instance holds the time of construction until the
	 * persistence layer fills it; updates never write it.
	 */
	@Column({"entry_modified_date"})
	@UpdateUse(Use.None)
	private final Calendar entryModifiedDate = Calendar.getInstance();
	
	/**
	 * Same rule as entryModifiedDate: insert-only, and it drives the comment cache freshness
	 * checks in BlogCache.
	 */
	@Column({"comment_modified_date"})
	@UpdateUse(Use.None)
	private final Calendar commentModifiedDate = Calendar.getInstance();

  @Column({"type"})
  private BlogType type = BlogType.INDIVIDUAL;
  
  @Column({"index_type"})
  private BlogIndexType indexType = BlogIndexType.MONTH;
  
  @Column({"allow_mod_entry"})
  private boolean entryModificationAllowed;
  
  @Column({"allow_mod_comments"})
  private boolean commentModificationAllowed;
	   
  @Column({"viewable_by_all"})
  private boolean viewableByAll;

  @Column({"update_date"}) 
  private Calendar updateDate = Calendar.getInstance();

  @Column({"start_date"})
  private Calendar startDate;
  
  @Column({"end_date"})
  private Calendar endDate;
  
  @Column({"allow_grading"})
  private boolean gradingAllowed;
  
  @Column(value={"grade_handle"}, multiByte=true)
  private String gradeHandle;

  /**
   * Optional link to a gradebook group attempt; getGroupAttempt() returns null while this is null.
   */
  @Column({"group_attempt_pk1"})
  @RefersTo(GroupAttempt.class)
  private Id _groupAttemptId;

  /**
   * get type
   * @return type
   */
  public BlogType getType() {
    return type;
  }

  /**
   * set type
   * @param type
   */
  public void setType(BlogType type) {
    this.type = type;
  }

  /**
   * get blog index type
   * @return blog index type
   */
  public BlogIndexType getIndexType() {
    return indexType;
  }

  /**
   * set blog index type
   * @param indexType
   */
  public void setIndexType(BlogIndexType indexType) {
    this.indexType = indexType;
  }

  /**
   * get courseId
   * @return courseId
   */
  public Id getCourseId() {
    return courseId;
  }

  /**
   * set courseId
   * @param courseId
   */
  public void setCourseId(Id courseId) {
    this.courseId = courseId;
  }
  
  /**
   * get title
   * @return title
   */
  @Length(max=333, message = "blog.journal.validation.title.length")
  public String getTitle() {
    return title;
  }
  
  /**
   * get title for display
   * @param courseUserId that view the blog
   * @return title
   */
  public String getTitle(Id courseUserId) {
    // Individual blogs get the owner's name folded into the title; a null viewer id, or a course
    // or group blog, gets the plain title.
    if (null != courseUserId && type == BlogType.INDIVIDUAL)
      return BundleUtil.getFormattedMessage("blogs", "blog.title.individual", getTitle(), BlogCache.get().getLocaleName(courseUserId));
    return getTitle();
  }

  /**
   * set title
   * @param title
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * get description
   * @return description
   */
  public FormattedText getDescription() {
    return description;
  }

  /**
   * set description
   * @param desc
   */
  public void setDescription(FormattedText desc) {
    description = desc;
  }

  /**
   * get isAvailable
   * @return isAvailable
   */
  @Override
  public boolean getIsAvailable() 
	{
	    return isAvailable;
	}

  /**
   * set isAvailable
   * @param isAvailable
   */
  @Override
  public void setIsAvailable(boolean isAvailable)
	{
	    this.isAvailable = isAvailable;
	    
	}

  /**
   * is available; for a group blog this depends on the group's tool availability
   * @return isAvailable
   */
  public boolean isAvailable() 
	{
	    // A group blog ignores its own available_ind flag; the group tool named "journal" or
	    // "blogs" decides, so setIsAvailable has no effect here for group blogs.
	    if(Id.isValid(groupId)) {
	      return AvailableGroupToolDAO.get().isAvailableToGroup(groupId, isJournal? "journal":"blogs");
	    }
	    return isAvailable;
	}

  /**
   * get is a journal
   * @return journal flag
   */
  public boolean getIsJournal() 
	{
	    return isJournal;
	}

  /**
   * set is a journal
   * @param isJournal
   */
  public void setIsJournal(boolean isJournal)
	{
	    this.isJournal = isJournal;
	    
	}

  /**
   * get last modified Date for entries
   * @return entryModifiedDate
   */
  public Calendar getEntryModifiedDate() {
    return entryModifiedDate;
  }

  /**
   * get last modified Date for comments
   * @return commentModifiedDate
   */
  public Calendar getCommentModifiedDate() {
    return commentModifiedDate;
  }
  
  /**
   * get last modified date for comment in milliseconds
   * @return commentModifiedDateMS
   */
  public long getCommentModifiedDateMS() {
    return commentModifiedDate.getTimeInMillis();
  }

  /**
   * get blog index
   * @return blog index
   */
  public BlogIndexes getBlogIndexes() {
    // Cached indexes are rebuilt when they are older than the last entry change or were built with
    // another index type.
    return BlogCache.get().getBlogIndexes(getId(), getIndexType(), getEntryModifiedDate());
  }

  /**
   * get if entry modification allowed
   * @return entry modification allowed flag
   */
  public boolean isEntryModificationAllowed() {
    return entryModificationAllowed;
  }

  /**
   * set if entry modification allowed
   * @param entryModificationAllowed
   */
  public void setEntryModificationAllowed(boolean entryModificationAllowed) {
    this.entryModificationAllowed = entryModificationAllowed;
  }

  /**
   * get if comment modification allowed
   * @return comment modification allowed flag
   */
  public boolean isCommentModificationAllowed() {
    return commentModificationAllowed;
  }

  /**
   * set if comment modification allowed
   * @param commentModificationAllowed
   */
  public void setCommentModificationAllowed(boolean commentModificationAllowed) {
    this.commentModificationAllowed = commentModificationAllowed;
  }

  /**
   * get if grading is allowed
   * @return grading allowed flag
   */
  public boolean isGradingAllowed() {
    return gradingAllowed;
  }

  /**
   * set if grading is allowed
   * @param gradingAllowed
   */
  public void setGradingAllowed(boolean gradingAllowed) {
    this.gradingAllowed = gradingAllowed;
  }

  /**
   * get grade handle
   * @return grade handle
   */
  @Length(max=255, message = "blog.journal.validation.gradeHandle.length")
  public String getGradeHandle() {
    return gradeHandle;
  }

  /**
   * set grade handle
   * @param gradeHandle
   */
  public void setGradeHandle(String gradeHandle) {
    this.gradeHandle = gradeHandle;
  }

  /**
   * get updateDate
   * @return updateDate
   */
  public Calendar getUpdateDate() {
    return updateDate;
  }

  /**
   * set updateDate
   * @param updateDate
   */
  public void setUpdateDate(Calendar updateDate) {
    this.updateDate = updateDate;
  }
  
  /**
   * get contributors
   * @return List<BlogContributor>
   */
  public List<BlogContributor> getContributors()
  {
    // Goes through the index cache, so this may hit the database when entries changed since the
    // last build.
    return getBlogIndexes().getContributors(false);
  }

  /**
   * get Blog start date
   * @return start date
   */
  public Calendar getStartDate() {
    return startDate;
  }

  /**
   * set Blog start Date
   * @param startDate
   */
  public void setStartDate(Calendar startDate) {
    this.startDate = startDate;
  }

  /**
   * get Blog end Date
   * @return end date
   */
  public Calendar getEndDate() {
    return endDate;
  }

  /**
   * set Blog end Date
   * @param endDate
   */
  public void setEndDate(Calendar endDate) {
    this.endDate = endDate;
  }
  
  /**
   * check whether current time is between start date and end date; a missing date is unbounded
   * @return true if now is within the date range
   */
  public boolean isNowBetweenStartAndEndDate()
  {
    // Both bounds are inclusive, and a null start or end leaves that side open; with both null
    // this is always true.
    Calendar now = Calendar.getInstance();
    return 
      (   null == startDate || startDate.compareTo(now) <= 0) && 
      ( null == endDate || endDate.compareTo(now) >= 0); 
    
  }

  /**
   * is the blog viewable by all
   * @return viewableByAll flag
   */
  public boolean isViewableByAll() {
    return viewableByAll;
  }

  /**
   * set if the blog viewable by all
   * @param viewableByAll
   */
  public void setViewableByAll(boolean viewableByAll) {
    this.viewableByAll = viewableByAll;
  }

  /**
   * get id of the group to which this blog belongs
   * @return id of the group to which this blog belongs
   */
  public Id getGroupId() {
    return groupId;
  }

  /**
   * set id of the group to which this blog belongs
   * @param groupId
   */
  public void setGroupId(Id groupId) {
    this.groupId = groupId;
  }
  
  /**
   * is this blog a group blog
   * @return whether this blog is a group blog
   */
  public boolean isGroupBlog()
  {
    // Tests for null only, while isAvailable() tests Id.isValid, so an invalid but non-null group
    // id counts as a group blog yet keeps the blog's own availability.
    return groupId != null;
  }
  
  /**
   * Builds an unsaved group blog from the group: titled after it, open for anonymous posts,
   * editable entries and comments, viewable by all, month index.
   */
  public static Blog newGroupBlog(Group group, boolean isJournal)
  {
    Blog blog = new Blog();
    blog.setDescription(new FormattedText());
    blog.setTitle(group.getTitle());
    // A group open only through self sign-up starts with its blog unavailable, whatever the
    // group's own availability says.
    if(group.isSelfEnrolledAllowed() && group.isSignUpOnly()) {
      blog.setIsAvailable(false);
    } else {
      blog.setIsAvailable(group.getIsAvailable());
    }
    blog.setType(Blog.BlogType.GROUP);
    blog.setAllowAnonymous(true);
    blog.setIsJournal(isJournal);
    blog.setCommentModificationAllowed(true);
    blog.setEntryModificationAllowed(true);
    blog.setViewableByAll(true);
    blog.setCourseId(group.getCourseId());
    blog.setGroupId(group.getId());
    blog.setIndexType(BlogIndexType.MONTH);
    return blog;    
  }
  
  /**
   * get allow anonymous flag
   * @return allow anonymous
   */
  public boolean isAllowAnonymous() {
    return allowAnonymous;
  }
  
  /**
   * set if allow anonymous
   * @param allowAnonymous
   */
  public void setAllowAnonymous(boolean allowAnonymous) {
    this.allowAnonymous = allowAnonymous;
  }
  
  /**
   * get if this blog allows anonymous entries
   * @return if anonymous entries are allowed
   */
  public boolean isAllowAnonymousEntry()
  {
    // Anonymous entries need the flag plus a fitting type: a blog that is course or group, or a
    // journal that is a group journal. An individual blog or journal never allows them.
    return allowAnonymous && ((!isJournal && type != BlogType.INDIVIDUAL) || (isJournal && type == BlogType.GROUP));
  }

  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }
  
  public void setGroupAttemptId(Id groupAttemptId)
  {
    _groupAttemptId = groupAttemptId;
  }
  
  public GroupAttempt getGroupAttempt() {
    if(_groupAttemptId ==  null) {
      return null;
    }
    // Loads from the database on every call; nothing is cached here.
    return GroupAttemptDAO.get().loadById(_groupAttemptId);
  }

  /**
   * Whether current user can grade blog or journal
   */
  public boolean currentUserCanGrade() {
    // Entitlement is checked for the current user; journals and blogs use separate grade
    // entitlements.
    return SecurityUtil.userHasEntitlement(isJournal ? 
        "course.journal.grade.EXECUTE" 
        : "course.blog.grade.EXECUTE");
  }

  /**
   * Points possible
   */
  public float getPointsPossible() {
    return BlogGradeManagerFactory.getInstance().getBlogPointsPossible(this);
  }
  
  public boolean isGradeVisibleToStudent() {
    return BlogGradeManagerFactory.getInstance().isGradeVisibleToStudent(this);
  }
  
  /**
   * get collab object
   * @return collab object
   */
  public CollabObject getCollabObject() {
    // A fresh object on each call, built from course, group and grade handle.
    return new CollabObject(getCourseId(), getGroupId(), getGradeHandle());
  }

}
