/*
 * Passes announcement add, update and remove events to every handler registered at the
 * "blackboard.platform.announcementEventHandler" extension point. The handler list is fetched
 * fresh from the extension registry on each call. Handlers run one after another with no exception
 * handling, so an exception from one handler stops the rest and reaches the caller.
 */
package blackboard.persist.announcement.impl;

import blackboard.data.announcement.Announcement;
import blackboard.persist.Id;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

public class AnnouncementEventManager
{
  public static void registerAnnouncementAdded(Announcement obj)
  {
    Collection<AnnouncementEventHandler> handlers = getHandlers();
    for (AnnouncementEventHandler handler : handlers) {
      handler.announcementAdded(obj);
    }
  }
  
  public static void registerAnnouncementUpdated(Announcement obj)
  {
    Collection<AnnouncementEventHandler> handlers = getHandlers();
    for (AnnouncementEventHandler handler : handlers) {
      handler.announcementUpdated(obj);
    }
  }
  
  public static void registerAnnouncementRemoved(Id id)
  {
    Collection<AnnouncementEventHandler> handlers = getHandlers();
    for (AnnouncementEventHandler handler : handlers) {
      handler.announcementRemoved(id);
    }
  }
  
  /**
   * Looked up on every event rather than cached, so the current registry contents are always used.
   */
  private static Collection<AnnouncementEventHandler> getHandlers()
  {
    return ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.announcementEventHandler");
  }
}
