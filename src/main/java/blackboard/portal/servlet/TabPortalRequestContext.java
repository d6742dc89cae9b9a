/*
 * Ties the portal request state to one tab, adding the tab, its optional tab group id, the user's
 * portal roles and the login module layout. When a user customizes a tab that still uses the
 * shared default layout, the user first gets a personal copy, which is then loaded and stored as
 * the current layout. Tab URLs are built by routing a relative URL through the tab action with the
 * tab's external id.
 */
package blackboard.portal.servlet;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.PortalViewer;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutDbPersister;

import java.util.List;

/**
 * <p>A class that helps <code>blackboard.portal.servlet.PortalServlet</code> to
 * provide individual portal pages the information they need.
 */
public class TabPortalRequestContext extends PortalRequestContext
{
  protected Tab _tab;
  protected List<? extends BbObject> _userPortalRoles;
  protected ModuleLayout _loginModuleLayout;
  protected Id _tabTabGroupId;

  public TabPortalRequestContext(Layout layout,
                                 LayoutFamily lf,
                                 PortalViewer pv,
                                 boolean customizableInd,
                                 Tab tab,
                                 Id tabTabGroupId,
                                 List<? extends BbObject> userPortalRoles,
                                 ModuleLayout loginModuleLayout)
  {
    super(layout, lf, pv, customizableInd);
    _tab = tab;
    _userPortalRoles = userPortalRoles;
    _loginModuleLayout = loginModuleLayout;
    _tabTabGroupId = tabTabGroupId;
  }

  @Override
  public Layout getCustomizableLayout()
    throws PersistenceException, ValidationException
  {
    // Only the permission flag from the constructor is checked here, not the family's customizable
    // setting; without permission a RuntimeException is thrown.
    if (!getUserHasPermissionToCustomize())
    {
      throw new RuntimeException(
          "You do not have the ability to customize the contents of this tab.  " +
              "You are either logged in as guest or the system has this tab set as not customizable.");

    }
    else
    {
      Id tabId = _tab.getId();
      Layout layout = getLayout();
      // A default layout is shared, so a per-user layout for this tab is created, heavy-loaded by
      // user id and tab id, and set as current; setLayout throws if it belongs to another family.
      if (layout.getDefaultInd())
      {
        LayoutDbPersister.Default.getInstance().createUserTabLayout(getPortalViewer().getUserId(),
                                                                    tabId);
        layout = LayoutDbLoader.Default.getInstance().heavyLoadByUserIdAndTabId(
            getPortalViewer().getUserId(), tabId);
        setLayout(layout);
      }
      return layout;
    }
  }

  @Override
  public String getRootRelativeUrl(String relUrl)
  {
    // With a tab group id the URL carries both ids, otherwise just the tab id; relUrl is appended
    // as given as the forwardUrl value.
    if (_tabTabGroupId != null)
    {
      return "/webapps/portal/execute/tabs/tabAction?tab_tab_group_id="
          + _tabTabGroupId.toExternalString() + "&tabId="
          + _tab.getId().toExternalString() + "&forwardUrl=" + relUrl;
    }
    else
    {
      return "/webapps/portal/execute/tabs/tabAction?tabId="
          + _tab.getId().toExternalString() + "&forwardUrl=" + relUrl;
    }
  }

  public Tab getTab()
  {
    return _tab;
  }

  public Id getTabTabGroupId()
  {
    return _tabTabGroupId;
  }

  public List<? extends BbObject> getPortalRolesForUser()
  {
    return _userPortalRoles;
  }

  @Override
  public ModuleLayout getLoginModuleLayout()
  {
    return _loginModuleLayout;
  }

}
