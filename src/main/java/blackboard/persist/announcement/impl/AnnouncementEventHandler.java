/*
 * Callback contract for extensions told when an announcement is added, updated or removed.
 */
package blackboard.persist.announcement.impl;

import blackboard.data.announcement.Announcement;
import blackboard.persist.Id;

public abstract interface AnnouncementEventHandler
{
  public abstract void announcementUpdated(Announcement paramAnnouncement);
  
  public abstract void announcementAdded(Announcement paramAnnouncement);
  
  public abstract void announcementRemoved(Id paramId);
}
