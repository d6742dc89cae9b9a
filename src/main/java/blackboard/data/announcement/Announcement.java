package blackboard.data.announcement;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.base.GenericFieldFilter;
import blackboard.base.ListFilter;
import blackboard.data.BbObject;
import blackboard.data.Positionable;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.service.ValidatorFactory;

import java.util.Calendar;

/**
 * An announcement object...
 * 
 */
public class Announcement
    extends BbObject
    implements Positionable
{
  /**
   * DATA_TYPE
   */
  public static final DataType DATA_TYPE = new DataType(Announcement.class);

  /**
   * Use DATA_TYPE instead.
   * <p>
   * No, seriously, use DATA_TYPE!
   * @deprecated
   */
  @Deprecated
  public static final DataType ANNOUNCEMENT_DATA_TYPE = DATA_TYPE;

  /**
   * Default constructor. The default body is an empty FormattedText.
   */
  public Announcement()
  {
    super();

    // Every attribute gets a default here, so getters that use the safe accessors see known values
    // on a new object.
    _bbAttributes.setId(AnnouncementDef.COURSE_ID, Id.UNSET_ID);
    _bbAttributes.setId(AnnouncementDef.CREATOR_USER_ID, Id.UNSET_ID);
    _bbAttributes.setString(AnnouncementDef.TITLE, null);
    _bbAttributes.setFormattedText(AnnouncementDef.BODY, new FormattedText());
    _bbAttributes.setCalendar(AnnouncementDef.RESTRICTION_START_DATE, null);
    _bbAttributes.setCalendar(AnnouncementDef.RESTRICTION_END_DATE, null);
    _bbAttributes.setBoolean(AnnouncementDef.IS_PERMANENT, false);
    _bbAttributes.setBbEnum(AnnouncementDef.TYPE, Type.DEFAULT);
    _bbAttributes.setBoolean(AnnouncementDef.SHOW_ON_LOGIN, false);
    _bbAttributes.setBoolean(AnnouncementDef.SHOW_ON_COURSES, false);
    _bbAttributes.setBoolean(AnnouncementDef.PUSH_NOTIFY, false);
    // -1 marks an unset position, the same value getPosition and setPosition use for non-positive
    // numbers.
    _bbAttributes.setInteger(AnnouncementDef.ORDER_NUM, -1);
    _bbAttributes.setString(AnnouncementDef.TITLE_COLOR, "#000000");
    _bbAttributes.setCalendar(AnnouncementDef.LAST_SMS_SENT_DATE, null);
    _bbAttributes.setCalendar(AnnouncementDef.LAST_T2V_SENT_DATE, null);
  }

  @Length(max=20, message = "titlecolor.length")
  public String getTitleColor()
  {
    // The stored color is trimmed again on read, so a value set through the attribute map with
    // spaces still comes back trimmed.
    return _bbAttributes.getSafeString(AnnouncementDef.TITLE_COLOR).trim();
  }

  public void setTitleColor(String strTitleColor)
  {
    // Null falls back to the same black default the constructor sets, so the color is never stored
    // as null through this setter.
    _bbAttributes.setString(AnnouncementDef.TITLE_COLOR, strTitleColor != null ? strTitleColor.trim() : "#000000");
  }

  /**
   * Modification dates are not currently supported for Content (or Announcement)
   * @return null
   */
  @Override
  @Deprecated
  public Calendar getModifiedDate()
  {
    return null;
  }

  /**
   * Modidfication dates are not currently supported for Content (or Announcement)
   * @param cModifiedDate ignored
   */
  @Override
  @Deprecated
  public void setModifiedDate(Calendar cModifiedDate)
  {
    // Modification dates are not currently supported for content
  }

  /**
   * Returns the database ID of the course this Content item belongs to
   * @return the ID of the Course, or Id.UNSET_ID if this is a System-Level Announcement or unsaved.
   */
  public Id getCourseId()
  {
    return _bbAttributes.getSafeId(AnnouncementDef.COURSE_ID);
  }

  /**
   * Sets the database ID of the Course this announcement belongs to (or Id.UNSET_ID for a system-level Announcement).
   * @param iCourseId the iCourseId value to set
   */
  public void setCourseId(Id iCourseId)
  {
    _bbAttributes.setId(AnnouncementDef.COURSE_ID, iCourseId);
  }

  /**
   * Returns the database ID of User who created this Content item
   * @return UserId
   *
   * @deprecated User ID is replaced by Creator User ID, use {@link #getCreatorUserId()} instead
   */
  @Deprecated
  public Id getUserId()
  {
    return getCreatorUserId();
  }

  /**
   * Sets the database ID of the User who created this announcement
   * @param iUserId the iUserId value to set
   *
   * @deprecated User ID is replaced by Creator User ID, use {@link #setCreatorUserId(Id)} instead
   */
  @Deprecated
  public void setUserId(Id iUserId)
  {
    setCreatorUserId(iUserId);
  }

  /**
   * Returns the database ID of User who created this Content item
   * @return Creator User Id
   */
  public Id getCreatorUserId()
  {
    return _bbAttributes.getSafeId(AnnouncementDef.CREATOR_USER_ID);
  }

  /**
   * Sets the database ID of the User who created this announcement
   * @param iCreatorUserId the iCreatorUserId value to set
   */
  public void setCreatorUserId(Id iCreatorUserId)
  {
    _bbAttributes.setId(AnnouncementDef.CREATOR_USER_ID, iCreatorUserId);
  }

  /**
   * Assessments are not currently supported for Content (or Announcement)
   * @return Id.UNSET_ID
   */
  @Deprecated
  public Id getAsmtId()
  {
    return Id.UNSET_ID;
  }

  /**
   * Assessments are not currently supported for Content (or Announcement)<br>
   * @param iAsmtId ignored
   */
  @Deprecated
  public void setAsmtId(Id iAsmtId)
  {
    // dependent assessments are not currently supported for Announcement
  }

  /**
   * Whether or not this Announcement should be shown all the time
   * @return true or false
   */
  public boolean getIsPermanent()
  {
    return _bbAttributes.getSafeBoolean(AnnouncementDef.IS_PERMANENT);
  }

  /**
   * Set this true to prevent this Announcement from being involved with date restraints
   * @param bIsPermanent the bIsPermanent value to set
   */
  public void setIsPermanent(boolean bIsPermanent)
  {
    _bbAttributes.setBoolean(AnnouncementDef.IS_PERMANENT, bIsPermanent);
  }

  /**
   * Determines if we should show this Announcement when the user logs in
   * @return the bShowOnLogin value
   */
  public boolean getShowOnLogin()
  {
    return _bbAttributes.getSafeBoolean(AnnouncementDef.SHOW_ON_LOGIN);
  }

  /**
   * Sets if we should show this Announcement on the login page
   * @param bShowOnLogin the bShowOnLogin value to set
   */
  public void setShowOnLogin(boolean bShowOnLogin)
  {
    _bbAttributes.setBoolean(AnnouncementDef.SHOW_ON_LOGIN, bShowOnLogin);
  }

  /**
   * Determines if we should show this Announcement on the course home pages (this parameter only applies to Course-Level Announcements)
   * @return the bShowOnCourses value
   */
  public boolean getShowOnCourses()
  {
    return _bbAttributes.getSafeBoolean(AnnouncementDef.SHOW_ON_COURSES);
  }

  /**
   * 
   * @return the bPushNotify value of the announcement to be sent as push notify to apps
   */
  public boolean getPushNotify()
  {
    return _bbAttributes.getSafeBoolean(AnnouncementDef.PUSH_NOTIFY);
  }

  /**
   * Sets if we should show this Announcement on the course home pages (this parameter only applies to Course-Level Announcements)
   * @param bShowOnCourses the bShowOnCourses to set
   */
  public void setShowOnCourses(boolean bShowOnCourses)
  {
    _bbAttributes.setBoolean(AnnouncementDef.SHOW_ON_COURSES, bShowOnCourses);
  }

  /**
   * Sets if we should send this Announcement as push notify to apps 
   * @param bPushNotify the bPushNotify value to set
   */
  public void setPushNotify(boolean bPushNotify)
  {
    _bbAttributes.setBoolean(AnnouncementDef.PUSH_NOTIFY, bPushNotify);
  }

  /**
   * Returns the title to be displayed for this Announcement
   * @return the title value
   */
  @Length(max = 333, message = "announcement.column.title.length")
  public String getTitle()
  {
    return _bbAttributes.getSafeString(AnnouncementDef.TITLE);
  }

  /**
   * Sets the title to be displayed for this Announcement
   * @param strTitle the strTitle value to set
   */
  public void setTitle(String strTitle)
  {
    _bbAttributes.setString(AnnouncementDef.TITLE, strTitle);
  }

  /**
   * Returns the FormattedText object holding the body of the announcement
   * @return the formatted text or an empty FormattedText object if none has been set
   */
  public FormattedText getBody()
  {
    return _bbAttributes.getSafeFormattedText(AnnouncementDef.BODY);
  }

  /**
   * Sets the FormattedText object holding the body of the announcement
   * @param body the body value to set
   */
  public void setBody(FormattedText body)
  {
    _bbAttributes.setFormattedText(AnnouncementDef.BODY, body);
  }

  /**
   * Returns the start date for when this announcement should be displayed
   * @return the cRestrictionStartDate value
   */
  public Calendar getRestrictionStartDate()
  {
    return _bbAttributes.getCalendar(AnnouncementDef.RESTRICTION_START_DATE);
  }

  /**
   * Sets the start date for when this announcement should be displayed
   * @param cRestrictionStartDate date to set
   */
  public void setRestrictionStartDate(Calendar cRestrictionStartDate)
  {
    _bbAttributes.setCalendar(AnnouncementDef.RESTRICTION_START_DATE, cRestrictionStartDate);
  }

  /**
   * Returns the date at which this announcement will no longer be displayed
   * @return the cRestrictionEndDate value
   */
  public Calendar getRestrictionEndDate()
  {
    return _bbAttributes.getCalendar(AnnouncementDef.RESTRICTION_END_DATE);
  }

  /**
   * Sets the end date for when this announcement should be displayed
   * @param cRestrictionEndDate date to set
   */
  public void setRestrictionEndDate(Calendar cRestrictionEndDate)
  {
    _bbAttributes.setCalendar(AnnouncementDef.RESTRICTION_END_DATE, cRestrictionEndDate);
  }

  /**
   * Returns the type of this announcement
   * @return Type.COURSE or Type.SYSTEM
   */
  public Type getType()
  {
    // May return null if the TYPE attribute was set to null; validate then treats it like a
    // non-course type.
    return (Type)_bbAttributes.getBbEnum(AnnouncementDef.TYPE);
  }

  /**
   * Sets the type of Announcement this is (System or Course)
   * @param eType the eType value to set
   */
  public void setType(Type eType)
  {
    _bbAttributes.setBbEnum(AnnouncementDef.TYPE, eType);
  }

  /* (non-Javadoc)
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getPosition()
  {
    // Non-positive values are reported as -1 to indicate it's unset
    Integer position = _bbAttributes.getInteger(AnnouncementDef.ORDER_NUM);
    // A stored value of 0, a negative number or a missing value is reported as -1; for example, a
    // stored 3 returns 3 and a stored 0 returns -1.
    return position != null && position.intValue() > 0 ? position.intValue() : -1;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setPosition(int nPos)
  {
    // Non-positive values are stored as -1 to indicate it's unset
    _bbAttributes.setInteger(AnnouncementDef.ORDER_NUM, nPos > 0 ? nPos : -1);
  }

  
  
  /**
   * Retrieve the last SMS sent time for the announcement
   * 
   * @return the last SMS sent date time
   */
  public Calendar getLastSmsSentDate()
  {
    return _bbAttributes.getCalendar(AnnouncementDef.LAST_SMS_SENT_DATE);
  }

  /**
   * Set the last SMS sent date for the announcement
   * 
   * @param lastSmsSentDate the last SMS sent date time
   */
  public void setLastSmsSentDate(Calendar lastSmsSentDate)
  {
    _bbAttributes.setCalendar(AnnouncementDef.LAST_SMS_SENT_DATE, lastSmsSentDate);
  }

  /**
   * Retrieve the last Text2Voice message sent time for the announcement
   * 
   * @return the last Text2Voice message send date time
   */
  public Calendar getLastTextToVoiceMsgSentDate()
  {
    return _bbAttributes.getCalendar(AnnouncementDef.LAST_T2V_SENT_DATE);
  }

  /**
   * Set the last Text2Voice message sent date for the announcement
   * 
   * @param lastTextToVoiceMsgSentDate the last Text2Voice message sent date time
  */
  public void setLastTextToVoiceMsgSentDate(Calendar lastTextToVoiceMsgSentDate){
   _bbAttributes.setCalendar(AnnouncementDef.LAST_T2V_SENT_DATE, lastTextToVoiceMsgSentDate);
  }



  /**
   * Validate the attributes of the Announcement.
   *
   *
   * @throws ValidationException if the parameters are invalid and cannot
   *                             be saved
   */
  @Override
  public void validate()
      throws ValidationException
  {
    ValidationException ve = new ValidationException();

    // Checks the annotated getters, such as the 20-character limit on title color and the
    // 333-character limit on title.
    ConstraintViolation[] violations = ValidatorFactory.getInstance().validate(this);
    ve.addConstraintViolations("maxlength", violations, getDataValidationBundle());

    // creator user id and course id are required for every announcement type
    if (!getCreatorUserId().isSet())
      ve.addWarning(new ValidationWarning("Required field not set.", "CreatorUserId value must be set."));

    // Both branches add a warning only when the course id is unset; they differ in the warning
    // text alone.
    if (getType() == Type.COURSE)
    {
      if (!getCourseId().isSet())
      {
        ve.addWarning(new ValidationWarning("Required field not set." , "CourseId value must be set for announcements."));
      }
    }
    else
    {
      if (!getCourseId().isSet())
          // only checks that a course id is set, not that it is the system course id
          ve.addWarning(new ValidationWarning("Required field not set.", "CourseId should only be set to the system course id for announcements."));
    }

    Calendar calStartDate = _bbAttributes.getCalendar(AnnouncementDef.RESTRICTION_START_DATE);
    Calendar calEndDate = _bbAttributes.getCalendar(AnnouncementDef.RESTRICTION_END_DATE);
    // Only checked when both dates are present, and equal dates pass because after() is strict.
    if(calStartDate != null && calEndDate != null && calStartDate.after(calEndDate))
    {
      ve.addWarning(new ValidationWarning("Invalid date fields provided.", "RestrictionStartDate must be prior to RestrictionEndDate."));
    }

    // Warnings from all checks are gathered first, so one exception reports every problem.
    if (ve.getWarnings().size() > 0)
      throw ve;
  }

  private BbResourceBundle getDataValidationBundle()
  {
    return BundleManagerFactory.getInstance().getBundle("announcements");
  }

  /**
   * Returns a GenericFieldFilter which filters on the courseId column of Announcements.
   * @param targetCourseId The value to filter the courseId by...
   * @return A filter for the passed in courseId.
   */
  public static final ListFilter createCourseIdFilter(final Id targetCourseId)
  {
    // The filter calls getCourseId by name, so renaming that getter breaks this filter at run
    // time.
    return new GenericFieldFilter("getCourseId", Announcement.class, targetCourseId, ListFilter.Comparison.EQUALS);
  }

  /**
   * The Type of Announcement
   */
  public static final class Type
      extends BbEnum
  {

    /**
     * A Course-Type announcement
     */
    public static final Type COURSE = new Type("COURSE");
    /**
     * A System-Type announcement
     */
    public static final Type SYSTEM = new Type("SYSTEM");

    /**
     * The default enum value (defaults to COURSE)
     */
    public static final Type DEFAULT = (Type)defineDefault(COURSE);

    /**
     * Creates a type with the given field name.
     */
    private Type(String enumFieldName)
    {
      super(enumFieldName);
    }

    /**
     * Returns all Type values.
     * @return the Type values
     */
    public static Type[] getValues()
    {
      return (Type[])getValues(Type.class);
    }

    public static Type fromExternalString(String externalString)
        throws IllegalArgumentException
    {
      // Lookup by external string is delegated to BbEnum and may throw IllegalArgumentException
      // for unknown values.
      return (Type)BbEnum.fromExternalString(externalString,
                                             Type.class);
    }
  }
}
