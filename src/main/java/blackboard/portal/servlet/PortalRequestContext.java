/*
 * Holds the per-request portal state a page needs: the viewer, the layout family and current
 * layout, the path and area names, and flags for customizing, delegated admin and hiding the
 * login. The layout family, viewer and permission flag are fixed at construction, while the
 * layout, path, area and other flags can change later. Subclasses supply the customizable layout,
 * root-relative URLs and the login module layout.
 */
package blackboard.portal.servlet;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.PortalViewer;

/**
 * A class that helps <code>blackboard.portal.servlet.PortalServlet</code> to
 * provide individual portal pages the information they need.
 */
public abstract class PortalRequestContext
{
  private Layout _layout;
  private final LayoutFamily _layoutFamily;
  private final PortalViewer _portalViewer;
  private String _strPathInfo;
  private String _strAreaName;
  private final boolean _customizableInd;
  private boolean _isDelegatedAdmin;
  /**
   * Starts false; only setRemoveLogin changes it.
   */
  private boolean _removeLogin = false;

  public PortalRequestContext(Layout layout,
                               LayoutFamily lf,
                               PortalViewer pv,
                               boolean customizableInd)
  {
    _layout = layout;
    _layoutFamily = lf;
    _portalViewer = pv;
    _customizableInd = customizableInd;
    // The area name starts as an empty string rather than null, while the path info stays null
    // until setPathInfo is called.
    _strAreaName = "";
    _isDelegatedAdmin = false;
  }

  public Id getPortalViewerId()
  {
    return _portalViewer.getId();
  }

  public Layout getLayout()
  {
    return _layout;
  }

  public LayoutFamily getLayoutFamily()
  {
    return _layoutFamily;
  }

  protected void setLayout(Layout lyt)
  {
    // A layout may only be replaced by one in the same layout family, compared by family id; any
    // other layout throws a RuntimeException and the current layout is kept. The current layout
    // must be non-null here.
    if (_layout.getLayoutFamilyId().equals(lyt.getLayoutFamilyId()))
    {
      _layout = lyt;
    }
    else
    {
      throw new RuntimeException("Can't update the layout to a different layout family");
    }
  }

  public PortalViewer getPortalViewer()
  {
    return _portalViewer;
  }

  public String getPathInfo()
  {
    return _strPathInfo;
  }

  public void setPathInfo(String strPathInfo)
  {
    _strPathInfo = strPathInfo;
  }

  public String getAreaName()
  {
    return _strAreaName;
  }

  public void setAreaName(String strAreaName)
  {
    _strAreaName = strAreaName;
  }

  public boolean getCustomizableInd()
  {
    // Customizing needs both the family to allow it and the permission flag given to the
    // constructor; if either is false, this is false.
    return getTabCustomizableInd() && getUserHasPermissionToCustomize();
  }

  public boolean getTabCustomizableInd()
  {
    // With no layout family, the tab counts as not customizable.
    if (_layoutFamily != null)
    {
      return _layoutFamily.getCustomizableInd();
    }
    else
    {
      return false;
    }
  }

  public boolean getUserHasPermissionToCustomize()
  {
    return _customizableInd;
  }

  public boolean getIsDelegatedAdmin()
  {
    return _isDelegatedAdmin;
  }

  public void setIsDelegatedAdmin(boolean val)
  {
    _isDelegatedAdmin = val;
  }

  public boolean getRemoveLogin()
  {
    return _removeLogin;
  }

  public void setRemoveLogin(boolean removeLogin)
  {
    _removeLogin = removeLogin;
  }


  abstract public Layout getCustomizableLayout()
      throws PersistenceException, ValidationException;

  abstract public String getRootRelativeUrl(String relativeUrl);

  abstract public ModuleLayout getLoginModuleLayout();

}
