/*
 * Serves course maps by joining per-course data that is built once and cached with review status
 * that is read for each call. getCourseMapData returns the CourseMapCache entry, or on a miss
 * loads the menu entries, the content lists under content entries and the staff information
 * folder, then caches the result. getItems puts the user's status map on that shared data and
 * hands it to MapItemFactory, which makes the items for either the menu entries or a content
 * item's children. invalidateCache drops the entry so that the next getItems rebuilds it.
 */
package blackboard.platform.coursemap.impl;

import blackboard.collab.data.CollabSession;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFolder;
import blackboard.data.content.ContentStatus;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.coursemap.CourseTocItem;
import blackboard.data.coursemap.MapItem;
import blackboard.data.coursemap.impl.CourseMapCache;
import blackboard.data.coursemap.impl.CourseMapData;
import blackboard.data.coursemap.impl.MapItemFactory;
import blackboard.data.discussionboard.Forum;
import blackboard.data.navigation.CourseToc;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentStatusDbLoader;
import blackboard.persist.content.StaffInfoDbLoader;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.platform.blog.Blog;
import blackboard.platform.coursemap.CourseMapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the course map from the course menu, the content trees under its content entries and the
 * staff information tree; the course part is kept in CourseMapCache, the user's review status is
 * read on each call.
 */
public class CourseMapManagerImpl implements CourseMapManager
{
  /**
   * course must be non-null because its id is read first. With a non-null rootId the root content
   * must resolve, since its lesson flag is read without a null check.
   */
  public List<MapItem> getItems(Id rootId, Course course, User user, CourseMembership membership, boolean recurse)
      throws PersistenceException
  {
    CourseMapData data = getCourseMapData(course);
    Map<Id, ContentStatus> statusMap = new HashMap<Id, ContentStatus>();
    // The status map is loaded fresh on every call and stored on the cached data under the user's
    // id, so each call's items use current status. With a null user nothing is loaded or stored.
    if (user != null)
    {
      for (ContentStatus status : ContentStatusDbLoader.Default.getInstance().loadByCourseIdAndUserId(course.getId(), user.getId()))
      {
        statusMap.put(status.getContentId(), status);
      }
      data.setUserContentStatusMap(user.getId(), statusMap);
    }

    List<MapItem> items = new ArrayList<MapItem>();
    if (rootId == null)
    {
      // Menu entries for which MapItemFactory returns null are left out, so the result can have
      // fewer items than the menu has entries.
      for (CourseToc toc : data.getCourseTocs())
      {
        CourseTocItem item = MapItemFactory.create(toc, user, membership, data, recurse);
        if (item != null)
        {
          items.add(item);
        }
      }
    }
    else
    {
      // The cached data holds only content reached from entries that target content, so a root
      // outside those trees is loaded by id instead.
      Content root = data.getContent(rootId);
      if (root == null)
      {
        root = ContentDbLoader.Default.getInstance().loadById(rootId);
      }
      items.addAll(MapItemFactory.getContentChildren(root, user, root.getIsLesson(), data, recurse));
    }
    return items;
  }

  public void invalidateCache(Id courseId)
  {
    CourseMapCache.getInstance().flushCourseMapData(courseId);
  }

  /**
   * A cache hit returns the same instance to every caller; a miss builds all parts before the data
   * is stored in the cache.
   */
  private CourseMapData getCourseMapData(Course course) throws PersistenceException
  {
    CourseMapData data = CourseMapCache.getInstance().getCourseMapData(course.getId());
    if (data != null)
    {
      return data;
    }

    data = new CourseMapData(course);
    List<CourseToc> tocs = CourseTocDbLoader.Default.getInstance().loadByCourseId(course.getId());
    data.setCourseTocs(tocs);
    boolean hasModulePage = false;
    for (CourseToc toc : tocs)
    {
      // A tree is added only for entries whose target is CONTENT and whose content id is set.
      // hasModulePage ends true if any entry is a module page: for entries [content, module, link]
      // it turns true at the second entry and stays true.
      if (toc.getTargetType() == CourseToc.Target.CONTENT && toc.getContentId().isSet())
      {
        addContentTree(data, ContentDbLoader.Default.getInstance().loadListById(toc.getContentId()));
      }
      hasModulePage = hasModulePage || toc.getTargetType() == CourseToc.Target.MODULE;
    }
    data.setModulePageEnabled(hasModulePage);

    // The staff folder becomes the root and its descendants are added; a course with no folder
    // gets no staff information.
    StaffInfoFolder staffRoot = StaffInfoDbLoader.Default.getInstance().loadFolderByCourseId(course.getId());
    if (staffRoot != null)
    {
      data.setRootStaffInfo(staffRoot);
      addStaffInfoTree(data, staffRoot);
    }

    // tool areas this map does not fill itself stay empty
    data.setForums(new ArrayList<Forum>());
    data.setGroups(new ArrayList<Group>());
    data.setCollabSessions(new ArrayList<CollabSession>());
    data.setBlogs(new ArrayList<Blog>());
    data.setContainsEntireMap(true);

    // The cache is filled only after every part above is set, so a later hit gets the whole map.
    CourseMapCache.getInstance().setCourseMapData(course.getId(), data);
    return data;
  }

  /**
   * The list holds a content item and its descendants, parents before children; the children are
   * hung under their folders in list order.
   */
  private void addContentTree(CourseMapData data, List<Content> list)
  {
    // Parents precede children in the list, so getContent finds an already added parent. The
    // parent != c test keeps an item whose parent id is its own id from becoming its own child.
    // Children are appended in list order, so they keep the order the loader returned.
    for (Content c : list)
    {
      data.addContent(c);
      Content parent = data.getContent(c.getParentId());
      if (parent instanceof ContentFolder && parent != c)
      {
        ((ContentFolder) parent).getChildren().add(c);
      }
    }
  }

  private void addStaffInfoTree(CourseMapData data, StaffInfoFolder folder)
  {
    // Recurses once per nested folder, adding each child to the data before descending into it.
    for (StaffInfo child : folder.getChildren())
    {
      data.addStaffInfo(child);
      if (child instanceof StaffInfoFolder)
      {
        addStaffInfoTree(data, (StaffInfoFolder) child);
      }
    }
  }
}
