/*
 * Keeps per-session, per-course maps of ExtendedNotificationItem in the Ehcache cache named
 * nautilusCache, each map keyed by recipient id. A lazily created singleton registers the cache
 * and records the default database instance name, which is part of every key. Callers store a
 * collection with cacheExtendedNotifications and read it back as a NotificationBolus stamped with
 * its cache time. Entries are dropped by session prefix or by recipient id, and
 * getFormattedCacheContents renders each live entry as text.
 */
package blackboard.platform.nautilus.service.internal;

import blackboard.data.user.User;
import blackboard.db.BbDatabase;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.internal.ExtendedNotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

public class NautilusCache
{
  /**
   * Created on the first getInstance call. getInstance is synchronized, so concurrent first calls
   * build only one instance.
   */
  private static NautilusCache _nautilusCache = null;

  private static String EXTENDED_NOTIFICATIONS_PREFIX = "extendedNotifications:";

  private static String VIRTUAL_INSTALLATION = "vi:bbuid:";
  public static final String CACHE_NAME = "nautilusCache";
  /**
   * Stays null if getDefaultInstanceName fails, and the keys then contain the text null.
   */
  private String _viUID = null;

  private NautilusCache()
  {
    CacheEh cache = CacheEh.getInstance();
    // Any failure here is only logged, so getInstance still returns an object even when the cache
    // was not registered.
    try {
      this._viUID = BbDatabase.getDefaultInstanceName();

      CacheProperties cp = new CacheProperties("nautilusCache");
      cache.addCache("nautilusCache", cp.getCacheProperties());
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError("Problem instantiating Nautilus Cache", e);
    }
  }

  public static synchronized NautilusCache getInstance()
  {
    if (_nautilusCache == null) {
      _nautilusCache = new NautilusCache();
    }
    return _nautilusCache;
  }

  public void clearAll() throws Exception {
    CacheEh.getInstance().getCache("nautilusCache").removeAll();
  }

  public void clearCache(String sessionId)
    throws Exception
  {
    Cache cache = CacheEh.getInstance().getCache("nautilusCache");

    // getKeysWithExpiryCheck skips expired entries. A prefix built with a null course id matches
    // this session's entries for every course as well as the course-less one.
    List keys = cache.getKeysWithExpiryCheck();
    String keyPrefix = getCacheKey(sessionId, null);
    for (Object key : keys) {
      String keyStr = (String)key;

      if (keyStr.startsWith(keyPrefix))
        cache.remove(keyStr);
    }
  }

  public void cacheExtendedNotifications(Collection<ExtendedNotificationItem> notifications, String sessionId, Id courseId)
  {
    // Keyed by recipient id, so when two items share a recipient id only the later one stays in
    // the map.
    HashMap indexedNotifications = new HashMap();

    for (ExtendedNotificationItem notification : notifications)
    {
      indexedNotifications.put(notification.getRecipientId(), notification);
    }
    try
    {
      // Replaces any map already stored under the same session and course. A failure is logged and
      // not rethrown.
      CacheEh.getInstance().putEntryInCache("nautilusCache", getCacheKey(sessionId, courseId), indexedNotifications);
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError("Error putting notifications in cache", e);
    }
  }

  public NotificationBolus getNotifications(String sessionId, Id courseId)
  {
    Element el = null;

    try {
      el = CacheEh.getInstance().getCacheEntry("nautilusCache", getCacheKey(sessionId, courseId));
    } catch (Exception e) {
      NautilusToolbox.logError("Error loading notifications from cache", e);
    }

    // Null means either no entry or a failed lookup (which is logged). Callers cannot tell the two
    // apart from the return value.
    if (el == null) {
      return null;
    }

    HashMap notifications = (HashMap)el.getObjectValue();

    // values() is a live view of the cached map, so later removeRecipients calls for this session
    // also shrink the returned collection. The date is when the element was created in the cache.
    return new NotificationBolus(notifications.values(), new Date(el.getCreationTime()));
  }

  public void removeRecipient(Id recipientId, String sessionId)
    throws NotificationException
  {
    ArrayList list = new ArrayList();
    list.add(recipientId);

    removeRecipients(list, sessionId);
  }

  public void removeRecipients(List<Id> recipientsIds, String sessionId) throws NotificationException
  {
    Cache cache = null;
    try {
      cache = CacheEh.getInstance().getCache("nautilusCache");
    } catch (Exception e) {
      throw new NotificationException("Error getting cache", e);
    }
    List<String> keys = cache.getKeysWithExpiryCheck();
    String keyPrefix = getCacheKey(sessionId, null);
    for (String keyStr : keys)
      if (keyStr.startsWith(keyPrefix))
      {
        // The element's map is changed in place, and nothing is put back into the cache
        // afterwards.
        Element el = cache.get(keyStr);
        if (null == el) {
          continue;
        }
        HashMap notifications = (HashMap)el.getObjectValue();
        for (Id recipientId : recipientsIds)
          notifications.remove(recipientId);
      }
  }

  public String getFormattedCacheContents()
  {
    Cache cache = null;
    StringBuilder buf = new StringBuilder();
    try
    {
      cache = CacheEh.getInstance().getCache("nautilusCache");
    } catch (Exception e) {
      // NotificationException is thrown here although the method has no throws clause, so it is an
      // unchecked exception.
      throw new NotificationException("Error getting cache", e);
    }
    List<String> keys = cache.getKeysWithExpiryCheck();
    for (String keyStr : keys)
    {
      Element element = cache.get(keyStr);
      if (null == element) {
        continue;
      }
      HashMap<Id, ExtendedNotificationItem> cacheElement = (HashMap)element.getObjectValue();

      SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");

      Date expireDate = new Date(element.getExpirationTime());
      Date lastAccessTime = new Date(element.getLastAccessTime());

      buf.append(keyStr + "\n");
      buf.append("=========================================\n");
      buf.append("Expires: " + formatter.format(expireDate) + "\n");
      buf.append("Last Access: " + formatter.format(lastAccessTime) + "\n");

      // The user line comes from the first item's recipient only, looked up through the store
      // manager and UserDbLoader. A failed user load writes an error line instead of stopping the
      // dump.
      if (cacheElement.values() != null && !cacheElement.isEmpty()) {
        ExtendedNotificationItem firstItem = (ExtendedNotificationItem)cacheElement.values().iterator().next();
        if (firstItem != null) {
          Id recipientId = firstItem.getRecipientId();
          NotificationItemRecipient recipient = InternalNotificationStoreManagerFactory.getInstance().getNotificationRecipient(recipientId);

          if (recipient != null)
          {
            try
            {
              User user = (User)UserDbLoader.Default.getInstance().loadById(recipient.getUserId());

              if (user != null)
                buf.append("User: " + user.getUserName() + "\n");
            }
            catch (Exception e)
            {
              buf.append("User: [Error retrieving user name for user id: " + recipient.getUserId() + "]\n");
            }
          }
        }
      }

      // One line is written per cached item. An empty map produces only the header and the blank
      // lines.
      for (ExtendedNotificationItem item : cacheElement.values()) {
        buf.append("Source: " + item.getSourceType() + "  Event: " + item.getEventType() + "  Title: " + item.getTitle() + "\n");
      }

      buf.append("\n\n");
    }

    return buf.toString();
  }

  /**
   * Pairs a cached notification collection with the time its cache element was created.
   * getNotifications builds one on each hit.
   */
  public static class NotificationBolus
  {
    private Collection<ExtendedNotificationItem> notifications = null;
    private Date dateAdded = null;

    public NotificationBolus(Collection<ExtendedNotificationItem> notifications, Date dateAdded)
    {
      this.notifications = notifications;
      this.dateAdded = dateAdded;
    }

    public Collection<ExtendedNotificationItem> getNotifications() {
      return this.notifications;
    }

    public Date getDateAdded() {
      return this.dateAdded;
    }
  }

  private String getCacheKey(String sessionId, Id courseId) {
    // Example: instance name X, session S and course C give vi:bbuid:X:extendedNotifications:S:C.
    // With a null course, the trailing colon and id are dropped, which yields the prefix that
    // clearCache and removeRecipients match on.
    return VIRTUAL_INSTALLATION + this._viUID + ":" + EXTENDED_NOTIFICATIONS_PREFIX + sessionId + (courseId == null ? "" : new StringBuilder().append(":").append(courseId.toExternalString()).toString());
  }
}
