/*
 * Static helpers that read display data for a group space. One finds the UI style of the layout
 * tied to the group's tab. The other finds the navigation items for the group's available tools
 * that the current user can access, sorted by display label. Both log persistence failures and
 * rethrow them as unchecked PersistenceRuntimeException.
 */
package blackboard.platform.group.impl;

import blackboard.base.GenericFieldComparator;
import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Group;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.portal.data.Layout;
import blackboard.portal.persist.LayoutDbLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupSpaceUtil
{
	/**
	 * @return the UIStyle associated with a Group Space
	 */
	public static String getUIStyle(Group group)
	{
		String result = null;

		// A null group returns null without touching the database.
		if (group == null)
			return null;

		try
		{
			// If the tab id is null or unset, the result stays null. Otherwise the default layout
			// for that tab supplies the style.
			if (group.getTabId() != null && group.getTabId().isSet())
			{
				Layout layout = LayoutDbLoader.Default.getInstance().loadDefaultByTabId(group.getTabId());
				result = layout.getUIStyle();
			}
			return result;
		}
		catch (PersistenceException e)
		{
			LogServiceFactory.getInstance().logError("Could not load Group Space LayoutUIStyle", e);
			throw new PersistenceRuntimeException("Could not load Group Space LayoutUIStyle", e);
		}
	}

	/**
	 * @return the list of NavigationItemControls associated with the tools
	 *         of the group
	 */
	public static List<NavigationItemControl> getAvailableGroupTools(Group group)
	{
		List<NavigationItemControl> returnList = new ArrayList<NavigationItemControl>();
		try
		{
			List<AvailableGroupTool> tools = group.getAvailableTools();
			NavigationItemControl nic = NavigationItemControl.createInstance("agroup");
			nic.loadParent();
			// The children of the "agroup" navigation item are the candidate tool entries. The
			// parent is loaded first.
			List<NavigationItemControl> navItems = nic.loadChildren();
			for (NavigationItemControl childNic : navItems)
				for (AvailableGroupTool tool : tools)
				{
					// A child is kept when its application equals a tool's handle and the user has
					// access. If two tools share a handle, the child is added twice.
					if (childNic.getNavigationItem().getApplication().equals(tool.getApplicationHandle()) && childNic.userHasAccess())
						returnList.add(childNic);
				}
			Collections.sort(returnList, new GenericFieldComparator("getDisplayLabel", NavigationItemControl.class));
			return returnList;
		}
		catch (Exception e)
		{
			LogServiceFactory.getInstance().logError("Error calculating available group tools", e);
			throw new PersistenceRuntimeException("Error calculating available group tools", e);
		}
	}
}
