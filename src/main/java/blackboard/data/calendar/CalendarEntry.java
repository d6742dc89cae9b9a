package blackboard.data.calendar;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.base.GenericFieldFilter;
import blackboard.base.ListFilter;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.service.ValidatorFactory;

import java.util.Calendar;

/**
 * This class represents the events a calendar can contain.
 */
public class CalendarEntry  extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(CalendarEntry.class);
  
  /** @deprecated use DATA_TYPE instead */
  @Deprecated
  public static final DataType CALENDAR_ENTRY_DATA_TYPE = DATA_TYPE;

  /**
   * A new entry starts at the next whole hour and ends one hour later, with no creator or course,
   * type PERSONAL (Type.DEFAULT), no title and an empty description.
   */
  public CalendarEntry() {
    super();

    Calendar calStartDate = Calendar.getInstance();
    // This call mutates calStartDate in place, and initializeEndDate may move it again, so both
    // must run before the dates are stored below.
    initializeStartDate(calStartDate);

    // Start Date must always be before the End Date.  To make the end date 1 hour after the start date
    // we need to move the start date back and reroll the calendar to get the hour rolled properly if necessary.
    Calendar calEndDate = Calendar.getInstance();
    initializeEndDate(calStartDate, calEndDate);

    _bbAttributes.setId(CalendarEntryDef.CREATOR_USER_ID, Id.UNSET_ID);
    _bbAttributes.setId(CalendarEntryDef.COURSE_ID, Id.UNSET_ID);
    _bbAttributes.setBbEnum(CalendarEntryDef.TYPE, Type.DEFAULT);
    _bbAttributes.setCalendar(CalendarEntryDef.START_DATE, calStartDate);
    _bbAttributes.setCalendar(CalendarEntryDef.END_DATE, calEndDate);
    _bbAttributes.setString(CalendarEntryDef.TITLE, null);
    _bbAttributes.setFormattedText(CalendarEntryDef.DESCRIPTION, new FormattedText());
  }

  /**
   * Clears only the minutes, not seconds or milliseconds, then rolls the hour. For example, 14:37
   * becomes 15:00. Because roll never carries into the day, 23:37 becomes 00:00 of the same date.
   */
  static void initializeStartDate(Calendar calStartDate) 
  {
    calStartDate.set(Calendar.MINUTE,0);

    // Roll the hour of the day up one hour (this handles the 23:00->00:00 edge condition)
    calStartDate.roll(Calendar.HOUR_OF_DAY, 1);
  }

  /**
   * Sets calEndDate one hour after calStartDate and may also change calStartDate. Both arguments
   * must be non-null. For example, a start of 23:00 rolls the end to 00:00 of the same date, which
   * is before the start. The start then becomes 00:00 and the end 01:00.
   */
  static void initializeEndDate(Calendar calStartDate, Calendar calEndDate) 
  {
    // Copy details of start date
    calEndDate.setTime(calStartDate.getTime());

    // Now move to the end date and move the hour up 1
    calEndDate.roll(Calendar.HOUR_OF_DAY, 1);

    // Fix the start and end dates if needed
    if (calStartDate.after(calEndDate))
    {
      // Set the start date equal to the end date adjust the end date forward 1 hour
      calStartDate.setTime(calEndDate.getTime());
      // After the adjustment the start is 00:00, so this roll cannot wrap and the end is always
      // exactly one hour after the start.
      calEndDate.roll(Calendar.HOUR_OF_DAY, 1);
    }
  }

  /**
   * Returns the id of the user who is on the calendar
   * @return Id
   */
  @Deprecated
  public Id getUserId() {
    // Deprecated alias that reads and writes the same attribute as the creator accessors.
    return getCreatorUserId();
  }

  /**
   * Sets the id of the user who is on the calendar
   * @param iUserId
   */
  @Deprecated
  public void setUserId(Id iUserId) {
    setCreatorUserId(iUserId);
  }

  /**
   * Returns the id of the user who has owns this entry
   * @return Id
   */
  public Id getCreatorUserId() {
    // Until set, this is Id.UNSET_ID from the constructor, which validate() reports as a missing
    // creator.
    return _bbAttributes.getSafeId(CalendarEntryDef.CREATOR_USER_ID);
  }

  /**
   * Sets the id of the user who is the owner of this entry
   * @param iCreatorUserId
   */
  public void setCreatorUserId(Id iCreatorUserId) {
    _bbAttributes.setId(CalendarEntryDef.CREATOR_USER_ID, iCreatorUserId);
  }

  /**
   * Returns the course id of the calendar which is on the calendar
   * @return Id
   */
  public Id getCourseId() {
    // Until set, this is Id.UNSET_ID. Whether a course id is required or forbidden depends on the
    // type, as checked in validate().
    return _bbAttributes.getSafeId(CalendarEntryDef.COURSE_ID);
  }

  /**
   * Sets the id of the course whose calendar has this calendar entry
   * @param iCourseId
   */
  public void setCourseId(Id iCourseId) {
    _bbAttributes.setId(CalendarEntryDef.COURSE_ID, iCourseId);
  }

  /**
   * Returns the type of the calendar entry
   * @return Type
   */
  public Type getType() {
    return (Type)_bbAttributes.getBbEnum(CalendarEntryDef.TYPE);
  }

  /**
   * Sets the type of the calendar entry
   * @param eType The type to set
   */
  public void setType(Type eType) {
    _bbAttributes.setBbEnum(CalendarEntryDef.TYPE, eType);
  }

  /**
   * Returns the Start Date of the calendar entry
   * @return Calendar
   */
  public Calendar getStartDate() {
    return _bbAttributes.getCalendar(CalendarEntryDef.START_DATE);
  }

  /**
   * Sets the Start Date of the calendar entry
   * @param cStartDate The cStartDate to set
   */
  public void setStartDate(Calendar cStartDate) {
    _bbAttributes.setCalendar(CalendarEntryDef.START_DATE, cStartDate);
  }

  /**
   * Returns the End Date of the calendar entry
   * @return Calendar
   */
  public Calendar getEndDate() {
    return _bbAttributes.getCalendar(CalendarEntryDef.END_DATE);
  }

  /**
   * Sets the End Date of the calendar entry
   * @param cEndDate The cEndDate to set
   */
  public void setEndDate(Calendar cEndDate) {
    _bbAttributes.setCalendar(CalendarEntryDef.END_DATE, cEndDate);
  }

  /**
   * Returns the Title of the calendar entry
   * @return String
   */
  @Length(max=255, message = "calendar.validation.title.length")
  public String getTitle() {
    // The @Length limit of 255 on this getter is enforced only when validate() runs the validation
    // framework, not here.
    return _bbAttributes.getSafeString(CalendarEntryDef.TITLE);
  }

  /**
   * Sets the Title of the calendar entry
   * @param strTitle The Title to set
   */
  public void setTitle(String strTitle) {
    _bbAttributes.setString(CalendarEntryDef.TITLE, strTitle);
  }

  /**
   * Returns the Description of the calendar entry
   * @return FormattedText
   */
  public FormattedText getDescription() {
    return _bbAttributes.getSafeFormattedText(CalendarEntryDef.DESCRIPTION);
  }

  /**
   * Sets the Description of the calendar entry
   * @param desc The Description to set
   */
  public void setDescription(FormattedText desc) {
    _bbAttributes.setFormattedText(CalendarEntryDef.DESCRIPTION, desc);
  }

  /* (non-Javadoc)
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType() {
    return DATA_TYPE;
  }
  /**
   * Validates the data in this object.
   */
  @Override
  public void validate() throws ValidationException {
  	
  	// Every check adds a warning to one exception instead of stopping early, so a caller sees all
  	// problems at once.
  	BundleManager bundleManager = BundleManagerFactory.getInstance();
	  BbResourceBundle resourceBundle = bundleManager.getBundle("calendar");

	  ValidationException ve = new ValidationException();

    // Check that they exist
    if ( !getCreatorUserId().isSet() )
    {
    	// The creator user id is always required, whatever the type.
    	ve.addWarning(new ValidationWarning(resourceBundle.getString("calendar.validation.warning.requiredField"),
    			                                resourceBundle.getString("calendar.validation.warning1")));
    }

    //the course Id should only exist if the calendar is for a course
    if(getType() == Type.COURSE) {
      // Only COURSE entries need a course id. INSTITUTION and PERSONAL entries are rejected below
      // if one is set.
      if ( !getCourseId().isSet() )
      {
      	ve.addWarning(new ValidationWarning(resourceBundle.getString("calendar.validation.warning.requiredField"),
      			                                resourceBundle.getString("calendar.validation.warning2")));
      }
    }
    else
    {
      if ( getCourseId().isSet() )
      {
      	ve.addWarning(new ValidationWarning(resourceBundle.getString("calendar.validation.warning.disallowedField"),
                                            resourceBundle.getString("calendar.validation.warning3")));
      }
    }
      
    // The raw attributes are read here, so a null set through setStartDate or setEndDate is
    // reported as a missing field.
    Calendar calStartDate = _bbAttributes.getCalendar(CalendarEntryDef.START_DATE);
    Calendar calEndDate = _bbAttributes.getCalendar(CalendarEntryDef.END_DATE);

    // Check that data is specified
    if ( null != calStartDate && null != calEndDate )
    {
      // Check that the dates are valid
      if ( calEndDate.getTimeInMillis() <= calStartDate.getTimeInMillis() )
      {
        // Equal start and end times are rejected too. The end must be strictly later than the
        // start.
        ve.addWarning(new ValidationWarning(resourceBundle.getString("calendar.validation.warning.invalidDate"),
                                            resourceBundle.getString("calendar.validation.warning5")));
      }
    }
    else
    {
      ve.addWarning(new ValidationWarning(resourceBundle.getString("calendar.validation.warning.requiredField"),
                                          resourceBundle.getString("calendar.validation.warning4")));
    }
    
    //call the validation framework
    ConstraintViolation[] violations = ValidatorFactory.getInstance().validate(this);
    // Adds annotation constraint violations, such as a title over 255 characters, to the same
    // warning list.
    ve.addConstraintViolations("calendar.validation.warning.invalidValue",violations, resourceBundle);
    
    // The method returns normally only if every check above produced no warning.
    if (ve.getWarnings().size() > 0) {
      throw ve;
    }
  }
  
  /**
   * @return Filter for the get queries for the DAO layer
   */
  public static final ListFilter createCourseIdFilter(Id targetCourseId)
  {
    // The filter names the getter by string, so renaming getCourseId means changing this string as
    // well.
    return new GenericFieldFilter("getCourseId", CalendarEntry.class, targetCourseId, ListFilter.Comparison.EQUALS);
  }

  /**
   * @return Filter for the get queries for the DAO layer
   */
  public static final ListFilter createTypeFilter(Type type)
  {
    // Like the course filter, this refers to getType by name.
    return new GenericFieldFilter("getType", CalendarEntry.class, type, ListFilter.Comparison.EQUALS);
  }
  
  /**
   * Type -- enumeration class to represent the type of calendar entries we can get.
   */
  public static final class Type extends BbEnum
  {
    public static final Type COURSE = new Type("COURSE");
    public static final Type INSTITUTION = new Type("INSTITUTION");
    public static final Type PERSONAL = new Type("PERSONAL");
    /**
     * The constructor uses this default, so new entries are PERSONAL.
     */
    public static final Type DEFAULT = (Type)defineDefault(PERSONAL);

    /**
     * Private constructor, use static constants
     * @param enumFieldName the field name for this calendar entry type
     */
    private Type(String enumFieldName) {
      super(enumFieldName);
    }
    /**
     * Returns the values of this enum
     *
     * @return Type[]
     */
    public static Type[] getValues() {
      return (Type[])BbEnum.getValues(Type.class);
    }

    /**
     * Helper method which converts a valid String to an enum.
     * @param externalString
     * @return Type
     * @throws IllegalArgumentException
     */
    public static Type fromExternalString(String externalString) throws IllegalArgumentException {
      // Unknown strings raise IllegalArgumentException, as declared.
      return (Type)BbEnum.fromExternalString(externalString, Type.class);
    }
  }
}
