/*
 * Keeps two pairs of concurrent maps, one pair for applications and one for items. Each put and
 * flush writes both maps of its pair, so a lookup by id and a lookup by course plus name see the
 * same entries. Keys are external id strings, or a course's external id joined to a name by key.
 * One instance is created with the class and reached through getInstance.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.Id;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of per-course navigation applications and items, keyed by id and by course
 * plus application (or internal handle).
 */
public class NavigationCache
{
  /**
   * Created when the class initializes; the private constructor keeps it the only instance.
   */
  private static final NavigationCache _instance = new NavigationCache();

  private final Map<String, CourseNavigationApplication> _appsById = new ConcurrentHashMap<String, CourseNavigationApplication>();
  private final Map<String, CourseNavigationApplication> _appsByCourseAndApp = new ConcurrentHashMap<String, CourseNavigationApplication>();
  private final Map<String, CourseNavigationItem> _itemsById = new ConcurrentHashMap<String, CourseNavigationItem>();
  private final Map<String, CourseNavigationItem> _itemsByCourseAndHandle = new ConcurrentHashMap<String, CourseNavigationItem>();

  public static NavigationCache getInstance()
  {
    return _instance;
  }

  private NavigationCache()
  {
  }

  /**
   * Course "c1" and handle "tools" give "c1|tools"; put, get and flush all build keys this way.
   */
  private static String key(String courseId, String name)
  {
    return courseId + "|" + name;
  }

  public CourseNavigationApplication getCourseNavAppById(String id)
  {
    return _appsById.get(id);
  }

  public CourseNavigationApplication getCourseNavAppByCourseIdAndApp(String courseId, String application)
  {
    return _appsByCourseAndApp.get(key(courseId, application));
  }

  public void putCourseNavAppInCache(CourseNavigationApplication app)
  {
    // A null argument is ignored rather than stored; ConcurrentHashMap rejects null values anyway.
    if (app == null)
    {
      return;
    }
    _appsById.put(app.getId().toExternalString(), app);
    // The key uses the course's external id string, so callers of getCourseNavAppByCourseIdAndApp
    // must pass that same form for the lookup to match.
    _appsByCourseAndApp.put(key(app.getCourseId().toExternalString(), app.getApplication()), app);
  }

  /**
   * Applications can only be flushed all at once; no method removes a single application.
   */
  public void flushAllCourseNavApps()
  {
    _appsById.clear();
    _appsByCourseAndApp.clear();
  }

  public CourseNavigationItem getCourseNavItemById(String id)
  {
    return _itemsById.get(id);
  }

  public CourseNavigationItem getCourseNavItemByCourseIdAndInternalHandle(String courseId, String internalHandle)
  {
    return _itemsByCourseAndHandle.get(key(courseId, internalHandle));
  }

  public void putCourseNavItemInCache(CourseNavigationItem item)
  {
    if (item == null)
    {
      return;
    }
    _itemsById.put(item.getId().toExternalString(), item);
    _itemsByCourseAndHandle.put(key(item.getCourseId().toExternalString(), item.getInternalHandle()), item);
  }

  public void flushCourseNavItemById(String id)
  {
    // The removed item supplies the course and handle for its second key; an id that is not cached
    // removes nothing.
    CourseNavigationItem item = _itemsById.remove(id);
    if (item != null)
    {
      _itemsByCourseAndHandle.remove(key(item.getCourseId().toExternalString(), item.getInternalHandle()));
    }
  }

  public void flushCourseNavItemsByCourseId(Id courseId)
  {
    // The prefix ends in "|", so flushing course "12" leaves keys of course "123" alone.
    String prefix = key(courseId.toExternalString(), "");
    // Removes matches through the iterator, which ConcurrentHashMap iterators allow while other
    // threads update the map; each entry's value gives the id for the other map.
    for (Iterator<Map.Entry<String, CourseNavigationItem>> it = _itemsByCourseAndHandle.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry<String, CourseNavigationItem> e = it.next();
      if (e.getKey().startsWith(prefix))
      {
        _itemsById.remove(e.getValue().getId().toExternalString());
        it.remove();
      }
    }
  }

  public void flushAllCourseNavItems()
  {
    _itemsById.clear();
    _itemsByCourseAndHandle.clear();
  }
}
