/*
 * Carries what a tab page needs once its data is loaded: the user, tab, layout and family, the
 * system and personal tab bars, the header and footer modules with their types, and the module
 * places of each column. Each field is set and read through its own accessor with no checks, so a
 * field left unset is null or false. Lists are stored by reference, exactly as given.
 */
package blackboard.portal.view;

import blackboard.data.navigation.Tab;
import blackboard.data.user.User;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleType;
import blackboard.portal.servlet.PortalRequestContext;
import java.util.List;

/**
 * What a tab page shows: the tab bar, the layout, and the modules of each column.
 */
public class TabViewClass
{
  private User _user;
  private Tab _tab;
  private Layout _layout;
  private LayoutFamily _layoutFamily;
  /**
   * System and personal tabs are held in two separate lists of the same TabBean type.
   */
  private List<TabBean> _systemTabBeans;
  private List<TabBean> _personalTabBeans;
  /**
   * The header module and its type sit in separate fields and are set separately, as are the
   * footer's.
   */
  private Module _headerModule;
  private ModuleType _headerModuleType;
  private Module _footerModule;
  private ModuleType _footerModuleType;
  /**
   * Has the same shape as Layout.getColumns(): an outer list of columns, each holding ModuleLayout
   * places, walked the way createUserTabLayout walks them.
   */
  private List<List<ModuleLayout>> _layoutColumns;
  /**
   * Also holds one inner list per column, but of Module objects rather than places; this class
   * does not check that its shape matches _layoutColumns.
   */
  private List<List<Module>> _columnsModule;
  /**
   * Holds the ModuleType of each module in the same nested form, again without any check against
   * the other column lists.
   */
  private List<List<ModuleType>> _columnsModuleType;
  private boolean _isCustomizable;
  private boolean _isDelegatedAdmin;
  /**
   * These are two integration flags like those on TabBean, but here they apply to the whole page
   * rather than to one tab.
   */
  private boolean _isHasIntegration;
  private boolean _isHasIntegrationError;
  private PortalRequestContext _portalRequestContext;

  public User getUser()
  {
    return _user;
  }

  public void setUser(User value)
  {
    _user = value;
  }

  public Tab getTab()
  {
    return _tab;
  }

  public void setTab(Tab value)
  {
    _tab = value;
  }

  public Layout getLayout()
  {
    return _layout;
  }

  public void setLayout(Layout value)
  {
    _layout = value;
  }

  public LayoutFamily getLayoutFamily()
  {
    return _layoutFamily;
  }

  public void setLayoutFamily(LayoutFamily value)
  {
    _layoutFamily = value;
  }

  public List<TabBean> getSystemTabBeans()
  {
    return _systemTabBeans;
  }

  public void setSystemTabBeans(List<TabBean> value)
  {
    _systemTabBeans = value;
  }

  public List<TabBean> getPersonalTabBeans()
  {
    return _personalTabBeans;
  }

  public void setPersonalTabBeans(List<TabBean> value)
  {
    _personalTabBeans = value;
  }

  public Module getHeaderModule()
  {
    return _headerModule;
  }

  public void setHeaderModule(Module value)
  {
    _headerModule = value;
  }

  public ModuleType getHeaderModuleType()
  {
    return _headerModuleType;
  }

  public void setHeaderModuleType(ModuleType value)
  {
    _headerModuleType = value;
  }

  public Module getFooterModule()
  {
    return _footerModule;
  }

  public void setFooterModule(Module value)
  {
    _footerModule = value;
  }

  public ModuleType getFooterModuleType()
  {
    return _footerModuleType;
  }

  public void setFooterModuleType(ModuleType value)
  {
    _footerModuleType = value;
  }

  public List<List<ModuleLayout>> getLayoutColumns()
  {
    return _layoutColumns;
  }

  public void setLayoutColumns(List<List<ModuleLayout>> value)
  {
    // Keeps the caller's nested list itself, so later edits to it or to its inner lists show here.
    _layoutColumns = value;
  }

  public List<List<Module>> getColumnsModule()
  {
    return _columnsModule;
  }

  public void setColumnsModule(List<List<Module>> value)
  {
    _columnsModule = value;
  }

  public List<List<ModuleType>> getColumnsModuleType()
  {
    return _columnsModuleType;
  }

  public void setColumnsModuleType(List<List<ModuleType>> value)
  {
    _columnsModuleType = value;
  }

  public boolean getIsCustomizable()
  {
    return _isCustomizable;
  }

  public void setIsCustomizable(boolean value)
  {
    _isCustomizable = value;
  }

  public boolean getIsDelegatedAdmin()
  {
    return _isDelegatedAdmin;
  }

  public void setIsDelegatedAdmin(boolean value)
  {
    _isDelegatedAdmin = value;
  }

  public boolean getIsHasIntegration()
  {
    return _isHasIntegration;
  }

  public void setIsHasIntegration(boolean value)
  {
    _isHasIntegration = value;
  }

  public boolean getIsHasIntegrationError()
  {
    return _isHasIntegrationError;
  }

  public void setIsHasIntegrationError(boolean value)
  {
    _isHasIntegrationError = value;
  }

  public PortalRequestContext getPortalRequestContext()
  {
    return _portalRequestContext;
  }

  public void setPortalRequestContext(PortalRequestContext value)
  {
    // Stores the given request context as is, with no copy or null check.
    _portalRequestContext = value;
  }

}
