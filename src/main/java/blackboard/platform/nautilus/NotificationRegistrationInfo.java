package blackboard.platform.nautilus;

import blackboard.platform.nautilus.service.NotificationActors;

/**
 * Represents the information that would be needed to recreate a distributable/notification
 * item in the Nautilus system that could have been missed.
 *
 *
 */
public class NotificationRegistrationInfo  {
  private DiscoverableItem _notification;
  private NotificationActors _senders;
  private NotificationActors _receivers;
  
  /**
   * Bundles an item with its senders and receivers so that a notification that was missed can be
   * created again.
   */
  public NotificationRegistrationInfo(DiscoverableItem notification, NotificationActors senders, NotificationActors receivers)
  {
    _notification = notification;
    _senders = senders;
    _receivers = receivers;
  }

  /**
   * @return the notification
   */
  public DiscoverableItem getNotification()
  {
    return _notification;
  }

  /**
   * @return the senders
   */
  public NotificationActors getSenders()
  {
    return _senders;
  }

  /**
   * @return the recipients
   */
  public NotificationActors getReceivers()
  {
    return _receivers;
  }

  /**
   * @param notification - the notification to set
   */
  public void setNotification(DiscoverableItem notification)
  {
    this._notification = notification;
  }

  /**
   * @param senders - the senders to set
   */
  public void setSenders(NotificationActors senders)
  {
    this._senders = senders;
  }

  /**
   * @param receivers - the recipients to set
   */
  public void setReceivers(NotificationActors receivers)
  {
    this._receivers = receivers;
  }

}
