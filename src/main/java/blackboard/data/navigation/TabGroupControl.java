package blackboard.data.navigation;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.navigation.impl.TabGroupDAO;
import blackboard.persist.navigation.impl.TabGroupInstRolesDAO;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a tab group to answer whether a user or an institution role may see it.
 */
public class TabGroupControl
{
  private final TabGroup _tabGroup;

  private TabGroupControl(TabGroup tabGroup)
  {
    _tabGroup = tabGroup;
  }

  public static TabGroupControl createInstance(TabGroup tabGroup)
  {
    return new TabGroupControl(tabGroup);
  }

  /**
   * Access of the user of the current context, through the user's institution role.
   */
  public boolean userHasAccess()
  {
    // With no context or no user the role stays null, so only unrestricted groups are open.
    Id roleId = null;
    Context ctx = ContextManagerFactory.getInstance().getContext();
    User user = (ctx == null) ? null : ctx.getUser();
    if (user != null)
    {
      roleId = user.getPortalRoleId();
    }
    return userHasAccess(roleId);
  }

  /**
   * An unrestricted group is open to all; a restricted one only to the roles tied to it.
   */
  public boolean userHasAccess(Id roleId)
  {
    // Null counts as unrestricted.
    Boolean restrict = _tabGroup.isRestrictToRoles();
    if (restrict == null || !restrict.booleanValue())
    {
      return true;
    }
    // A restricted group is closed to a caller without a role.
    if (roleId == null)
    {
      return false;
    }
    // Reads the role rows on every call. One matching row is enough, and duplicate rows change
    // nothing.
    for (TabGroupInstRoles role : TabGroupInstRolesDAO.get().loadByTabGroupId(_tabGroup.getId()))
    {
      if (roleId.equals(role.getInstitutionRoleId()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * The enabled tab groups the user of the current context may see.
   */
  public static List<TabGroup> getTabGroupsByUser()
  {
    List<TabGroup> result = new ArrayList<TabGroup>();
    // Keeps the loader's order; the current user is looked up again for each group.
    for (TabGroup tg : TabGroupDAO.get().loadEnabledTabGroups())
    {
      if (createInstance(tg).userHasAccess())
      {
        result.add(tg);
      }
    }
    return result;
  }

  /**
   * The enabled tab groups the given institution role may see.
   */
  public static List<TabGroup> getTabGroupsByRoleId(Id roleId)
  {
    List<TabGroup> result = new ArrayList<TabGroup>();
    // A null role yields only the unrestricted groups.
    for (TabGroup tg : TabGroupDAO.get().loadEnabledTabGroups())
    {
      if (createInstance(tg).userHasAccess(roleId))
      {
        result.add(tg);
      }
    }
    return result;
  }
}
