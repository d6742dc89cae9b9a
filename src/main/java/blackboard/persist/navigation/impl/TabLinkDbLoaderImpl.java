/*
 * Loads the external links shown on a tab and caches them per tab. On a cache miss it loads the
 * system course, finds the folder in it whose TOC title is "oc_tab" plus the tab's external id,
 * and keeps only the children that are ExternalLink and currently inside their date window. The
 * filtered list is cached under a key of loader name, method and tab id, and refreshCache clears
 * every entry for that loader name.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.content.Content;
import blackboard.data.content.ExternalLink;
import blackboard.data.content.Folder;
import blackboard.data.course.Course;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.impl.ContentDbLoaderImpl;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.navigation.TabLinkDbLoader;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TabLinkDbLoaderImpl extends NewBaseDbLoader<ExternalLink> implements TabLinkDbLoader
{

  public List<ExternalLink> loadByTabId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadByTabId(id, null);
  }

  public List<ExternalLink> loadByTabId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The first part of the key, "TabLinkDbLoader", is the same name that refreshCache filters on,
    // so clearing by loader drops every tab's entry.
    CacheKey ck = new CacheKey("TabLinkDbLoader", "loadByTabId");
    ck.addParameter(id);
    CacheEh cache = _pm.getCache();
    List<ExternalLink> value = null;
    try
    {
      // A failed cache read is rethrown unchecked, while a failed cache write below becomes a
      // PersistenceException.
      value = (List<ExternalLink>) cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Error retrieving object from the cache", e);
    }

    // A cached list is returned without re-checking dates, so a link that expires after caching
    // stays visible until the cache is cleared.
    if (value != null)
    {
      return value;
    }
    
    Course sysCourse = CourseDbLoader.Default.getInstance().loadSystemCourse(con);
    ContentDbLoaderImpl cntDbLdrImpl = (ContentDbLoaderImpl) getLoader("ContentDbLoader");

    // links of a tab are the children of the system course folder named after the tab
    Folder f = (Folder) cntDbLdrImpl.loadByTocTitleAndCourseId("oc_tab" + id.toExternalString(),
        sysCourse.getId(), con, true);
    List<Content> l = f.getChildren();

    value = new ArrayList<ExternalLink>();
    for (int i = 0; i < l.size(); i++)
    {
      Content cnt = l.get(i);
      Calendar calStart = cnt.getStartDate();
      Calendar calEnd = cnt.getEndDate();
      // The current time is read again for each child rather than once for the whole list.
      Calendar calNow = Calendar.getInstance();
      boolean bOutdated = false;
      // Dates are checked only when a start date is set, so a link with no start date is kept
      // whatever its end date. Example: a start of yesterday and an end of tomorrow keeps the
      // link, a start equal to now or later drops it, and an end at or before now drops it.
      if (calStart != null)
      {
        if (!calStart.before(calNow))
        {
          bOutdated = true;
        }
        if (!bOutdated && calEnd != null)
        {
          if (!calEnd.after(calNow))
          {
            bOutdated = true;
          }
        }
      }

      // Children of any other content type are left out even when their dates are current.
      if ((cnt instanceof ExternalLink) && !bOutdated)
      {
        value.add((ExternalLink) cnt);
      }
    }
    
    try
    {
      // An empty list is cached too, so a tab with no current links is not reloaded until the
      // cache is cleared.
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return value;
  }

  public void refreshCache()
  {
    FilterCacheByLoader filter = new FilterCacheByLoader("TabLinkDbLoader");
    _pm.getCache().clear(filter);
  }


  public String getCacheFileName()
  {
    return "tab_link.db";
  }

}
