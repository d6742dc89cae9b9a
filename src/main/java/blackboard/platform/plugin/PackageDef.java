package blackboard.platform.plugin;

import blackboard.base.BbEnum;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.platform.extension.impl.ExtensionDefinition;
import blackboard.platform.gradebook2.ScoreProvider;
import blackboard.platform.security.Entitlement;
import blackboard.portal.data.Channel;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleGroup;
import blackboard.portal.data.ModuleType;
import blackboard.util.PlatformUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents all the information that can be added to the application
 * via the manifest.xml file.  The tags used to specify this info in the manifest
 * file are defined in the PackageXmlDef interface.
 */
public class PackageDef
{
	/**
	 * Set the version of the Blackboard platform that's required for this plug-in.
	 */
	void setRequiredPlatformVersion(Version version)
	{
	  // Left null until set, so a package that never states a platform requirement reports null
	  // here rather than a default version.
	  _platformVersion = version;
	}
	
	/**
	 * Get the version of the Blackboard platform that's required for this plug-in.
	 */
	public Version getRequiredPlatformVersion()
	{
	  // May return null when the manifest gave no minimum version; callers must treat null as "no
	  // requirement".
	  return _platformVersion;
	}
  
  /**
   * Set the maximum version of the Blackboard platform that is desired for this plug-in
   */
	void setMaximumDesiredPlatformVersion(Version version)
	{
	  // Stored separately from the required version; nothing here checks that this maximum is not
	  // below the minimum.
	  _maximumDesiredPlatformVersion = version;
	}
	
  /**
   * Get the maximum version of the Blackboard platform that is desired for this plug-in
   */
	public Version getMaximumDesiredPlatformVersion()
	{
	  return _maximumDesiredPlatformVersion;
	}
  
	/**
	 * Set the version of the content system that's required for this plug-in.
	 */
	void setRequiredContentSystemVersion(Version version)
	{
	  // Like the platform version, this stays null unless set.
	  _contentSystemVersion = version;
	}
	
	/**
	 * Get the version of the content system that's required for this plug-in.
	 */
	public Version getRequiredContentSystemVersion()
	{
	  return _contentSystemVersion;
	}

  /**
   * Set the action the installer should take if the content system is missing.
   */
	void setContentSystemMissingAction(MissingRequirementAction action)
	{
	  // Only records the choice. Applying it, and falling back to MissingRequirementAction.DEFAULT
	  // (FAIL) when this is null, is up to the caller.
	  _contentSystemMissingAction = action;
	}
  
  /**
   * Get the action the installer should take if the content system is missing.
   * @return MissingRequirementAction The action to take.
   */
	public MissingRequirementAction getContentSystemMissingAction()
	{
	  // Returns null if no action was set; the field has no initial value.
	  return _contentSystemMissingAction;
	}

	/**
	 * Set the plug-in associated with this package
	 * @param pin	PlugIn associated with this package
	 */
	void setPlugIn(PlugIn pin)
	{
		_pin = pin;
	}

	/**
	 * Return the plug-in associated with this package
	 */
	public PlugIn getPlugIn()
	{
		return _pin;
	}

	/**
	 * Add an entitlement to the package
	 */
	protected void addEntitlement(Entitlement ent)
	{
		// Duplicates are kept; the same entitlement added twice appears twice in the list.
		_entitlements.add(ent);
	}

	/**
	 * Return all the entitlements added with the package
	 */
	public List<Entitlement> getEntitlements()
	{
		// Returns the internal list itself, so changes made by a caller show up in this package.
		return _entitlements;
	}

	/**
	 * Adds an entitlement-template to the map associating entitlement
	 * UIDs to entitlement-templates.
	 */
	public void addEntitlementTemplate(String entitlement, String template)
	{
	  // A second call with the same entitlement UID replaces the earlier template, because this is
	  // a HashMap put.
	  _entitlementToTemplate.put(entitlement, template);
	}
	
	/**
	 * Returns the entitlement-template associated with the given entitlement UID
	 * (maintained by addEntitlementTemplate), or null if there is none.
	 */
	public String getEntitlementTemplate(String entitlement)
	{
	  // Also null when the given UID is null and no template was stored under a null key.
	  String template = _entitlementToTemplate.get(entitlement);
	  return template;
	}
	
	/**
	 * Add a ContentHandler to the package
	 */
	protected void addContentHandler(ContentHandler handler)
	{
		_handlers.add(handler);
	}

	/**
	 * Return all the ContentHandler's added with the package
	 */
	public List<ContentHandler> getContentHandlers()
	{
		return _handlers;
	}

	/**
	 * Adds to the list in call order; duplicates are not filtered.
	 */
	protected void addScoreProvider(ScoreProvider scoreProvider)
	{
		_scoreProviders.add(scoreProvider);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ScoreProvider> getScoreProviders()
	{
		return _scoreProviders;
	}

	
	/**
	 * Add a NavigationItem to the package
	 */
	protected void addNavigationLink(NavigationItem nl)
	{
		_navigationLinks.add(nl);
	}

	/**
	 * Return all the NavigationItems added with the package
	 */
	public List<NavigationItem> getNavigationLinks()
	{
		// Returns the live list; toString numbers these links in this order, starting at 1.
		return _navigationLinks;
	}

    /**
     * Add a NavigationApplication to the package
     */
    protected void addApplication(NavigationApplication app)
    {
        _applications.add(app);
    }

    /**
     * Return all the NavigationApplications added with the package
     */
    public List<NavigationApplication> getApplications()
    {
        return _applications;
    }

	/**
	 * Add a ModuleType
	 */
	protected void addModuleType(ModuleType type)
	{
		_moduleTypes.add(type);
	}

	/**
	 * Return all of the ModuleType objects
	 */
	public List<ModuleType> getModuleTypes()
	{
		return _moduleTypes;
	}

	/**
	 * Add a Module
	 */
	protected void addModule(Module mod)
	{
		// Adding a module does not register its groups; addModuleGroupsToModule stores those
		// separately.
		_modules.add(mod);
	}
	/**
	 * Add a report package file name.
	 */
	protected void addReportPackageFileName(String reportPackageFileName)
	{
		_reportPackageFileNames.add(reportPackageFileName);
	}
	/**
	 * Add a schema directory name.
	 */
	protected void addSchemaDirName(String schemaDirName)
	{
		_schemaDirNames.add(schemaDirName);
	}
	
	/**
	 * Add ExtensionDefinition to the package
	 */
	protected void addExtensionDefinition(ExtensionDefinition ex)
	{
		_extensions.add(ex);
	}

	/**
	 * Return all the ExtensionDefinitions added with the package
	 */
	public List<ExtensionDefinition> getExtensionDefinitions()
	{
		return _extensions;
	}

	/**
	 * Return all of the Module objects
	 */
	public List<Module> getModules()
	{
		return _modules;
	}
	/**
	 * Return all of the report package file names.
	 */
	public List<String> getReportPackageFileNames()
	{
		return _reportPackageFileNames;
	}
	/**
	 * Return all of the schema directory names.
	 */
	public List<String> getSchemaDirNames()
	{
		return _schemaDirNames;
	}
	
	/**
	 * Add a List of ModuleGroup objects to a Module
	 */
	protected void addModuleGroupsToModule(Module mod, List<ModuleGroup> vec)
	{
		// The caller's list is stored by reference, and a later call for the same module replaces
		// it. Lookup depends on Module's equals and hashCode.
		_moduleGroupsByModule.put(mod, vec);
	}

	/**
	 * Return the List of ModuleGroups for a given Module
	 */
	public List<ModuleGroup> getModuleGroups(Module mod)
	{
		// Returns null for a module that never had groups added, so callers must check before
		// iterating.
		return _moduleGroupsByModule.get(mod);
	}

	/**
	 * Add a Channel
	 */
	protected void addChannel(Channel channel)
	{
		_channels.add(channel);
	}

	/**
	 * Get a List of Channel objects
	 */
	public List<Channel> getChannels()
	{
		return _channels;
	}

	/**
	* Returns a string containing information needed for
	* debugging.
	*
	* @return	A string containing the package information
	*/
	@Override
	public String toString()
	{
		StringBuilder strMessage = new StringBuilder("");
        String strLineSep = PlatformUtil.EOL();

		strMessage.append("------------------------------- " + strLineSep);
		strMessage.append("|     PLUGIN INFORMATION:     | " + strLineSep);
		strMessage.append("------------------------------- " + strLineSep);
		// Throws NullPointerException when no plug-in has been set, since getPlugIn() returns the
		// unset field.
		strMessage.append(getPlugIn().toString() + strLineSep);
		strMessage.append(strLineSep);
		strMessage.append("CONTENT HANDLERS: " + strLineSep);
		strMessage.append("----------------- " + strLineSep);
		// Only content handlers and navigation links are printed; entitlements, modules, channels
		// and the other lists are left out.
		for(int i=0; i < _handlers.size(); i++)
		{
			ContentHandler ch = _handlers.get(i);
			// Items are numbered from 1 for readability, so the third handler is shown as "Content
			// Handler 3".
			strMessage.append("Content Handler " + (i+1) + strLineSep);
			strMessage.append(ch.toString() + strLineSep);
			strMessage.append(strLineSep);
		}

		strMessage.append(strLineSep);
		strMessage.append("NAVIGATION LINKS: " + strLineSep);
		strMessage.append("----------------- " + strLineSep);
		for(int i=0; i < _navigationLinks.size(); i++)
		{
			NavigationItem nl = _navigationLinks.get(i);
			strMessage.append("Navigation Link " + (i+1) + strLineSep);
			strMessage.append(nl.toString() + strLineSep);
			strMessage.append(strLineSep);
		}

		return strMessage.toString();
	}

	/**
	 * The version that this package indicates is the minimum required version of the
	 * Blackboard Server
	 */
	private Version _platformVersion;
  
	/**
   * The version that this package indicates is the maximum desired version of the
   * Blackboard Server
   */
  private Version _maximumDesiredPlatformVersion;
	
	/**
	 * The version that this package indicates is the minimum required version of the
	 * Content System
	 */
	private Version _contentSystemVersion;

  /**
   * The type of action the installer should take if the Content System is missing.
   */
  private MissingRequirementAction _contentSystemMissingAction;
	
	/**
	 * The PlugIn that this package is associated with
	 */
	private PlugIn _pin;

	/**
	 * List of entitlements in this package
	 */
	private List<Entitlement> _entitlements = new ArrayList<Entitlement>();

	/**
   * Map of entitlement uid to entitlement-template.
   */
  private Map<String, String> _entitlementToTemplate = new HashMap<String, String>();
	
	/**
	 * List of ContentHandler's associated with this package
	 */
	private List<ContentHandler> _handlers = new ArrayList<ContentHandler>();
	
	/**
	 * List of ScoreProvider's associated with this package
	 */
	private List<ScoreProvider> _scoreProviders = new ArrayList<ScoreProvider>();

	/**
	 * List of NavigationItem's associated with this package
	 */
	private List<NavigationItem> _navigationLinks = new ArrayList<NavigationItem>();

    /**
     * List of NavigationApplication's associated with this package
     */
    private List<NavigationApplication> _applications = new ArrayList<NavigationApplication>();

	/**
	 * List of ModuleType's associated with this package
	 */
	private List<ModuleType> _moduleTypes = new ArrayList<ModuleType>();

	/**
	 * List of Module's associated with this package.
	 */
	private List<Module> _modules = new ArrayList<Module>();

	/**
	 * List of Channel's associated with this package.
	 */
	private List<Channel> _channels = new ArrayList<Channel>();

    /**
     * List of ExtensionDefinition's associated with this package
     */
    private List<ExtensionDefinition> _extensions = new ArrayList<ExtensionDefinition>();

	/**
	 * Names of the report package files.
	 */
	private List<String> _reportPackageFileNames = new ArrayList<String>();

	/**
	 * Names of the schema directories.
	 */
	private List<String> _schemaDirNames = new ArrayList<String>();

	/**
	 * Map by a Module object for a List of ModuleGroup objects that the module
	 * is assigned to.
	 */
	private Map<Module, List<ModuleGroup>> _moduleGroupsByModule =
		new HashMap<Module, List<ModuleGroup>>();
	
	/**
	 * Specify what should happen if a required version isn't met.
	 * <ul>
	 * <li>FAIL - Abort handling the package. This is the default action.</li>
	 * <li>WARN - Issue a warning but try to handle the package, anyway.</li>
	 * </ul>
	 */
	public static class MissingRequirementAction extends BbEnum
	{
	  public static final MissingRequirementAction WARN = new MissingRequirementAction("WARN");
	  public static final MissingRequirementAction FAIL = new MissingRequirementAction("FAIL");
	  
	  /**
	   * FAIL is the default, which matches the class comment. WARN and FAIL must be created before
	   * this line because static initialisers run in textual order.
	   */
	  public static final MissingRequirementAction DEFAULT = (MissingRequirementAction) defineDefault(FAIL);
	  
	  private MissingRequirementAction(String fieldName)
	  {
	    super(fieldName);
	  }
	}
}
