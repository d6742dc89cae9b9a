/*
 * Maps one eud_item_recipient row. The row links a user, and optionally a group, to a notification
 * item, with the user's role as sender or receiver, a processing status, a UUID and a reminded
 * flag. Status and Type each keep a one-letter database key and offer a static lookup from key
 * back to constant. equals and hashCode use the same eight values, so a recipient used as a hash
 * key must not have those fields changed while it is stored.
 */
package blackboard.platform.nautilus.internal;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Group;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.util.StringUtil;

import org.apache.commons.lang.ObjectUtils;

/**
 * Links a user to a NotificationItem, either as a Sender or as a Receiver, and tracks the
 * processing status of the item for that user.
 */
@Table( value = "eud_item_recipient" )
public class NotificationItemRecipient
    extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType( NotificationItemRecipient.class );

  @EnumValueMapping( values = {
      "U", "N", "F", "D", "Z"
  } )
  public static enum Status
  {
        /**
     * Pending receiver.
     */
    UNPROCESSED( "U" ),
    /**
     * indicates that an item or delivery has been notified.
     */
    NOTIFIED( "N" ),
    /**
     * indiciates that the item or delivery has failed.
     */
    FAILED( "F" ),
    /**
     * indicates that the user has deleted an item or delivery.
     */
    DELETED( "D" ),
    NEUTER( "Z" );

    // Database key for the constant. The five keys repeat the annotation values in the same order,
    // with NEUTER using Z.
    private String _statusKey;

    /**
     * Create enum value from key
     *
     * @param key
     */
    Status( String key )
    {

      _statusKey = key;

    }

    /**
     * Gets the matching database representation of this enum.
     */
    public String getStatusKey()
    {

      return _statusKey;

    }

    /**
     * Returns NotificationItemRecipient.Status from key
     *
     * @param key
     * @return the enum value that corresponds to key.
     */
    public static Status getStatusByKey( String key )
    {

      // Does an exact, case-sensitive scan of all constants. For example, "F" gives FAILED, while
      // "f", an unmatched letter, or a key that StringUtil.notEmpty rejects returns null, so
      // callers must handle null.
      Status status = null;

      if ( StringUtil.notEmpty( key ) )
      {

        for ( Status statusVal : Status.values() )
        {
          if ( statusVal.getStatusKey().equals( key ) )
          {
            status = statusVal;
            break;
          }
        }

      }

      return status;

    }

  }

  @EnumValueMapping( values = {
      "S", "R"
  } )
  public static enum Type
  {
    /**
     * Sender.
     */
SENDER( "S" ),
    /**
     * Receiver.
     */
RECEIVER( "R" );

    private String _typeKey;

    Type( String key )
    {

      _typeKey = key;

    }

    /**
     * Gets the Type database key
     *
     * @return database key
     */
    public String getTypeKey()
    {
      return _typeKey;
    }

    /**
     * Returns NotificationItemRecipient.Type from key
     *
     * @param key
     * @return the enum value that corresponds to key.
     */
    public static Type getTypeByKey( String key )
    {

      // Works like Status.getStatusByKey: "S" gives SENDER, "R" gives RECEIVER, and anything else
      // gives null.
      Type type = null;

      if ( StringUtil.notEmpty( key ) )
      {

        for ( Type typeVal : Type.values() )
        {
          if ( typeVal.getTypeKey().equals( key ) )
          {
            type = typeVal;
            break;
          }
        }
      }
      return type;

    }

  }

  @Column( value = "user_pk1", def = "userId" )
  @RefersTo( User.class )
  private Id _userId;

  @Column( value = "eud_item_pk1", def = "eudItemId" )
  @RefersTo( NotificationItem.class )
  private Id _notificationItemId;

  /**
   * Group id is a column separate from the user. The five-argument constructor accepts it, and the
   * no-argument constructor leaves it null.
   */
  @Column( value = "group_pk1", def = "groupId" )
  @RefersTo( Group.class )
  private Id _groupId;

  @Column( value = "status", def = "status" )
  private Status _status;

  @Column( value = "type", def = "type" )
  private Type _type;
  
  @Column( value = "uuid", def = "uuid" )
  private String _uuid;


  /**
   * Defaults to false; neither constructor sets it.
   */
  @Column( value = "reminded_ind", def = "reminded_ind" )
  // Has the user already been reminded?
  private boolean _reminded = false;

  public NotificationItemRecipient( Id notificationItemId, Id userId, Status status, Type type, Id groupId )
  {
    // The UUID is not a constructor argument and stays null until setUUID is called.
    super();
    _notificationItemId = notificationItemId;
    _userId = userId;
    _status = status;
    _type = type;
    _groupId = groupId;

  }

  public NotificationItemRecipient()
  {
  }

  public void setStatus( Status status )
  {
    _status = status;

  }

  public void setType( Type type )
  {
    _type = type;

  }

  public void setNotificationItemId( Id notificationItemId )
  {
    _notificationItemId = notificationItemId;

  }

  public void setUserId( Id userId )
  {
    _userId = userId;

  }

  public void setGroupId( Id groupId )
  {
    _groupId = groupId;

  }

  public Status getStatus()
  {
    return _status;

  }

  public Type getType()
  {
    return _type;

  }

  public Id getUserId()
  {
    return _userId;

  }

  public Id getGroupId()
  {
    return _groupId;

  }

  public Id getNotificationItemId()
  {
    return _notificationItemId;

  }

  public boolean getReminded()
  {
    return _reminded;
  }

  public void setReminded( boolean reminded )
  {
    _reminded = reminded;
  }

  public String getUUID()
  {
    
    return _uuid;
    
  }
  
  public void setUUID(String uuid)
  {
    
    _uuid = uuid;
    
  }
  
  @Override
  public boolean equals( Object other )
  {

    boolean isEqual = false;

    if ( this == other )
    {
      isEqual = true;

    }
    else if ( other instanceof NotificationItemRecipient )
    {

      NotificationItemRecipient otherRecipient = (NotificationItemRecipient) other;

      // Identity is checked first. Then all eight values must match, using null-safe comparison
      // for the ids and the UUID and == for the enums and the flag. A null or non-recipient
      // argument gives false.
      isEqual = ( ObjectUtils.equals( this.getId(), otherRecipient.getId() ) ) &&
                (ObjectUtils.equals( _notificationItemId, otherRecipient._notificationItemId ) ) &&
                (ObjectUtils.equals( _userId, otherRecipient._userId ) ) &&
                _status == otherRecipient._status &&
                _type == otherRecipient._type &&
                _reminded == otherRecipient._reminded &&
                (ObjectUtils.equals( _groupId, otherRecipient._groupId ) ) &&
                (ObjectUtils.equals( _uuid, otherRecipient._uuid ) );
    }

    return isEqual;

  }

  @Override
   public int hashCode()
   {
     final int prime = 31;
     // Sums the null-safe hashes (0 for null) of the same eight values that equals compares, then
     // multiplies by 31. Field order does not matter and overflow wraps. For example, if only
     // _reminded contributed, false hashes as 1237 and the result is 1237 * 31 = 38347.
     int hashCode = 0;

     hashCode += ObjectUtils.hashCode(getId());
     hashCode += ObjectUtils.hashCode(_notificationItemId);
     hashCode += ObjectUtils.hashCode(_userId);
     hashCode += ObjectUtils.hashCode(_status);
     hashCode += ObjectUtils.hashCode(_type);
     hashCode += ObjectUtils.hashCode(_reminded);
     hashCode += ObjectUtils.hashCode(_groupId);
     hashCode += ObjectUtils.hashCode(_uuid);

     return  prime * hashCode;
   }

}
