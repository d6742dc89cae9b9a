package blackboard.portal.view.service.impl;

import blackboard.base.InitializationException;
import blackboard.data.navigation.PaletteItem;
import blackboard.data.navigation.PaletteItemControl;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabGroupControl;
import blackboard.data.navigation.TabTabGroup;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.navigation.PaletteItemDbLoader;
import blackboard.persist.navigation.impl.TabTabGroupDAO;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.BbServiceException;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.navigation.tab.TabGroupManagerFactory;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.session.UserDataService;
import blackboard.platform.session.UserDataServiceFactory;
import blackboard.platform.tracking.TrackingEventManager;
import blackboard.platform.tracking.TrackingEventManagerFactory;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.persist.SponsorshipDbLoader;
import blackboard.portal.view.TabGroupBean;
import blackboard.portal.view.TabGroupViewClass;
import blackboard.portal.view.service.TabGroupViewClassManager;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The implementation class for the TabGroupViewClass Manager interface.
 *
 */
public class TabGroupViewClassManagerImpl implements TabGroupViewClassManager
{
	public TabGroupViewClassManagerImpl()
	{
	}

	/**
	 * Load the TabGroupViewClass (and it top-level attributes)
	 * TabGroupBeans are loaded by loadAvailableTabGroupBeans.
	 * Sponsor or hot list information is also retrieved.
	 * Here is where any license agreement messages are retrieved depending on the license info.
	 * @param strTabTabGroupId This string is used to determine the active tab group.
	 * If null, the first tab group is used -- if it exists.
	 * @param pb the portal branding to use to load the palette items.
	 * @param roleId optional role id - if not supplied use logged in user's role, if logged in user is guest, use PDE portal role
	 * @return a TabGroupViewClass object with all the right information loaded.
	 * @throws Exception
	 */
	public TabGroupViewClass loadTabGroupViewClass( String strTabTabGroupId, PortalBranding pb, Id roleId ) throws Exception
	{
		BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
		
		TabGroupViewClass tabgroupViewObject = new TabGroupViewClass();
    	tabgroupViewObject.setPb( pb );		  
    	ContextManager cm = ContextManagerFactory.getInstance();
		Context bbCtx = cm.getContext();
    	User bbUser = bbCtx.getUser();
    	tabgroupViewObject.setUser(bbUser);
    	
    	TabGroup activeTabGroup = null;
    	Id tabGroupId = null;
    	String activeTabGroupStr = null;
    	// The sentinel "noActiveTabGroup" is matched case-insensitively and passed through
    	// unchanged, so no bean compares equal to it and none is marked active; null instead lets
    	// the first group become active.
    	if(strTabTabGroupId != null && !strTabTabGroupId.equalsIgnoreCase("noActiveTabGroup"))
    	{
    		Id tabTabGroupId = bbPm.generateId(TabTabGroup.DATA_TYPE, strTabTabGroupId);	   			
    		// Any id that parses but has no matching tab_tab_group row is not guarded here, so
    		// loading it fails before the view object is complete.
    		tabGroupId =TabTabGroupDAO.get().loadById(tabTabGroupId).getTabGroupId();
    		activeTabGroup = TabGroupManagerFactory.getInstance().loadById(tabGroupId);
    		// The active id is re-read from the loaded group so the string compared later comes
    		// from the same object the beans hold.
    		tabGroupId = activeTabGroup.getId();
    		tabgroupViewObject.setActiveTabGroup(activeTabGroup);
    		activeTabGroupStr = tabGroupId.toExternalString();
    	} else if(strTabTabGroupId != null && strTabTabGroupId.equalsIgnoreCase("noActiveTabGroup")) {
    		activeTabGroupStr = "noActiveTabGroup";
    	}

    	//Convert the tab group loader info into a javabean 
    	List<TabGroupBean> availableTabGroups = loadAvailableTabGroupBeans(pb, activeTabGroupStr, roleId);
    	tabgroupViewObject.setAvailableGroupBeans(availableTabGroups);
    	
		// Load the license note if this is an Eval or Development Installation. 
		BundleManager bundleMgr = BundleManagerFactory.getInstance();	
		BbResourceBundle bundle = bundleMgr.getBundle("portal_view");  
		String licenseStatus = LicenseManagerFactory.getInstance().getLicenseParameter(LicenseComponent.BASIC_PLATFORM, "status");
		String strLicenseMessage = "";	
		// Unrecognised statuses keep the empty message; the two checks are exclusive because a
		// status can match only one word.
		if( licenseStatus != null && !licenseStatus.equals(""))
		{
			if(licenseStatus.equalsIgnoreCase("eval")) 
			{
				strLicenseMessage = bundle.getString( "topframe.license.eval");
			}	
			if(licenseStatus.equalsIgnoreCase("developer")) 
			{  
				strLicenseMessage = bundle.getString( "topframe.license.dev");
			}
		}
		tabgroupViewObject.setLicenseMessage(strLicenseMessage);

		// Load the hotlist or the sponsor information. 
		if (tabgroupViewObject.getPb().getDisplayHotLinks() )
		{
			List<PaletteItem> pil = PaletteItemDbLoader.Default.getInstance().loadByPaletteFamily("hot_links");
			tabgroupViewObject.setPicList(PaletteItemControl.createAvailableList(pil));
		}
		else
		{
			tabgroupViewObject.setSponsors( SponsorshipDbLoader.Default.getInstance().loadByArea( "primary" ) );
		}
		
		// Load whether SSL is being used for login or not
		if( UrlUtil.isLoginSSL() )
		{			
			tabgroupViewObject.setUseSsl(true);
		}
		else
		{			
			tabgroupViewObject.setUseSsl(false); 
		}
		return tabgroupViewObject;
	}
	
	/**
	 * Given the tab manager, load available tab groups ready for display into the tab group beans.
	 * This gets the default tab to view and creates the initial frameset url.
	 * @return a List<TabGroupBean>
	 * @throws PersistenceRuntimeException
	 * @throws PersistenceException
	 */
	public List<TabGroupBean> loadAvailableTabGroupBeans( PortalBranding pb, String strActiveTabGroupId, Id roleId ) throws PersistenceRuntimeException, PersistenceException
	{ 
		List<TabGroup> tabGroups = loadAvailableTabGroups(pb, roleId);	
		ContextManager cm = ContextManagerFactory.getInstance();
		Context bbCtx = cm.getContext();

		List<TabGroupBean> tabGroupBeans = new ArrayList<TabGroupBean>();
		TabManager tabMgr = TabManagerFactory.getInstance();
		if (tabGroups != null)
		{
			for(int i=0; i < tabGroups.size(); i++) 
			{
				TabGroup tg = tabGroups.get(i);
				List<Tab> tabsList = tabMgr.loadAllAvailableByTabGroupId(tg.getId());
				List<Tab> availableTabsList = tabMgr.getAvailableTabs(tabsList);
				// Groups whose tabs are all unavailable produce no bean, so indexes in the
				// returned list can differ from indexes in tabGroups.
				if (!availableTabsList.isEmpty())
				{
					TabGroupBean tBean = new TabGroupBean();
					tBean.setTabGroup(tg);
					boolean bActive = false;
					if(strActiveTabGroupId != null) {
						// Comparison is exact and case-sensitive on the external id string, so the
						// caller must pass the id in the same external form that toExternalString
						// produces.
						if(tg.getId().toExternalString().equals(strActiveTabGroupId)) {
							bActive = true;				
						}
					} 
					else if(i == 0) {
						bActive = true;
					}
					tBean.setActive(bActive);
					
					//derive url from tab for passing into frameset.jsp
					
					boolean useSSL=false;			
					// The URL uses SSL only when SSL is forced system-wide; the login-SSL setting
					// affects only the view object's flag.
					if( UrlUtil.isForcedSystemSSL() )
					{			
						useSSL=true;
					}
					
			    	// load tab_tab_group rows for the current tab_group.id
			    	List<TabTabGroup> tabTabGroupList = TabTabGroupDAO.get().loadByTabGroupId(tg.getId());
			    	// Determine which row of the default tab of this tabGroup
			    	// The first row is the default tab but, if the content leaf was clicked on, the corresponding tabTabGroup.id 
			    	// row is recorded in the user data service
					TabTabGroup ttg = null;
			    	
					// A group with available tabs but no tab_tab_group rows is also dropped, since
					// no URL can be built for it.
					if (tabTabGroupList != null && !tabTabGroupList.isEmpty())
					{
						// grab the default tab from the userDataService using the TabGroup ID
						String defaultTabId = UserDataServiceFactory.getInstance().getString("PREFIXTABGROUP_" + tg.getId().toExternalString(), UserDataService.Scope.TEMPORARY, "");
			    		// Defaults to the first row; a stored tab id only overrides it when it
			    		// matches a row, and if several rows match, the last one wins.
			    		Id tabTabGroupId = tabTabGroupList.get(0).getId();
			    		if (!StringUtil.isEmpty(defaultTabId))
			    		{
			    			for(TabTabGroup group: tabTabGroupList)
			    			{ 
			    				if(group.getTabId().toExternalString().equals(defaultTabId)) 
			    				{
			    					tabTabGroupId= group.getId();
			    				}
			    			}
			    		}
			    		// The row is reloaded by id even though it is already in the list, and its
			    		// id is what goes into the frameset URL.
			    		ttg = TabTabGroupDAO.get().loadById(tabTabGroupId);
				    	tBean.setUrl(UrlUtil.calculateFullUrl(bbCtx.getHostName(), useSSL, "webapps/portal/frameset.jsp?tab_tab_group_id=" + ttg.getId().toExternalString()));
				    	tabGroupBeans.add(tBean);
					}
				}
			}
		}
		return tabGroupBeans;
	}
	
	/**
	 * Load the available tab groups to display.  This routine handles guest user loading
	 * of tab group and then calls on the TabGroupControl to load the tab groups taking into
	 * account role and tab group override definitions.
	 * @param pb
	 * @param roleId optional role id - if not supplied use logged in user's role, if logged in user is guest, use PDE portal role
	 * @return a List<TabGroup> object list.
	 */
	public List<TabGroup> loadAvailableTabGroups( PortalBranding pb, Id roleId )
	{
		List<TabGroup> tabGroups = null;
		if(roleId == null) {
			ContextManager cm = ContextManagerFactory.getInstance();
			Context bbCtx = cm.getContext();
			//If guest, get the tab groups by the default role
	    	if(bbCtx.getUser().getUserName().equals("guest"))
	    	{
	    		Id pdeRoleId = pb.getPDERoleId();			
	    		// Make sure the role loads before using its id
				try {
					// The load result is ignored; it runs only so that a missing PDE role throws
					// here, logs, and leaves the result null instead of querying groups.
					PortalRoleDbLoader.Default.getInstance().loadById(pdeRoleId);
					tabGroups = TabGroupControl.getTabGroupsByRoleId(pdeRoleId);
				} 
				catch (Exception ex)
				{		
					LogServiceFactory.getInstance().logError("Error loading role");	
				}	 
	    	} 
	    	else
	    	{
				tabGroups = TabGroupControl.getTabGroupsByUser();		    		
	    	}
		}
		else
		{
			tabGroups = TabGroupControl.getTabGroupsByRoleId( roleId ); 
		}
		// May be null when guest role loading fails; loadAvailableTabGroupBeans treats that as an
		// empty list.
		return tabGroups;
	}

	/**
	 * Process the tracking info.
	 * @param tabGroupBeans
	 * @param strActiveTabGroupId
	 * @throws InitializationException
	 * @throws BbServiceException
	 */
	public void setTrackingInfo( List<TabGroupBean> tabGroupBeans,  String strActiveTabGroupId ) throws InitializationException, BbServiceException
    {
    	// Record a tracking event for the active tab group.
    	// If there are no tabs  or data is invalid, nothing is tracked. 
    	ContextManager cm = ContextManagerFactory.getInstance();	
		Context bbCtx = cm.getContext();
    	
		TabGroup tg;
		// tabGroupBeans must not be null; an empty list tracks nothing.
		for(int i=0; i < tabGroupBeans.size(); i++) 
		{
			tg = tabGroupBeans.get(i).getTabGroup();	
			// If this tab group is currently being displayed, track that this tab group was viewed.  	
			if((strActiveTabGroupId != null) && (tg.getId().toExternalString().equals(strActiveTabGroupId)) ) 
			{
				TrackingEvent te = new TrackingEvent();
				te.setType(TrackingEvent.Type.TAB_ACCESS);
				te.setUserId(bbCtx.getUserId());
				te.setData(tg.getId().toExternalString());
				TrackingEventManager tMgr = TrackingEventManagerFactory.getInstance();
				tMgr.postTrackingEvent(te);			
			} 
		}
    }
	
	
    
	/**
	 * Find the first tab_tab_group id of the current user's enabled tab with the given handle.
	 * @return the external id string, or null if none is found.
	 */
	public String getTabTabGroupIdStr(String internalHandle) throws PersistenceRuntimeException
	{
		List<Tab>tabs = TabManagerFactory.getInstance().loadAvailableTabsForUser(ContextManagerFactory.getInstance().getContext().getUser().getId());
		for (Tab t: tabs)
		{
			// The handle is matched case-insensitively, and disabled tabs are skipped even when
			// the handle matches.
			if (t.getNavigationItemHandle().equalsIgnoreCase(internalHandle) && t.getIsEnabled())
			{
				List<TabTabGroup> tabTabGroupList = TabTabGroupDAO.get().loadByTabId(t.getId());
				if(tabTabGroupList != null && tabTabGroupList.size() > 0)
				{
					// Returns the first row for the first matching tab; later tabs with the same
					// handle are not checked.
					return tabTabGroupList.get(0).getId().toExternalString();
				}
			}
		}
		return null;
	}


	/* (non-Javadoc)
	 * @see blackboard.portal.view.service.TabGroupViewClassManager#getTabTabGroupIdStr(blackboard.data.navigation.Tab.TabType)
	 */
	public String getTabTabGroupIdStr(Tab.TabType tabType) throws PersistenceException
	{
		// tabType must not be null; its handle is looked up as described above.
		return getTabTabGroupIdStr( tabType.getHandle() );
	}
}
