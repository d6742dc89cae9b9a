package blackboard.portal.servlet;

/**
 * ModuleCustomizationContext holds context information used when
 * customizing a module.
 */

public class ModuleCustomizationContext
{
	/**
	 * The return URL and nav item are always assigned by a constructor, possibly to null. The tab
	 * and tab group ids stay null unless the four-argument constructor or their setters supply
	 * them.
	 */
	private String _returnUrl;
	private String _managementNavItem;
	private String _tabId = null;
	private String _tabGroupId = null;

	public ModuleCustomizationContext(String returnUrl, String managementNavItem)
  {
		_returnUrl = returnUrl;
		_managementNavItem = managementNavItem;
  }
	
	public ModuleCustomizationContext(String returnUrl, String managementNavItem, String tabGroupId, String tabId)
	{
		// Delegating keeps a single place where the return URL and nav item are assigned.
		this(returnUrl, managementNavItem);
		_tabGroupId = tabGroupId;
		_tabId = tabId;
	}

	public String getReturnUrl()
	{
		return _returnUrl;
	}

	public void setReturnUrl(String returnUrl)
	{
		_returnUrl = returnUrl;
	}

	/**
	 * Provides the navigation item relative to which a "return to my..." link is rendered.
	 * 
	 * @return navigation item relative to which a "return to my..." link is rendered
	 */
	public String getManagementNavItem()
	{
		return _managementNavItem;
	}

	/**
	 * Sets the navigation item with which a "return to my..." link should be rendered.
	 * 
	 * @param managementNavItem navigation item with which a "return to my..." link should
	 *                          be rendered
	 */
	public void setManagementNavItem(String managementNavItem)
	{
		_managementNavItem = managementNavItem;
	}

  public String getTabId()
  {
    return _tabId;
  }

  public void setTabId(String tabId)
  {
    _tabId = tabId;
  }

	public String getTabGroupId()
	{
		return _tabGroupId;
	}

	public void setTabGroupId(String tabGroupId)
	{
		_tabGroupId = tabGroupId;
	}
}
