/*
 * Maps one eud_item_role row that ties a notification item to an entitlement string for either its
 * senders or its receivers. It reuses NotificationItemRecipient.Type to mark which side. equals
 * and hashCode cover the same four values: row id, item id, type and entitlement.
 */
package blackboard.platform.nautilus.internal;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import org.apache.commons.lang.ObjectUtils;

@Table( value = "eud_item_role" )
public class NotificationItemRole
    extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType( NotificationItemRole.class );

  @Column( value = "eud_item_pk1", def = "eudItemId" )
  @RefersTo( NotificationItem.class )
  private Id _notificationItemId;

  @Column( value = "type", def = "type" )
  private NotificationItemRecipient.Type _type;

  @Column( value = "entitlement_entitlement_uid", def = "entitlement" )
  private String _entitlement;

  /**
   * Argument order is item id, type, entitlement. The entitlement is stored as given, with no
   * check.
   */
  public NotificationItemRole( Id notificationItemId, NotificationItemRecipient.Type type, String entitlement )
  {
    super();
    _notificationItemId = notificationItemId;
    _entitlement = entitlement;
    _type = type;

  }

  public void setType( NotificationItemRecipient.Type newType )
  {
    _type = newType;
  }

  public NotificationItemRecipient.Type getType()
  {
    return _type;
  }

  public NotificationItemRole()
  {
  }

  public void setNotificationItemId( Id notificationItemId )
  {
    _notificationItemId = notificationItemId;

  }

  public Id getNotificationItemId()
  {
    return _notificationItemId;

  }

  public void setEntitlement( String entitlement )
  {
    _entitlement = entitlement;

  }

  public String getEntitlement()
  {
    return _entitlement;

  }

  @Override
  public boolean equals( Object other )
  {

    boolean isEqual = false;

    if ( this == other )
    {
      isEqual = true;

    }
    else if ( other instanceof NotificationItemRole )
    {

      NotificationItemRole otherRole = (NotificationItemRole) other;

      // Uses null-safe comparison for the ids and the entitlement and == for the enum. Anything
      // that is not a NotificationItemRole, null included, gives false.
      isEqual =  (ObjectUtils.equals( this.getId(), otherRole.getId() ) ) &&
                (ObjectUtils.equals( _notificationItemId, otherRole._notificationItemId ) ) &&
                _type == otherRole._type &&
                (ObjectUtils.equals( _entitlement, otherRole._entitlement ) ) ;
    }

    return isEqual;

  }

  @Override
   public int hashCode()
   {
     final int prime = 31;
     int hashCode = 0;

     // Order-independent sum of null-safe hashes, times 31. For example, if every hash were 0
     // except an entitlement hashing to 10, the result would be 310.
     hashCode += ObjectUtils.hashCode(getId());
     hashCode += ObjectUtils.hashCode(_notificationItemId);
     hashCode += ObjectUtils.hashCode(_type);
     hashCode += ObjectUtils.hashCode(_entitlement);

     return  prime * hashCode;
   }

}
