package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.collab.data.CollabSession;
import blackboard.data.Available;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Forum;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.Tab;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.blog.Blog;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.IsSet;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.service.ValidatorFactory;

/**
 * An object model class for the link resource.  links store extended extra information 
 * such as an item's availability in the course, and also allow the referred content/course 
 * object to have an id of its own.
 */
public class Link extends BbObject implements Available
{
  /**
   * The type to referrer type.
   */
  private ReferrerType _tmpReferrerType = null;
  
  /**
   * Referred to type.
   */
  public static final class ReferredToType extends BbEnum 
  {
  
    /**
     * DataType of the object that this kind of link points to.
     */
    private DataType _dataType = null;
    
    /**
    * Content referred to.
    */
    public static final ReferredToType CONTENT = new ReferredToType("CONTENT", Content.DATA_TYPE);
    /**
    * Course Assessment.
    */
    public static final ReferredToType COURSE_ASSESSMENT = new ReferredToType("COURSE_ASSESSMENT", new DataType("blackboard.data.assessment.CourseAssessment"));
    /**
    * Collab Session.
    */
    public static final ReferredToType COLLAB_SESSION = new ReferredToType("COLLAB_SESSION", CollabSession.DATA_TYPE);
    /**
    * Course Toc.
    */
    public static final ReferredToType COURSE_TOC = new ReferredToType("COURSE_TOC", CourseToc.DATA_TYPE);
    /**
    * Forum.
    */
    public static final ReferredToType FORUM = new ReferredToType("FORUM", Forum.DATA_TYPE);
    /**
    * Course Group.
    */
    public static final ReferredToType GROUP = new ReferredToType("GROUP", Group.DATA_TYPE);
    /**
    * Blog Journal.
    */
    public static final ReferredToType BLOG_JOURNAL = new ReferredToType("BLOG_JOURNAL", Blog.DATA_TYPE);
    /**
    * Staff Information
    */
    public static final ReferredToType STAFF_INFO = new ReferredToType("STAFF_INFO", StaffInfo.DATA_TYPE);
    /**
    * Tool.
    */
    public static final ReferredToType TOOL = new ReferredToType("TOOL", NavigationItem.DATA_TYPE);
    /**
    * Module Page.
    */
    public static final ReferredToType MODULE_PAGE = new ReferredToType("MODULE_PAGE", Tab.DATA_TYPE);
    /**
    * Default is <code>CONTENT</code>.
    */
    public static final ReferredToType DEFAULT = (ReferredToType) defineDefault(CONTENT);
  
    /**
     * Creates a new ReferredToType instance.
     */
    private ReferredToType(String enumFieldName, DataType dataType)
    {
      super(enumFieldName);
      _dataType = dataType;
    }
    
    /**
     * get the DataType
     * @return The DataType
     */
    public DataType toDataType()
    {
      return _dataType;
    }
    
    /**
     * Returns a list of ReferredToType types.
     *
     * @return ReferredToType[]
     */
    public static ReferredToType[] getValues()
    {
      // Returns every ReferredToType constant registered through BbEnum.
      return (ReferredToType[])getValues(ReferredToType.class);
    }

    /**
     * Returns a ReferredToType type for the given external string.
     *
     * @param externalString The external string representation of the <code>ReferredToType</code> to
     *                       return.
     * @return ReferredToType The ReferredToType for the given external string representation.
     */
    public static ReferredToType fromExternalString(String externalString) throws IllegalArgumentException
    {
      // Throws IllegalArgumentException when no constant matches the string.
      return (ReferredToType)fromExternalString(externalString, ReferredToType.class);
    }

  }
  
  /**
   * Referrer Type.
   */
  public static final class ReferrerType extends BbEnum 
  {
    /**
     * DataType of the object that owns this kind of link.
     */
    private DataType _dataType = null; 
    /**
    * Announcement.
    */
    public static final ReferrerType ANNOUNCEMENT = new ReferrerType("ANNOUNCEMENT", Announcement.DATA_TYPE);
    /**
    * Content.
    */
    public static final ReferrerType CONTENT = new ReferrerType("CONTENT", Content.DATA_TYPE);
    /**
    * Course Toc
    */
    public static final ReferrerType COURSE_TOC = new ReferrerType("COURSE_TOC", CourseToc.DATA_TYPE);
    /**
    * Default is <code>Content</code>.
    */
    public static final ReferrerType DEFAULT = (ReferrerType) defineDefault(CONTENT);
  
    /**
     * Creates a new ReferrerType instance.
     */
    private ReferrerType(String enumFieldName, DataType dataType)
    {
      super(enumFieldName);
      _dataType = dataType;
    }
    
    /**
     * get the DataType
     * @return The DataType
     */
    public DataType toDataType()
    {
      return _dataType;
    }
    
    /**
     * Returns a list of ReferrerType types.
     *
     * @return ReferrerType[]
     */
    public static ReferrerType[] getValues()
    {
      return (ReferrerType[])getValues(ReferrerType.class);
    }

    /**
     * Returns a ReferrerType type for the given external string.
     *
     * @param externalString The external string representation of the <code>ReferrerType</code> to
     *                       return.
     * @return ReferrerType
     */
    public static ReferrerType fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (ReferrerType)fromExternalString(externalString, ReferrerType.class);
    }

  }
  
  /**
   * The DataType of this object.
   */
  public static final DataType DATA_TYPE = new DataType(Link.class);

  /**
   * Construct a fresh link object.
   */
  public Link()
  {
    // A new link is unavailable, and has no referrer or referred-to id; it points to CONTENT by
    // default.
    _bbAttributes.setString(LinkDef.TITLE, null);  
    _bbAttributes.setBoolean(LinkDef.IS_AVAILABLE, false);
    _bbAttributes.setId(LinkDef.COURSE_CONTENT_ID, Id.UNSET_ID);
    _bbAttributes.setId(LinkDef.ANNOUNCEMENT_ID, Id.UNSET_ID);
    _bbAttributes.setId(LinkDef.COURSE_TOC_ID, Id.UNSET_ID);
    _bbAttributes.setId(LinkDef.LINK_SOURCE_ID, Id.UNSET_ID);
    _bbAttributes.setBbEnum(LinkDef.LINK_SOURCE_TABLE, ReferredToType.DEFAULT);
  }

  /**
   * Get the title stored for this item.
   * @return The title.
   */
  @Length(
    max=255,
    message="link.title.length",
    bundle="data_validation"
  )
  public String getTitle()
  {
    // Title is limited to 255 characters by the @Length check in validate().
    return _bbAttributes.getSafeString(LinkDef.TITLE);
  }
  
  /**
   * Set the title stored for this item.
   * @param strTitle The title.
   */
  public void setTitle(String strTitle)
  {
    _bbAttributes.setString(LinkDef.TITLE, strTitle);
  }
  
  /**
   * Return whether this item is available to users with no special role.
   * @return True if the item is available, false if not.
   */
  @Override
  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean(LinkDef.IS_AVAILABLE);
  }
  
  /**
   * Set whether this item is available to users with no special role.
   * @param bIsAvailable True if the item is available, false if not. 
   */
  @Override
  public void setIsAvailable(boolean bIsAvailable)
  {
    _bbAttributes.setBoolean(LinkDef.IS_AVAILABLE, bIsAvailable);
  }
  
  /**
   * The id stored in the attribute that matches the current referrer type.
   * @return The referrer id.
   */
  @IsSet(message = "link.referrer.id.set", bundle = "data_validation")
  public Id getReferrerId()
  {
    Id idReturn;
    // The referrer type comes from whichever id attribute is set, so reading and writing here stay
    // consistent with it.
    ReferrerType eReferrerType = getReferrerType();
    if (eReferrerType == ReferrerType.ANNOUNCEMENT)
    {
      idReturn = _bbAttributes.getSafeId(LinkDef.ANNOUNCEMENT_ID);
    }
    else if (eReferrerType == ReferrerType.CONTENT)
    {
      idReturn = _bbAttributes.getSafeId(LinkDef.COURSE_CONTENT_ID);
    }
    else
    {
      // Any type other than ANNOUNCEMENT and CONTENT reads the course TOC id.
      idReturn = _bbAttributes.getSafeId(LinkDef.COURSE_TOC_ID);
    }
    return idReturn;
  }
  /**
   * Given a referrer id, stuff it into the appropriate attribute.  
   * @param iReferrerId The id to stuff.
   */
  public void setReferrerId(Id iReferrerId)
  {
    // With no id set yet, the type comes from a prior setReferrerType call, or else DEFAULT
    // (CONTENT).
    ReferrerType eReferrerType = getReferrerType();
    if (eReferrerType == ReferrerType.ANNOUNCEMENT)
    {
      _bbAttributes.setId(LinkDef.ANNOUNCEMENT_ID, iReferrerId);
    }
    else if (eReferrerType == ReferrerType.CONTENT)
    {
      _bbAttributes.setId(LinkDef.COURSE_CONTENT_ID, iReferrerId);
    }
    else if (eReferrerType == ReferrerType.COURSE_TOC)
    {
      _bbAttributes.setId(LinkDef.COURSE_TOC_ID, iReferrerId);
    }
    else 
    {
      // Only the three known referrer types have an attribute to hold the id.
      throw new RuntimeException("Referrer type mismatch.  Add handling code for the new type.");
    }

  }
  /**
   * Basically peeks at the attributes and returns the referrer type of the object
   * that is associated with this link.
   * @return The type of the referrer of this link
   */
  public ReferrerType getReferrerType()
  {
    // The ids are checked in a fixed order: announcement, then content, then course TOC. The first
    // one that is set decides the type.
    Id id = null;
    
    id = _bbAttributes.getSafeId(LinkDef.ANNOUNCEMENT_ID);
    if (id.isSet())
    {
      return ReferrerType.ANNOUNCEMENT;
    }
    id = _bbAttributes.getSafeId(LinkDef.COURSE_CONTENT_ID);
    if (id.isSet())
    {
      return ReferrerType.CONTENT;
    }
    id = _bbAttributes.getSafeId(LinkDef.COURSE_TOC_ID);
    if (id.isSet())
    {
      return ReferrerType.COURSE_TOC;
    }
    // The type is remembered only until an id is set; after that the set attribute decides it.
    if (_tmpReferrerType == null)
    {
      _tmpReferrerType = ReferrerType.DEFAULT;
    }
    return _tmpReferrerType;
  }
  /**
   * Force the referrer type for the object associated with this link.  If a referrer id is
   * already set it is moved to the attribute of the new type; otherwise the type is kept
   * until an id is set.
   * @param eReferrerType The new type
   */
  public void setReferrerType(ReferrerType eReferrerType)
  {
    Id iReferrerId = getReferrerId();
    if (iReferrerId.isSet())
    {
      // All three ids are cleared first so that only one is set, since getReferrerType returns the
      // first set id it finds.
      _bbAttributes.setId(LinkDef.ANNOUNCEMENT_ID, Id.UNSET_ID);
      _bbAttributes.setId(LinkDef.COURSE_CONTENT_ID, Id.UNSET_ID);
      _bbAttributes.setId(LinkDef.COURSE_TOC_ID, Id.UNSET_ID);
      if (eReferrerType == ReferrerType.ANNOUNCEMENT)
      {
        _bbAttributes.setId(LinkDef.ANNOUNCEMENT_ID, iReferrerId);
      }
      else if (eReferrerType == ReferrerType.CONTENT)
      {
        _bbAttributes.setId(LinkDef.COURSE_CONTENT_ID, iReferrerId);
      }
      else 
      {
        // Any type other than ANNOUNCEMENT and CONTENT stores the id in the course TOC attribute.
        _bbAttributes.setId(LinkDef.COURSE_TOC_ID, iReferrerId);
      }
    }
    else
    {
      // Without an id, only the pending type is recorded. A later setReferrerId stores the id
      // under this type.
      _tmpReferrerType = eReferrerType;
    }
  }
  /**
   * Gets the id of the referred to object.
   * @return The id of the referred to object.
   */
  @IsSet(message = "link.referredto.id.set", bundle = "data_validation")
  public Id getReferredToId()
  {
    return _bbAttributes.getSafeId(LinkDef.LINK_SOURCE_ID);
  }
  /**
   * Sets the id of the referred to object.
   * @param iReferredToId The id of the referred to object.
   */
  public void setReferredToId(Id iReferredToId)
  {
    _bbAttributes.setId(LinkDef.LINK_SOURCE_ID, iReferredToId);
  }
  /**
   * Gets the type of the referred object.
   * @return An enum that represents the type of the referred to object.
   * @see ReferredToType
   */
  public ReferredToType getReferredToType()
  {
    // Set to ReferredToType.DEFAULT by the constructor.
    return (ReferredToType)_bbAttributes.getBbEnum(LinkDef.LINK_SOURCE_TABLE);
  }
  /**
   * Sets the type of the referred to object.
   * 
   * @param eReferredToType The new or updated type.
   * @see ReferredToType
   */
  public void setReferredToType(ReferredToType eReferredToType)
  {
    _bbAttributes.setBbEnum(LinkDef.LINK_SOURCE_TABLE, eReferredToType);
  }

  /**
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;  
  }
  
  /**
   * Validates the annotated constraints and throws if any violation was found.
   */
  @Override
  public void validate() throws ValidationException
  {
    ValidationException ve = new ValidationException();
    ConstraintViolation[] violations = ValidatorFactory.getInstance().validate(this);
    // Each violation found by the annotated constraints (@Length, @IsSet) is added to the
    // exception, with messages taken from the data_validation bundle.
    ve.addConstraintViolations("error", violations, BundleManagerFactory.getInstance().getBundle("data_validation"));
    // The exception is thrown only when at least one violation was added.
    if (ve.getWarnings().size() > 0)
    {
      throw ve;
    }
  }
}
