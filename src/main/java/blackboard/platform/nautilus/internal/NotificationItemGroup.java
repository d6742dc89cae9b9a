/*
 * Maps one eud_item_group row that links a notification item to a course group by their two ids.
 * It has plain getters and setters and a no-argument constructor that leaves both ids null.
 */
package blackboard.platform.nautilus.internal;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Group;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table( value = "eud_item_group" )
public class NotificationItemGroup
    extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType( NotificationItemGroup.class );

  @Column( value = "eud_item_pk1",
           def = "eudItemId" )
  @RefersTo( NotificationItem.class )
  private Id _notificationItemId;

  @Column( value = "groups_pk1",
           def = "groupId" )
  @RefersTo( Group.class )
  private Id _groupId;

  public NotificationItemGroup()
  {
    // Delegates with nulls, so both ids start as null.
    this( null, null );
  }

  /**
   * Note the argument order: the group id comes first and the notification item id second, the
   * reverse of the field declarations.
   */
  public NotificationItemGroup( Id groupId, Id notificationItemId )
  {
    _groupId = groupId;
    _notificationItemId = notificationItemId;
  }

  /**
   * @return The ID of the group
   */
  public Id getGroupId()
  {
    return _groupId;
  }

  /**
   * @return The ID of the notification item
   */
  public Id getNotificationItemId()
  {
    return _notificationItemId;
  }

  /**
   * @param groupId
   *          The ID of the group
   */
  public void setGroupId( Id groupId )
  {
    _groupId = groupId;
  }

  /**
   * @param notificationItemId
   *          The ID of the notification item
   */
  public void setNotificationItemId( Id notificationItemId )
  {
    _notificationItemId = notificationItemId;
  }

}
