/*
 * Maps one row of the eud_item table to a notification item. Its annotated fields hold dates,
 * title, owner, course and content ids, the four strings that identify the originating event,
 * flags, and default sender and receiver statuses. Constructors and setters fill these fields.
 * getSourceIdentifier reassembles the parent id, source id, source type and event type into a new
 * SourceId on every call. The setSourceId overloads turn different inputs into the stored source
 * id string and ignore empty input. equals compares nearly every field, and hashCode sums the
 * hashes of most of the compared fields.
 */
package blackboard.platform.nautilus.internal;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang.ObjectUtils;

/**
 * NotificationItem represents an Action in Nautilus.
 * <br><br>
 * Each item carries a parent id and a source id, together with a source type and an event type,
 * which identify the event in the invoking system.
 * <br><br>
 * Users are related to NotificationItems as a Sender or a Receiver through NotificationItemRecipient,
 * which also tracks the processing status for each user.
 */

@Table(value="eud_item")
public class NotificationItem extends AbstractIdentifiable
{


  /**
   * Denotes the type of <code>Action</code>.
   *
   */
  @EnumValueMapping(values={"S","A"})
  public static enum Type {

    /**
     * Events which are scheduled to start in the future, at a certain date.
     */
    SCHEDULED("S"),
    /**
     * Events which appear all at once, in response to a change in the parent system.
     */
    AVAILABLE("A");


    

    // Database key for this constant. The keys S and A repeat the annotation values in the same
    // order, so both must change together.
    private String _mappingKey;

    /**
     * Create enum value from key
     * @param key
     */
    Type(String key) {

      _mappingKey = key;

    }

    /**
     * Gets the matching database representation of this enum.
     */
    public String getMappingKey() {

      return _mappingKey;

    }

    /**
     * Returns NotificationItem.Type from key
     *
     * @param key
     * @return the enum value that corresponds to key.
     */
    public static NotificationItem.Type getTypeByKey( String key ) {

      // Does an exact, case-sensitive scan over all constants with String.equals. For example, "A"
      // returns AVAILABLE, while "a", "X" or any key that StringUtil.notEmpty rejects leaves type
      // null, and null is returned.
      NotificationItem.Type type = null;

      if ( StringUtil.notEmpty( key ) ) {

        for ( NotificationItem.Type typeVal : NotificationItem.Type.values() ) {
          if ( typeVal.getMappingKey().equals( key ) ) {
            type =  typeVal;
            break;
          }
        }

      }

      return type;

    }

  }

  /**
   * Converts a database key to a constant name through Type.getTypeByKey, so "S" gives
   * "SCHEDULED". An unknown key yields null rather than an exception.
   */
  public static String getTypeNameByKey(String key) {
    String type = null;
    NotificationItem.Type item =  NotificationItem.Type.getTypeByKey(key);
    if (item!=null) {
       type = item.name();
    }
    return type;

  }

  

  /**
   * Two mapping values for two constants, listed in the same order. Unlike Type, these constants
   * carry no key field, so nothing in this file converts between them and the letters.
   */
  @EnumValueMapping(values={"N","R"})
  public static enum RecipientSource {
    NONE, ROLES
  }

  public static final DataType DATA_TYPE = new DataType( NotificationItem.class );

  @Column(value="parent_id", def = "parentId")
  private String _parentId;

  @Column(value="start_date", def = "startDate")
  private Calendar _startDate;

  @Column(value="end_date", def = "endDate")
  private Calendar _endDate;

  /**
   * Maps the dtcreated column. It is set only by the seven-argument constructor or setDateAdded.
   */
  @Column(value="dtcreated", def = "dtcreated")
  private Calendar _dateAdded;

  @Column(value="type", def = "type")
  private Type _type;

  @Column(value="title", def = "title", multiByte=true)
  private String _title;

  @Column(value="owner_pk1", def = "ownerUserId")
  @RefersTo(User.class)
  private Id _ownerUserId;

  @Column(value="crs_contents_pk1", def = "courseContentId")
  @RefersTo(Content.class)
  private Id _courseContentId;

  @Column(value="parent_content_pk1", def = "parentContentId")
  @RefersTo(Content.class)
  private Id _parentContentId;

  @Column(value="crsmain_pk1", def = "courseId")
  @RefersTo(Course.class)
  private Id _courseId;

  @Column(value="source_id", def = "sourceId")
  private String _sourceId;

  @Column(value="source_type", def = "sourceType")
  private String _sourceType;

  @Column(value="event_type", def = "eventType")
  private String _eventType;

  @Column(value="due_date", def = "dueDate")
  private Calendar _dueDate;

  /**
   * Field initializers supply the flag defaults. No constructor changes _dataPending, _canReplace
   * or _overrideSettings, and only the seven-argument constructor sets _important.
   */
  @Column(value="data_pending_ind", def="data_pending_ind")
  private boolean _dataPending = true;

  @Column(value="can_replace_ind", def="can_replace_ind")
  private boolean _canReplace = true;

  @Column(value="important_ind", def="important_ind")
  private boolean _important = false;

  @Column(value="override_setting_ind", def="overrideSettings")
  private boolean _overrideSettings = false;

  /**
   * Both default statuses start as UNPROCESSED, and no constructor changes them.
   */
  @Column(value="default_receiver_status", def = "defaultReceiverStatus")
  private NotificationItemRecipient.Status _defaultReceiverStatus = NotificationItemRecipient.Status.UNPROCESSED;

  @Column(value="default_sender_status", def = "defaultSenderStatus")
  private NotificationItemRecipient.Status _defaultSenderStatus = NotificationItemRecipient.Status.UNPROCESSED;

  /**
   * @param courseId
   * @param title
   * @param ownerUserId
   * @param sourceIdentifier supplies the parent id, source id, source type and event type
   * @param courseContentId
   * @param dateAdded
   * @param isImportant
   */

  public NotificationItem(Id courseId, String title, Id ownerUserId, SourceId sourceIdentifier, Id courseContentId, Calendar dateAdded, boolean isImportant) {

      // All four event-identifying strings are read from the SourceId, so sourceIdentifier must
      // not be null. Type, start date, end date and due date stay null until their setters are
      // called.
      _parentId = sourceIdentifier.getParentIdString();
      _sourceId = sourceIdentifier.getSourceIdString();
      _sourceType = sourceIdentifier.getSourceType();
      _eventType = sourceIdentifier.getEventType();
      _courseId = courseId;
      _title = title;
      _ownerUserId = ownerUserId;
      _courseContentId = courseContentId;
      _dateAdded =  dateAdded;
      _important = isImportant;
  }

  public NotificationItem(Id id, String title, Type type, Date date) {

    // The Date goes through setEndDate(Date), so a null date leaves _endDate null. The dates,
    // source fields and owner stay null.
    setId(id);
    _title =title;
    _type = type;
    setEndDate(date);

  }


  public NotificationItem() {
  super();

  }

  /**
   * Copies the source id, source type and event type but leaves _parentId unchanged, unlike the
   * seven-argument constructor. Call setParentId separately when the parent changes.
   */
  public void setSourceIdentifier(SourceId sourceIdentifier) {
      _sourceId = sourceIdentifier.getSourceIdString();
      _sourceType = sourceIdentifier.getSourceType();
      _eventType = sourceIdentifier.getEventType();
  }

  public void setDateAdded(Calendar dateAdded) {

      _dateAdded = dateAdded;

  }

  public void setStartDate(Calendar startDate) {

      _startDate = startDate;

  }

  public void setEndDate(Calendar endDate) {

      _endDate = endDate;

  }

  public void setEndDate(Date endDate) {

    // Converting here lets the Calendar and Date setters be used interchangeably. getCalendarDate
    // returns null for a null date.
    _endDate = getCalendarDate(endDate);
    
  }

  private Calendar getCalendarDate(Date date) {

      Calendar calendar = null;

      if(date !=null) {
        // The new GregorianCalendar uses the default time zone and locale; only its instant is
        // taken from the date.
        calendar = new GregorianCalendar();
        calendar.setTime(date);
      }

      return calendar;

   }

  public void setType(Type type) {

      _type = type;

  }

  public SourceId getSourceIdentifier() {

     // A new SourceId is built from the current fields on every call. Changes made to the returned
     // object are not written back to this item.
     SourceId sourceId = new SourceId(  _parentId, _sourceId, _sourceType, _eventType) ;

     return sourceId;
  }

  public void setTitle(String title) {

      _title = title;

  }

  

  public void setCourseId(Id courseId) {

    _courseId = courseId;

  }

  

  public void setOwnerUserId(Id ownerUserId) {

    _ownerUserId = ownerUserId;

  }

  public void setSourceId(Id objectId) {
  
    // Only allow a change if we're given a set id
    if (objectId!=null&&objectId.isSet()) {
          // A null or unset Id is ignored and the current source id is kept. Otherwise
          // BaseSourceId.getIdAndDataType turns the Id into the stored string form.
          _sourceId = BaseSourceId.getIdAndDataType(objectId);
    }
 
  }

  public void setSourceId(String objectId, DataType type)
  {
    
    // Only allow a change if we're given an actual id and data type
    if (StringUtil.notEmpty(objectId)&&type!=null) {
          // The call is ignored when the id is empty or the data type is null. Otherwise
          // BaseSourceId combines both into the stored string.
          _sourceId = BaseSourceId.getIdAndDataType(objectId, type);
    }
 
  }

  public void setSourceId(String objectId) {

    // Only allow a change if we're given an actual id
    if (StringUtil.notEmpty(objectId)) {
        // The string is stored as given, unlike the other overloads, which pass their input
        // through BaseSourceId. Empty input is ignored, so this overload never clears an existing
        // source id.
        _sourceId = objectId;
    }

  }

  public void setSourceType(String sourceType) {

      _sourceType = sourceType;

  }

  public Calendar getStartDate() {

      return _startDate;

  }

  public Calendar getDateAdded() {

      return _dateAdded;

  }

  public Type getType() {

      return _type;

  }

  public Calendar getEndDate() {

      return _endDate;

  }

  public String getTitle() {

      return _title;

  }

  public Id getOwnerUserId() {

      return _ownerUserId;

  }

  public Id getCourseId() {

    return _courseId;

  }

  public String getSourceId() {

    return _sourceId;

  }

  public String getSourcePk1ExternalString() {

    // Both external Pk1 strings are derived by BaseSourceId from the stored strings. They
    // therefore reflect whatever form setSourceId or setParentId stored.
    return BaseSourceId.getPk1ExternalString(_sourceId);

  }

  public String getParentPk1ExternalString() {

    return BaseSourceId.getPk1ExternalString(_parentId);

  }

  public String getSourceType() {

      return _sourceType;

  }

  public Calendar getDueDate() {

      return _dueDate;

  }

  public void setDueDate(Calendar dueDate) {

      _dueDate = dueDate;

  }

  /**
   * Used to identify different events in the source system
   *
   */
  public String getEventType() {

      return _eventType;

  }

  public void setEventType(String eventType) {

    _eventType = eventType;
  }

  public boolean isDataPending() {

    return _dataPending;

  }

  public void setDataPending(boolean dataPending) {

      _dataPending = dataPending;

  }

  /**
   * Returns the same field as isDataPending, under an alternative accessor name.
   */
  public boolean getDataPending() {

      return _dataPending;

  }

  public void setParentId(String parentId) {

    _parentId = parentId;

  }

  public String getParentId() {

    return _parentId;

  }

  public Id getCourseContentId() {

    return _courseContentId;
  }
  public void setCourseContentId(Id courseContentId) {

    _courseContentId = courseContentId;
  }

  public Id getParentContentId() {
    return _parentContentId;
  }

  public void setParentContentId(Id parentContentId) {
    _parentContentId = parentContentId;
  }

  public boolean getCanReplace() {

    return _canReplace;
  }


  public void setCanReplace(boolean canReplace) {

    _canReplace = canReplace;
  }

  public boolean getImportant() {
    return _important;
  }

  public void setImportant(boolean important) {

    _important = important;
  }

  public boolean getOverrideSettings() {

    return _overrideSettings;
  }

  public void setOverrideSettings(boolean overrideSettings) {

    _overrideSettings = overrideSettings;
  }


  public NotificationItemRecipient.Status getDefaultReceiverStatus() {

    return _defaultReceiverStatus;
  }

  public void setDefaultReceiverStatus(NotificationItemRecipient.Status defaultReceiverStatus) {

    _defaultReceiverStatus = defaultReceiverStatus;
  }

  public NotificationItemRecipient.Status getDefaultSenderStatus() {

    return _defaultSenderStatus;
  }

  public void setDefaultSenderStatus(NotificationItemRecipient.Status defaultSenderStatus) {

    _defaultSenderStatus = defaultSenderStatus;

  }

  /**
   * Two NotificationItems are considered equal if they represent the same action
   */

  public boolean equals(Object other) {

    boolean isEqual = false;

    if(this == other) {
        isEqual = true;


    } else if (other instanceof NotificationItem) {

        NotificationItem otherItem = (NotificationItem)other;

        // Identity short-circuits first. Otherwise every field except _parentContentId must match.
        // Ids use null-safe ObjectUtils.equals, calendars use NautilusToolbox.compareDates,
        // strings use StringUtil.isEqual, and enums and flags use ==. Because getId takes part,
        // two items with identical content but different ids are not equal, and a null or non-item
        // argument gives false.
        isEqual =  (ObjectUtils.equals(getId(),otherItem.getId())) && NautilusToolbox.compareDates( _startDate, otherItem._startDate) &&
                NautilusToolbox.compareDates( _endDate, otherItem._endDate) && NautilusToolbox.compareDates( _dateAdded, otherItem._dateAdded) &&
                  NautilusToolbox.compareDates( _dueDate, otherItem._dueDate) && StringUtil.isEqual( _title, otherItem._title) &&
                    ObjectUtils.equals(_ownerUserId, otherItem._ownerUserId)  &&
                      ObjectUtils.equals(_courseId,otherItem._courseId) &&
                      ObjectUtils.equals(_courseContentId,otherItem._courseContentId) &&
                        StringUtil.isEqual( _sourceId,otherItem._sourceId) &&
                          StringUtil.isEqual( _sourceType, otherItem._sourceType) &&
                          StringUtil.isEqual( _eventType, otherItem._eventType) &&
                            _type == otherItem._type &&
                              _dataPending == otherItem._dataPending &&
                                _overrideSettings == otherItem._overrideSettings &&
                                  _defaultSenderStatus == otherItem._defaultSenderStatus &&
                                    _defaultReceiverStatus == otherItem._defaultReceiverStatus &&
                                      StringUtil.isEqual( _parentId, otherItem._parentId) &&
                                        _canReplace == otherItem._canReplace &&
                                          _important == otherItem._important;
    }

    return isEqual;

  }

  public int hashCode() {

    final int prime = 31;
    // Adds the null-safe hashes (0 for null) of the compared fields, leaving out the two default
    // statuses, then multiplies by 31; int overflow wraps silently. Because the hashes are added,
    // field order does not matter. For example, if every other hashed field contributes 0, the
    // default flags give Boolean hashes 1231 + 1231 + 1237 + 1237 = 4936, and 4936 * 31 = 153016.
    int hashCode = 0;

    hashCode += ObjectUtils.hashCode( getId() );
    hashCode += ObjectUtils.hashCode( _startDate );
    hashCode += ObjectUtils.hashCode( _endDate );
    hashCode += ObjectUtils.hashCode( _dateAdded );
    hashCode += ObjectUtils.hashCode( _title );
    hashCode += ObjectUtils.hashCode( _ownerUserId );
    hashCode += ObjectUtils.hashCode( _courseId );
    hashCode += ObjectUtils.hashCode( _type );
    hashCode += ObjectUtils.hashCode( _sourceId );
    hashCode += ObjectUtils.hashCode( _sourceType );
    hashCode += ObjectUtils.hashCode( _eventType );
    hashCode += ObjectUtils.hashCode( _dueDate );
    hashCode += ObjectUtils.hashCode( _dataPending );
    hashCode += ObjectUtils.hashCode( _courseContentId );
    hashCode += ObjectUtils.hashCode( _parentId );
    hashCode += ObjectUtils.hashCode( _canReplace );
    hashCode += ObjectUtils.hashCode( _important );
    hashCode += ObjectUtils.hashCode( _overrideSettings );

    return prime * hashCode;
  }

}
