/*
 * Decides whether the tool page reached through a navigation item is marked as the course's entry
 * point. isCourseEntryPoint first filters the item with isToolPageEntryType, then maps the tool's
 * application to its COURSE_ENTRY navigation item and checks the course's menu entries stored
 * under that item's internal handle.
 */
package blackboard.platform.coursemenu.impl;

import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.coursemenu.CourseEntryPointSupport;
import blackboard.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ToolPageCourseEntryPointSupport implements CourseEntryPointSupport
{
  public ToolPageCourseEntryPointSupport() {}
  
  public boolean isCourseEntryPoint(HttpServletRequest request, NavigationItemControl nic, Context context)
    throws Exception
  {
    boolean isEntryPoint = false;
    // A null control, or an item that fails the type test, yields false with no database lookup.
    if ((nic != null) && (isToolPageEntryType(nic.getNavigationItem())))
    {
      NavigationItemDbLoader navItemLoader = NavigationItemDbLoader.Default.getInstance();
      // The item in hand may be a CP_ENTRY item, so the tool's COURSE_ENTRY item is loaded to get
      // the handle the course's menu entries are stored under.
      NavigationItem navItem = navItemLoader.loadByApplicationAndComponentType(
        nic.getNavigationItem().getApplication(), 
        NavigationItem.ComponentType.COURSE_ENTRY);
      
      List<CourseToc> tocList = CourseTocDbLoader.Default.getInstance().loadByCourseIdAndInternalHandle(
        context.getCourseId(), navItem.getInternalHandle());
      if (tocList != null)
      {
        for (CourseToc toc : tocList)
        {
          // Returns true as soon as any matching entry is flagged; a null list or no flagged entry
          // leaves the result false.
          if (toc.getIsEntryPoint()) {
            return toc.getIsEntryPoint();
          }
        }
      }
    }
    return isEntryPoint;
  }
  
  private boolean isToolPageEntryType(NavigationItem ni)
  {
    boolean isEntryType = false;
    
    if (ni != null)
    {
      // Example: a non-SYSTEM item with component type CP_ENTRY passes this step, while a SYSTEM
      // item fails whatever its component type.
      isEntryType = (!ni.getNavigationType().equals(NavigationItem.NavigationType.SYSTEM)) && ((ni
        .getComponentType().equals(NavigationItem.ComponentType.COURSE_ENTRY)) || 
        (ni.getComponentType().equals(NavigationItem.ComponentType.CP_ENTRY)));
      

      // Content areas are excluded by their application string; an item with an empty application
      // passes.
      isEntryType = (isEntryType) && ((StringUtil.isEmpty(ni.getApplication())) || (!CourseNavigationApplicationType.CONTENT_AREA
        .getApplicationString().equals(ni.getApplication())));
    }
    
    return isEntryType;
  }
}
