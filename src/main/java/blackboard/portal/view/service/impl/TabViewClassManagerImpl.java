package blackboard.portal.view.service.impl;

import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabTabGroup;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.impl.TabTabGroupDAO;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.impl.ObserverUtil;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.integration.service.UserIntegrationManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.navigation.tab.TabGroupManager;
import blackboard.platform.navigation.tab.TabGroupManagerFactory;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.portal.data.BrandAssociation;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleAdmin;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleType;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.data.PortalViewer;
import blackboard.portal.persist.BrandAssociationDbLoader;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.ModuleAdminDbLoader;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleTypeDbLoader;
import blackboard.portal.persist.PortalBrandingDbLoader;
import blackboard.portal.persist.PortalViewerDbLoader;
import blackboard.portal.servlet.PortalConfig;
import blackboard.portal.servlet.PortalException;
import blackboard.portal.servlet.PortalRequestContext;
import blackboard.portal.servlet.TabPortalRequestContext;
import blackboard.portal.view.TabBean;
import blackboard.portal.view.TabViewClass;
import blackboard.portal.view.service.TabViewClassManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabViewClassManagerImpl implements TabViewClassManager {
	/* (non-Javadoc)
	 * @see blackboard.portal.view.service.TabViewClassManager#load(java.lang.String, blackboard.persist.Id, blackboard.data.navigation.Tab, boolean)
	 */
	public TabViewClass load(String serverName, Id tabTabGroupId, Tab tab, boolean loadModules) throws PortalException {
		// Normal view: no sibling lists and the user's own layout, with modules loaded when asked.
		TabViewClass tvc = load(serverName, tabTabGroupId, tab, false, false, false, loadModules, null);
		return tvc;
	}
	
	/* (non-Javadoc)
	 * @see blackboard.portal.view.service.TabViewClassManager#load(java.lang.String, blackboard.persist.Id, blackboard.data.navigation.Tab, boolean, java.util.List)
	 */
	public TabViewClass load(String serverName, Id tabTabGroupId, Tab tab, boolean loadModules, List<PortalRole> roles) throws PortalException {
		TabViewClass tvc = load(serverName, tabTabGroupId, tab, false, false, false, loadModules, roles);
		return tvc;
	}
	
	public TabViewClass loadTab(String serverName, Id tabTabGroupId, String tabType, Id tabId) throws PortalException
	{
		return load(serverName, tabTabGroupId, tabType, tabId, false, false, false, true);
	}
	
	public TabViewClass loadTab(String serverName, Id tabTabGroupId, String tabType, Id tabId, boolean loadDefaultLayout) throws PortalException
	{
	  return load(serverName, tabTabGroupId, tabType, tabId, false, false, loadDefaultLayout, true);
	}
	
	public TabViewClass loadAllAvailable(String serverName, Id tabTabGroupId, Tab tab) throws PortalException
	{
		// Design mode: all available sibling tabs are loaded and exposed on the view class.
		return load(serverName, tabTabGroupId, tab, true, true, false, true, null);
	}
	
	public TabViewClass loadAll(String serverName, Id tabTabGroupId, String tabType, Id tabId) throws PortalException
	{
		// Design mode with every tab in the group, not only the available ones.
		return load(serverName, tabTabGroupId, tabType, tabId, true, false, false, true);
	}
	
	private TabViewClass load(String serverName, Id tabTabGroupId, String tabType, 
			Id tabId, boolean includeAll, boolean available, boolean loadDefaultLayout, boolean loadModules) 
	  throws PortalException
	{
	  Tab tab = null;	
	  try
	  {
	    TabManager tabManager = TabManagerFactory.getInstance();
	    // tabId takes precedence over tabType. If both are empty the tab stays null, and a default
	    // tab is chosen from the siblings.
	    if(tabId != null)
	    {    
	      tab = tabManager.loadById(tabId);
	    }
	    else if(tabType != null && tabType.length() > 0)
	    {
	      tab = tabManager.loadByTabType(tabType);
	    }    
	  }
		catch(Exception e)
		{
	    throw new PortalException("Error loading tab.",e);
		}
	  return load(serverName, tabTabGroupId, tab, includeAll, available, loadDefaultLayout, loadModules, null);
	}
	
	private TabViewClass load(String serverName, Id tabTabGroupId,
			Tab tab, boolean includeAll, boolean available, boolean loadDefaultLayout, boolean loadModules, List<PortalRole> portalRoles) throws PortalException
	  {
	    TabViewClass viewClass = new TabViewClass();
	    try
	    {
	      Context ctx = ContextManagerFactory.getInstance().getContext();
	
	      //
	      // If user is not logged in, throw an exception
	      //
	      Id userId = ctx.getUserId();
	      // Both a missing id and an unset id count as not logged in.
	      if (userId == null || !userId.isSet())
	      {
	        throw new PortalException("No user is currently logged in.");
	      }
	      //
	      // Get user and set it on the ViewClass
	      //
	      User user = ctx.getUser();
	      viewClass.setUser(user);
	      
	      //
	      // Get user portal role.  If 'guest', get Portal Default Experience role
	      // associated with the user from the hostname.
	      //
	      
	      boolean canCustomize = (user.getUserName().equals("guest")) ? false : true;
	      boolean removeLoginModule = false;
	      boolean isGuestUser = false;
	      PortalRole pdeRole = null;
	      // if the guest user, calculate the PDE role for each request.
	      if (user.getUserName().equals("guest"))
	      {
	        isGuestUser = true;
	        pdeRole = getPortalRole(serverName, user);
	      }
	      //
	      // Check to see if user is delegated admin
	      //    only in dynamic portal, based on the user's admin modules
	      //
	      boolean isDelegatedAdmin = getIsDelegatedAdmin(user.getId());
	
	      //
	      // Set up tab siblings first, and set the current tab to this current
	      // tab.
	      //
	      setTabAndSiblings(tabTabGroupId, tab, viewClass, includeAll, available, ctx, canCustomize);
	      //
	      // Only continue if tab is set (last call to setTabAndSiblings will
	      // set the viewClass.tab to a default tab if tab is not set)
	      //
	      if (viewClass.getTab() != null)
	      {
	        // Re-read from the context because setTabAndSiblings may have resolved a group when
	        // none was passed in.
	        tabTabGroupId = ctx.getTabTabGroupId();
	        setIntegration(viewClass.getTab(), user, viewClass, null);
	        // Layouts and modules exist only for MODULES tabs. Other tab types return with just
	        // the tab, user and integration flags set.
	        if (viewClass.getTab().getType().equals(Tab.Type.MODULES))
	        {
	        	//
	        	// Set up layout and layout family
	        	//
	        	setLayout(tabTabGroupId, viewClass.getTab(), userId, isGuestUser, pdeRole, canCustomize, removeLoginModule, viewClass, loadDefaultLayout, isDelegatedAdmin, portalRoles);
	
	        	//
	        	// Set up all the modules if user wants it
	        	//
	        	if(loadModules)
	        	{
	        		setModules(viewClass.getLayout(), viewClass, user, isGuestUser, pdeRole, portalRoles);
	        	}
	        }        
	      }
	    }
	    catch (PortalException pe)
	    {
	      throw pe;
	    }
	    catch (Exception e)
	    {
	      throw new PortalException(
	          "An exception occurred while getting the tab information", e);
	    }
	    return viewClass;
	  }
	/**
	 * Resolves the Portal Default Experience role used for guest requests. It is recomputed on
	 * each request because it depends on the host name.
	 */
	private PortalRole getPortalRole(String serverName, User user) throws PersistenceException
	  {
	    LogService log = LogServiceFactory.getInstance();
	    PortalBrandingDbLoader pbDbLdr = PortalBrandingDbLoader.Default
	        .getInstance();
	    BrandAssociationDbLoader baDbLdr = BrandAssociationDbLoader.Default
	        .getInstance();
	    Id roleId = user.getPortalRoleId();
	    log.logDebug("Loading for Brand Assoc for " + serverName);
	    BrandAssociation ba = null;
	    PortalBranding pb = null;
	    try
	    {
	      // Branding lookup order is this host for the user's role, then the "DEFAULT" host for
	      // that role, then the global default branding.
	      ba = baDbLdr.loadByHostAndRoleId(serverName, roleId);
	      pb = pbDbLdr.loadById(ba.getPortalBrandingId());
	    }
	    catch (KeyNotFoundException e)
	    {
	      try
	      {
	        ba = baDbLdr.loadByHostAndRoleId("DEFAULT", roleId);
	        pb = pbDbLdr.loadById(ba.getPortalBrandingId());
	      }
	      catch (KeyNotFoundException e2)
	      {
	        pb = pbDbLdr.loadDefault();
	      }
	    }
	    PortalRole pdeRole = null;
	    try
	    {
	      pdeRole = PortalRoleDbLoader.Default.getInstance().loadById(
	          pb.getPDERoleId());
	    }
	    catch (KeyNotFoundException ex)
	    {
	      // A PDE role that cannot be loaded is logged and returned as null. Callers then treat
	      // the guest like a user with no PDE role.
	      log.logError("Error loading PDE Institution Role from roleId");
	    }
	    return pdeRole;
	}
	
	private boolean getIsDelegatedAdmin(Id userId) throws KeyNotFoundException, PersistenceException
	{
		boolean isDelegatedAdmin = false;
		// Only in the dynamic portal does owning at least one admin module make the user a
		// delegated admin. Otherwise this always returns false.
		if(PortalConfig.isDynamicPortal())
		{
	      List<ModuleAdmin> adminModules = ModuleAdminDbLoader.Default.getInstance().loadByUserId(userId);
	      if(adminModules.size() > 0) isDelegatedAdmin = true;
		}
		return isDelegatedAdmin;
	}
	
	  /**
	   * Set up tab siblings and current tab
	   * 
	   * @param tabTabGroupId
	   * @param tab
	   * @param tabViewClass
	   * @param includeAll
	   * @param available
	   * @param ctx
	   * @param canCustomize
	   * @throws Exception
	   */
	  private void setTabAndSiblings(Id tabTabGroupId, Tab tab,
	      TabViewClass tabViewClass, boolean includeAll, boolean available, Context ctx, boolean canCustomize) throws Exception
	  {             
	    // With a known tab and no design mode, the sibling lists are skipped. Only the current tab
	    // and its group are stored on the context and view class.
	    if (!includeAll && tab != null)
	    {
	        ctx.setAttribute("tab_id", tab.getId());
	        if(tabTabGroupId == null) tabTabGroupId = getTabTabGroupId(tab, ctx);
	        ctx.setAttribute("tab_tab_group_id", tabTabGroupId);            
	        tabViewClass.setTab(tab);        
	    }
	    else
	    {
	      //
	      // If called from design mode, include all
	      // tabs in trail
	      //
	      setTabSiblings(tabTabGroupId, tabViewClass, tab, includeAll, available, ctx, canCustomize);
	    }
	  }
	  
	  /**
	   * Get the tab_tab_group_id for this tab in this trail
	   * 
	   * @param tab
	   * @param ctx
	   * @return
	   */
	  private Id getTabTabGroupId(Tab tab, Context ctx)
	  {
	    Id tabTabGroupId = null;
	    tabTabGroupId = ctx.getTabTabGroupId();
	    // Prefers the group already on the context. Otherwise it takes the first group the tab
	    // belongs to, so a tab in several groups resolves to whichever is loaded first.
	    if (tabTabGroupId == null && tab != null)
	    {              
	      List<TabTabGroup> lst = TabTabGroupDAO.get().loadByTabId(tab.getId());
	      if(null != lst && !lst.isEmpty())
	      {
	        tabTabGroupId = lst.get(0).getId();
	      }               
	    }
	    return tabTabGroupId;
	  }
	  
	  /**
	   * Set up tab trail with this tab as the current one
	   * 
	   * @param tabTabGroupId
	   * @param tabViewClass
	   * @param tab
	   * @param includeAll
	   * @param available
	   * @param ctx
	   * @throws Exception
	   */
	  private void setTabSiblings(Id tabTabGroupId, 
	                              TabViewClass tabViewClass, 
	                              Tab tab,
	                              boolean includeAll,
	                              boolean available,
	                              Context ctx,
	                              boolean canCustomize) throws Exception
	  {      
	    //
	    // Set up reference to personal and system
	    // tabs, so that we can programmatically
	    // set the current tab to the first item
	    // on either list.  This way, we will not need
	    // to do another db hit (specifically for tab),
	    // but rather, use what we already have.
	    //
	    List<TabBean> personalTabs = new ArrayList<TabBean>();
	    List<TabBean> systemTabs = new ArrayList<TabBean>();
	    //
	    // Get tab tab group id for this tab (if not provided)
	    //
	    if (tabTabGroupId == null)
	    {
	    	tabTabGroupId = getTabTabGroupId(tab, ctx);
	    }
	
	    //
	    // If still no tabTabGroupId, then just set this tab
	    //
	    if(tabTabGroupId == null && tab == null) return;
	    //
	    // Use TabManager to load the list of tabs in the 
	    // current TabTabGroup
	    //
	    List<Tab> siblingTabsList = null;
	    TabManager tabManager = TabManagerFactory.getInstance();
	    if(tabTabGroupId != null)
	    {
	      if (available)
	      {
	      	siblingTabsList = tabManager.loadAllAvailableByTabTabGroupId(tabTabGroupId);
	      }
	      else
	      {
	          siblingTabsList = tabManager.loadAllByTabTabGroupId(tabTabGroupId);
	      }
	    }
	    //
	    // this tab does not belong to a tab group
	    // then there are no more siblings
	    //
	    else
	    {
	      // A tab outside any group is its own only sibling.
	      siblingTabsList = new ArrayList<Tab>();
	      siblingTabsList.add(tab);
	    }
	
	    //
	    // Set list of available tab beans on the view class object
	    //
	    if (siblingTabsList != null)
	    {
	      // load current TabgroupManager
	      TabGroupManager tabGrpMgr = TabGroupManagerFactory.getInstance();
	      TabGroup tabGrp = null;
	      if(tabTabGroupId != null)
	      {
	        // load current TabGroup
	        tabGrp = tabGrpMgr.loadByTabTabGroupId(tabTabGroupId);
	      }
	      LogService log = LogServiceFactory.getInstance();
	      // Only tabs that getAvailableTabs keeps become beans, so the active flag and the
	      // first-tab fallback consider those tabs alone.
	      List<Tab> availableSiblingTabsList= tabManager.getAvailableTabs(siblingTabsList); 	
	      for (Tab singleTab : availableSiblingTabsList)
	      {
	        TabBean tb = new TabBean(singleTab);
	        //
	        // Get tabTabGroupId for each sibling tab defined
	        // for the current tab group using the tabManager,
	        // and set it within tabb bean, along with the URL
	        // NOTE: the current tab group might be null, so do
	        // a null pointer check
	        //
	        if(tabGrp != null)
	        {
	          String tabTabGrpId = tabManager.getTabTabGroupIdStr(tabGrp.getId(), singleTab.getId());
	          tb.setUrl("/webapps/portal/execute/tabs/tabAction?tabId= " + singleTab.getId().getExternalString() + "&tab_tab_group_id=" + tabTabGrpId);        
	        }
	        else
	        {
	          tb.setUrl("/webapps/portal/execute/tabs/tabAction?tabId= " + singleTab.getId().getExternalString());                
	        }
	        //
	        // Set title for tab bean
	        //
	        tb.setTabTitle(singleTab.getLabel());      
	
	        //
	        // If tab is not null, then we have to set the
	        // isActive flag for this tab bean...only one tab bean
	        // will have this boolean flag to true, and that
	        // will be the one tab bean that matches the current
	        // tab
	        //
	        if (tab != null)
	        {
	        	// With a tab given, exactly the bean whose id matches it is active. With no tab
	        	// given, only the chosen fallback bean is made active further down.
	        	tb.setIsActive(tab.getId().equals(singleTab.getId()));
	        }
	        setIntegration(singleTab, ctx.getUser(), null, tb);      
	        
	        if (singleTab.getType().equals(Tab.Type.MODULES)) 
	        {
	            // determine whether the tab is customizable
	            try
	            {
	              LayoutFamily lytFm = LayoutFamilyDbLoader.Default.getInstance().loadByTabId(singleTab.getId());
	          	  if(lytFm != null)
	          	  {
	          		  // A tab counts as customizable only when its family allows it and the user
	          		  // is not the guest.
	          		  tb.setCustomizable(lytFm.getCustomizableInd() && canCustomize);
	          	  }
	            }
	            catch(KeyNotFoundException e)
	            {
	              // A modules tab with no layout family aborts the whole load rather than leaving
	              // that one bean uncustomizable.
	              log.logError("Error getting the Layout family for " + singleTab.getLabel(),e);

                  // need to bubble up the failure
                  throw e;

	            }
	        }
	        //
	        // Set each tab bean on the list of tab beans
	        //
	        switch (singleTab.getScope()) 
	        {
	          case PERSONAL:
	            personalTabs.add(tb);
	            break;
	          case SYSTEM:
	            systemTabs.add(tb);
	            break;       
	        }
	      }
	    }
	    //
	    // If no tab was set, use the tab that is associated with
	    // the first system tab bean, or else the first personal 
	    // tab bean.
	    //
	    if (tab == null)
	    {
	      TabBean tb = null;
	      // With no tab requested, the first system tab wins over the first personal tab.
	      if (systemTabs.size() > 0)
	      {
	        tb = (TabBean) systemTabs.get(0);
	      }
	      else 
	        if (personalTabs.size() > 0)
	        {
	          tb = (TabBean) personalTabs.get(0);
	        }
	        
	      if (tb != null)
	      {
	        tb.setIsActive(true);
	        tab = tb.getTab();
	        tb.setTabTitle(tab.getLabel());          
	      }      
	    }
	
	    //
	    // If this is design mode porject, set the sibling
	    // tabs on the view class.
	    //
	    if (includeAll)
	    {      
	      tabViewClass.setSystemTabBeans(systemTabs);
	      tabViewClass.setPersonalTabBeans(personalTabs);    
	    }
	              
	    // The resolved tab and group are written back to the context so that later calls, such as
	    // ctx.getTabTabGroupId() in load, see them.
	    if (tab == null) return;
	    ctx.setAttribute("tab_id", tab.getId());
	    ctx.setAttribute("tab_tab_group_id", tabTabGroupId);            
	    tabViewClass.setTab(tab);
	  }
	  
	  /**
	   * Set integration booleans on view class object or tab bean, if not null.
	   * 
	   * @param tab
	   * @param user
	   * @param viewClass
	   * @param tabBean
	   */
	  private void setIntegration(Tab tab, User user, TabViewClass viewClass, TabBean tabBean) throws Exception
	  {
	    boolean hasIntegration = false;
	    boolean hasIntegrationError = false;
	    if (tab != null && tab.getExtRef() != null
	        && tab.getExtRef().equals("integration"))
	    {
	      hasIntegration = true;
	      // An integration tab with no integrations for this user is flagged as an error rather
	      // than hidden.
	      hasIntegrationError = !(UserIntegrationManagerFactory.getInstance().doesUserHaveIntegrations(user.getId()));
	    }
	    // Exactly one target is updated. When viewClass is null, tabBean must be non-null.
	    if (viewClass != null)
	    {
	      viewClass.setIsHasIntegration(hasIntegration);
	      viewClass.setIsHasIntegrationError(hasIntegrationError);
	    }
	    else
	    {
	      tabBean.setHasIntegration(hasIntegration);
	      tabBean.setHasIntegrationError(hasIntegrationError);
	    }
	  }  
	  
	  /**
	   * Populate the layout object with modules
	   * 
	   * @param layout
	   * @param viewClass
	   * @param user
	   * @param isGuestUser
	   * @param pdeRole
	   * @param portalRoles
	   * @throws PersistenceException
	   */
	  private void setModules(Layout layout, TabViewClass viewClass, User user, boolean isGuestUser, PortalRole pdeRole, List<PortalRole> portalRoles) throws PersistenceException
	  {
	    //
	    // Load each module layout object, and extract the module based on the layout
	    // columns, and set them on the view class.  Same with module types.
	    //
	    List<List<ModuleLayout>> columns = layout.getColumns();
	    Id layoutFamilyId = layout.getLayoutFamilyId();
	    LayoutFamily layoutFamily = null;
	    if (layoutFamilyId != null)
	    { 
	    	layoutFamily = LayoutFamilyDbLoader.Default.getInstance().loadById(layoutFamilyId);
	    }
            // Three columns is the fallback for every family type except the 2-column and 1-column
            // ones checked below.
            int actualNumColumns = 3;
                
            int numColumnsInDbObject = columns.size();

            if (layoutFamily.getLayoutFamilyType() == LayoutFamily.Type.LAYOUT_2COL)
            {
                actualNumColumns = 2;
            }
            else if(layoutFamily.getLayoutFamilyType() == LayoutFamily.Type.LAYOUT_1COL)
            {
                actualNumColumns = 1;
            }

            if (numColumnsInDbObject > actualNumColumns)
            {
              // we are removing extra columns that are left in the db
                while (numColumnsInDbObject > actualNumColumns)
                {
                    // Trims from the end, so a layout stored with 3 columns under a 2-column
                    // family keeps columns 0 and 1 and drops column 2. This changes the list
                    // returned by layout.getColumns(), so the trimmed list is the one later passed
                    // to setLayoutColumns.
                    columns.remove(numColumnsInDbObject-1);
                    numColumnsInDbObject--;
                }
            } 
	    
	    ModuleDbLoader moduleDbLoader = ModuleDbLoader.Default.getInstance();
	    ModuleTypeDbLoader moduleTypeDbLoader = ModuleTypeDbLoader.Default.getInstance();
	    Id headerModuleId = layoutFamily.getHeaderModuleId();
	    Module headerModule = null;
	    ModuleType headerModuleType = null;
	    // Header and footer are optional. A module that is missing or not viewable for these roles
	    // leaves both the module and its type null instead of failing the whole load.
	    if (Id.isValid(headerModuleId))
	    {
	    	try
	    	{
	          headerModule = loadModuleIfViewable(moduleDbLoader, headerModuleId, user, isGuestUser, pdeRole, portalRoles);
	          headerModuleType = moduleTypeDbLoader.loadByExtRef(headerModule.getModuleTypeExtRef());
	    	}
	    	catch(KeyNotFoundException e)
	    	{
	    		// should be set to null
	    		headerModule = null;
	    		headerModuleType = null;
	    	}
	    }
	    Id footerModuleId = layoutFamily.getFooterModuleId();
	    Module footerModule = null;
	    ModuleType footerModuleType = null;
	    if (Id.isValid(footerModuleId))
	    {
	    	try
	    	{
	          footerModule = loadModuleIfViewable(moduleDbLoader, footerModuleId, user, isGuestUser, pdeRole, portalRoles);
	          footerModuleType = moduleTypeDbLoader.loadByExtRef(footerModule.getModuleTypeExtRef());
	    	}
	    	catch(KeyNotFoundException e)
	    	{
	    		// set to null
	    		footerModule = null;
	    		footerModuleType = null;
	    	}
	    }
	    // The module and module type lists are parallel to the layout columns, one entry per
	    // ModuleLayout in the same order.
	    List<List<Module>> moduleColumns = new ArrayList<List<Module>>();
	    List<List<ModuleType>> moduleTypeColumns = new ArrayList<List<ModuleType>>();
	    for(List<ModuleLayout> column : columns)
	    {
	      List<Module> moduleHColumns = new ArrayList<Module>();
	      List<ModuleType> moduleTypeHColumns = new ArrayList<ModuleType>();            
	      for(ModuleLayout moduleLayout : column)
	      {      
	        // Column modules are loaded without the role check used for the header and footer. Any
	        // missing module or type throws out of this method.
	        Module module = moduleDbLoader.heavyLoadById(moduleLayout.getModuleId());
	        ModuleType moduleType = moduleTypeDbLoader.loadByExtRef(module.getModuleTypeExtRef());
	        moduleHColumns.add(module);
	        moduleTypeHColumns.add(moduleType);
	      }      
	      moduleColumns.add(moduleHColumns);
	      moduleTypeColumns.add(moduleTypeHColumns);      
	    }
	    viewClass.setHeaderModule(headerModule);
	    viewClass.setHeaderModuleType(headerModuleType);
	    viewClass.setFooterModule(footerModule);
	    viewClass.setFooterModuleType(footerModuleType);
	    viewClass.setLayoutColumns(columns);
	    viewClass.setColumnsModule(moduleColumns);
	    viewClass.setColumnsModuleType(moduleTypeColumns);
	  }
	  private Module loadModuleIfViewable(ModuleDbLoader moduleDbLoader, Id moduleId, User user, boolean isGuestUser, PortalRole pdeRole, List<PortalRole> portalRoles) throws KeyNotFoundException, PersistenceException
	  {
	      // The permission check follows the same precedence as setLayout: the guest's PDE role
	      // first, then the roles given explicitly, then the user's own access.
	      if(isGuestUser && pdeRole != null)
	      {
	    	  return moduleDbLoader.heavyLoadByIdAndPortalRoles(moduleId, Arrays.asList(pdeRole));
	      }
	      else if(portalRoles != null)
	      {
	    	  return moduleDbLoader.heavyLoadByIdAndPortalRoles(moduleId, portalRoles);
	      }
	      else
	      {
	    	  return moduleDbLoader.heavyLoadByIdAndUser(moduleId, user.getId());
	      }
	  }
	  
	  /**
	   * Ties the loaded layout, family, tab and the user's portal roles together for module
	   * execution. It must run after the layout, family and tab are set on viewClass.
	   */
	  private void setPortalRequestContext(Id tabTabGroupId, Id userId, 
	                                       boolean canCustomize, boolean removeLoginModule, 
	                                       TabViewClass viewClass,
	                                       ModuleLayout loginModuleLayoutToAdd, ModuleLayout loginModuleLayoutToRemove, boolean isDelegatedAdmin)
	  throws KeyNotFoundException, PersistenceException
	  {
	    //
	    // Set up PortalViewClass (class that is required to get the request context
	    // for module execution.)
	    //
	    PortalViewer pv = PortalViewerDbLoader.Default.getInstance().loadByUserId(userId);
	    List<PortalRole> userPortalRoles = PortalRoleDbLoader.Default.getInstance().loadAllByUserId(userId);
	    // The context is built with the login module to add. When removal applies, it is rebuilt
	    // with the module to remove instead, and marked so the request knows to drop the login
	    // module.
	    PortalRequestContext prc = new TabPortalRequestContext(viewClass.getLayout(), viewClass.getLayoutFamily(), 
	    		pv, canCustomize, viewClass.getTab(), tabTabGroupId, userPortalRoles, loginModuleLayoutToAdd);
	    if (removeLoginModule) 
	    {
	    	prc = new TabPortalRequestContext(viewClass.getLayout(), viewClass.getLayoutFamily(), 
	    		pv, canCustomize, viewClass.getTab(), tabTabGroupId, userPortalRoles, loginModuleLayoutToRemove);
	    	prc.setRemoveLogin(true);
	    }
	    prc.setAreaName(viewClass.getTab().getLabel());
	    viewClass.setIsCustomizable(prc.getCustomizableInd());
	    viewClass.setIsDelegatedAdmin(isDelegatedAdmin);
	    viewClass.setPortalRequestContext(prc);    
	  }
	  
	  /**
	   * Adds the login module for guests when the layout lacks it, or removes it for logged-in
	   * users showing a default layout. The change is made to the layout's own column lists.
	   */
	  private List<List<ModuleLayout>> processLoginModule(boolean isGuestUser, boolean removeLoginModule, Layout layout, ModuleLayout loginModuleLayout) 
	  {
	    List<List<ModuleLayout>> columns = layout.getColumns();

	    if (isGuestUser)
	    {
	      // if we are in guest user, we need to add the login module
	      if (loginModuleLayout != null)
	      {
	        int loginModuleColumnNumber = loginModuleLayout.getColumnNumber();
	        int loginModulePosition = loginModuleLayout.getPosition();
	        boolean foundLoginModule = false;
	        // Check to see if the login module is already present in the layout
	        List<ModuleLayout> column = columns.get(loginModuleColumnNumber);
	        for(ModuleLayout module : column)
	        {
	              if ((module.getId()).equals(loginModuleLayout.getId()))
	              {
	                foundLoginModule = true;
	                break;
	              }
	        }
	        if (!foundLoginModule)
	        {
	          // If the column is missing a login module for pfe do the *right* thing
	          if (loginModulePosition > column.size())
	          {
	            column.add(loginModuleLayout);
	          }
	          else
	          {
	            // The login module goes back at its stored position. If that position is past the
	            // end of the column, for example position 4 in a column of 2, it is appended
	            // instead so the add cannot go out of range.
	            column.add(loginModulePosition, loginModuleLayout);
	          }
	        } 
	      } 
	    }
	    if (!isGuestUser && removeLoginModule)
	    {
	      // if we are logged in as a regular user after logging in from login module, we need to remove the login module
	      if (loginModuleLayout != null)
	      {
	        int loginModuleColumnNumber = loginModuleLayout.getColumnNumber();
	        int loginModulePosition = loginModuleLayout.getPosition();
	        List<ModuleLayout> column = columns.get(loginModuleColumnNumber);
	        // paranoia check, we also want to ensure that we are not removing another module from the tab for this user
	        if (loginModulePosition < column.size() )
	        {
	          if (column.get(loginModulePosition).getId().equals(loginModuleLayout.getId()))
	          {
	            column.remove(loginModulePosition);
	          }
	        }
	      }
	      
	    }
	    return columns;
	  }

	  /**
	   * Set up layout and layout family
	   * 
	   * @param tabTabGroupId
	   * @param tab
	   * @param userId
	   * @param viewClass
	   * @throws KeyNotFoundException
	   * @throws PersistenceException
	   */
	  private void setLayout(Id tabTabGroupId, Tab tab, Id userId, boolean isGuestUser, PortalRole pdeRole, boolean canCustomize, boolean removeLoginModule, TabViewClass viewClass, boolean loadDefaultLayout, boolean isDelegatedAdmin, List<PortalRole> portalRoles) 
	    throws KeyNotFoundException, PersistenceException
	  {                  
	    ModuleLayout loginModuleLayoutToAdd = null;
	    ModuleLayout loginModuleLayoutToRemove = null;
	    Layout layout = null;
	    if(loadDefaultLayout)
	    {
	      if(portalRoles == null)
	      {
	    	  // This is the default layout (use the default or system ctx flag)
	    	  if (tab.getScope() == Tab.Scope.SYSTEM)
	    	  {
	    		  // System-scope tabs use the plain tab default. Other scopes pick the default
	    		  // that matches the user's roles.
	    		  layout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabId(tab.getId());
	    	  }
	    	  else
	    	  {
	    		  
	    		  layout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabIdAndUserRoles(tab.getId(), userId);
	    	  }
	      }
	      else
	      {
	    	  // use the default layout for the given portal roles
    		  layout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabIdAndPortalRoles(tab.getId(), portalRoles);
	      }
	    }
	    else
	    {
	      try 
	      {
	        //
	        // Get layout for the current user
	        //
	        Context ctx = ContextManagerFactory.getInstance().getContext();
	        User user = ctx.getUser();

	        if (isGuestUser && pdeRole != null)
	        {
	    	  // Institution Key: PDE Role (guest)
	    	  layout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabIdAndPortalRole(tab.getId(), pdeRole); 
	    	  // Guests see the role default layout for the host's PDE role, and the login module
	    	  // from that layout is recorded so it can be put back if it is missing.
	    	  loginModuleLayoutToAdd = getLoginLayout(layout);
	        }
	        else if (portalRoles != null)
	        {
	    	  // we need to get the 'default' layout using ALL possible roles.  If no layout is defined for this user,
	    	  // we will get the default.
	    	  layout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabIdAndPortalRoles(tab.getId(), portalRoles); 
	        }
	        else if (Tab.Scope.COURSE.equals(tab.getScope()) && User.SystemRole.OBSERVER == user.getSystemRole())
	        {
	          Id courseUserId = user.getId();
	          // get the current observee
	          User observee = ObserverUtil.getCurrentObservee(user);
	          if (null != observee)
	          {
	        	  courseUserId = observee.getId();
	          }
	          try
	          {
	            layout = LayoutDbLoader.Default.getInstance().heavyLoadByUserIdAndTabId(courseUserId, tab.getId());
	          }
	          catch(KeyNotFoundException knfe)
	          {
	          	// This inner catch keeps the outer catch from running for observers, so no login
	          	// module is marked for removal on this path.
	          	layout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabIdAndUserRoles(tab.getId(), userId);
	          }
	        }
	        else
	        {
	          layout = LayoutDbLoader.Default.getInstance().heavyLoadByUserIdAndTabId(userId, tab.getId());
	        }
	      }
	      catch (KeyNotFoundException e)
	      {
	    	  layout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabIdAndUserRoles(tab.getId(), userId);
	          // Reaching this catch means the user has no layout of their own and is getting the
	          // role default. A login module found there is marked for removal because this user
	          // is logged in.
	          loginModuleLayoutToRemove = getLoginLayout(layout);
	      }
	    }  
	    //
	    // If we are using the default layout, but the user is logged in as a real user, remove the login module
	    //
	    if (loginModuleLayoutToRemove != null) {
	    	LogServiceFactory.getInstance().logDebug("Login module is present for user...remove it !@@####");
	    	removeLoginModule = true;
	    }
	    // Edits the columns of the layout in place. The return value is not needed, because the
	    // same layout object is set on the view class next.
	    processLoginModule(isGuestUser, removeLoginModule, layout, loginModuleLayoutToAdd);
	    // The family comes from the tab, not from the layout's layoutFamilyId that setModules
	    // uses.
	    LayoutFamily lytFm = LayoutFamilyDbLoader.Default.getInstance().loadByTabId(tab.getId());
	    viewClass.setLayoutFamily(lytFm);
	    viewClass.setLayout(layout);

	    //
	    // Set up porlet request context
	    //
	    setPortalRequestContext(tabTabGroupId, userId, canCustomize, removeLoginModule, viewClass, loginModuleLayoutToAdd, loginModuleLayoutToRemove, isDelegatedAdmin);          
	  }
	  
      /**
       * Returns null when the layout does not contain the login module, which means there is
       * nothing to add or remove.
       */
      private ModuleLayout getLoginLayout(Layout layout) throws KeyNotFoundException, PersistenceException
	  {
    	  ModuleDbLoader mdl = ModuleDbLoader.Default.getInstance();
    	  List<Module> list  = mdl.heavyLoadByModuleType("bb/login");
    	  // Takes the first module of type "bb/login". If none is loaded, get(0) throws instead of
    	  // returning null.
    	  Module loginModule = list.get(0);
    	  
    	  // find the module layout of the login module within the layout
    	  return layout.findModuleLayoutFromModuleId(loginModule.getId());
	  }

}
