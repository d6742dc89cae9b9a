/*
 * Builds and maintains the portal tab and portlet modules that belong to an LMS integration.
 * createTab persists a locked modules tab, a role-restricted tab group and the link between them.
 * createModules and createAdminModules turn the portlet types supported by the integration's
 * provider into module templates, persist one module per template and place it in a column of the
 * tab's default layout. Every module is tied back to its integration by a ModuleLmsIntegration
 * record, which updateModules and deleteModules later load to find it. updateModules compares the
 * stored modules with freshly built templates by module type ext ref, then adds the new ones and
 * deletes the ones that are gone.
 */
package blackboard.platform.integration.service.impl;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabGroupInstRoles;
import blackboard.data.navigation.TabTabGroup;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.impl.TabGroupDAO;
import blackboard.persist.navigation.impl.TabGroupInstRolesDAO;
import blackboard.persist.navigation.impl.TabTabGroupDAO;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.ModuleLmsIntegration;
import blackboard.platform.integration.provider.PortletProvider;
import blackboard.platform.integration.provider.PortletProvider.PortletType;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.LmsTabModuleManager;
import blackboard.platform.integration.service.ModuleLmsIntegrationDbLoader;
import blackboard.platform.integration.service.ModuleLmsIntegrationDbPersister;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.platform.security.ModuleCollection;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleGroup;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleLayoutOrder;
import blackboard.portal.data.ModuleModuleGroup;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.LayoutFamilyRequiredModuleDbPersister;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleDbPersister;
import blackboard.portal.persist.ModuleGroupDbLoader;
import blackboard.portal.persist.ModuleLayoutOrderDbPersister;
import blackboard.portal.persist.ModuleModuleGroupDbPersister;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance state; each public method reaches the database through DAO, loader and
 * persister instances fetched at the time of the call.
 */
public class LmsTabModuleManagerImpl implements LmsTabModuleManager
{

  // Constants: External References
  private static final String LMS_COURSE_LIST_EXT_REF = "portal/integrationcourselist";
  /**
   * Module type ext refs, one per portlet type in buildModuleTemplate. Besides naming the module
   * type, each one builds the module's title and description keys. It is also the key by which
   * updateModules matches stored modules to templates.
   */
  private static final String LMS_ANNOUNCEMENTS_EXT_REF = "portal/integrationannouncements";
  private static final String LMS_CALENDAR_WEEK_EXT_REF = "portal/integrationcalendarweek";
  private static final String LMS_MY_GRADES_EXT_REF = "portal/integrationmygrades";
  private static final String LMS_ADMIN_EXT_REF = "portal/integrationadmin";
  private static final String LMS_EXTERNAL_LINKS_EXT_REF = "portal/integrationexternallinks";

  /**
   * Stamped on each tab that createIntegrationTab makes.
   */
  public static final String LMS_TAB_EXT_REF = "integration";

  @Override
  public Tab createTab(String name, Id roleId, Domain domain) throws PersistenceException, ValidationException
  {
    // The tab is created first because its id and persistent label are read afterwards: the label
    // names the new tab group, and the id goes into the tab-to-group link and the domain's tab
    // collection. A null roleId leaves the role-restricted group with no role row, and a null
    // domain skips the collection step.
    Tab tab = createIntegrationTab(name);
    TabGroup tabGroup = createIntegrationTabGroup(tab.getPersistentLabel());
    if (null != roleId)
    {
      associateRoleWithTabGroup(roleId, tabGroup);
    }
    associateTabWithTabGroup(tabGroup, tab);

    if (null != domain)
    {
      domain.getTabCollection().addTab(tab.getId());
    }
    return tab;
  }

  private Tab createIntegrationTab(String name)
  {
    // Builds a modules-type tab that cannot be deleted or disabled and hands it to the tab
    // manager; the same object is returned and its id is read by createTab.
    TabManager tabMgr = TabManagerFactory.getInstance();
    Tab tab = new Tab();
    tab.setLabel(name);
    tab.setIsEnabled(true);
    tab.setType(Tab.Type.MODULES);
    tab.setAllowDelete(false);
    tab.setAllowDisable(false);
    tab.setExtRef(LMS_TAB_EXT_REF);
    tabMgr.createTab(tab);
    return tab;
  }

  private TabGroup createIntegrationTabGroup(String name)
  {
    // The group is flagged to restrict to roles and accepts system tabs but not personal ones; its
    // only role row comes from associateRoleWithTabGroup.
    TabGroupDAO tgdao = TabGroupDAO.get();
    TabGroup tabGroup = new TabGroup();
    tabGroup.setAllowAddPersonalTab(false);
    tabGroup.setAllowAddSystemTab(true);
    tabGroup.setEnabled(true);
    tabGroup.setLabel(name);
    tabGroup.setRestrictToRoles(true);
    tgdao.persist(tabGroup);
    return tabGroup;
  }

  private void associateRoleWithTabGroup(Id roleId, TabGroup tabGroup)
  {
    TabGroupInstRolesDAO tgirdao = new TabGroupInstRolesDAO();
    TabGroupInstRoles tabGrpInstRoles = new TabGroupInstRoles();
    tabGrpInstRoles.setTabGroupId(tabGroup.getId());
    tabGrpInstRoles.setInstitutionRoleId(roleId);
    tgirdao.persist(tabGrpInstRoles);
  }

  private void associateTabWithTabGroup(TabGroup tabGroup, Tab tab)
  {
    TabTabGroupDAO ttgdao = new TabTabGroupDAO();
    TabTabGroup ttg = new TabTabGroup();
    // The group has just been made by createTab, so this tab goes first, at position 0.
    ttg.setPosition(0);
    ttg.setTabGroupId(tabGroup.getId());
    ttg.setTabId(tab.getId());
    ttgdao.persist(ttg);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.integration.service.LmsTabModuleManager#deleteTab(blackboard
   * .persist.Id)
   */
  @Override
  public void deleteTab(Id tabId)
  {
    deleteIntegrationTab(tabId);
  }

  private void deleteIntegrationTab(Id tabId)
  {
    TabManager tabMgr = TabManagerFactory.getInstance();

    /*
     * must delete tab-to-tabgroup associations - then we can delete the tab
     */
    TabTabGroupDAO ttgdao = new TabTabGroupDAO();
    // Every link row for the tab is removed, not only the one made by createTab.
    List<TabTabGroup> tabTabGroups = ttgdao.loadByTabId(tabId);
    for (TabTabGroup tabTabGroup : tabTabGroups)
    {
      ttgdao.deleteById(tabTabGroup.getId());
    }
    tabMgr.deleteById(tabId);
  }

  @Override
  public List<Module> createModules(LmsIntegration integration, Domain domain) throws ValidationException,
      PersistenceException
  {
    // Templates come from the provider's supported portlet types; with no provider the list is
    // empty and no module is made.
    List<ModuleTemplate> moduleTemplates = getIntegrationUserModules(integration);
    return createUserModules(integration, moduleTemplates, domain);
  }

  private List<Module> createUserModules(LmsIntegration integration, Collection<ModuleTemplate> moduleTemplates,
      Domain domain) throws PersistenceException, ValidationException
  {
    // User modules go on the integration's own tab, given by integration.getTabId(), and each is
    // also added to the domain's module collection when a domain is given.
    List<Module> modules = createModules(integration, moduleTemplates, false, integration.getTabId());
    if (null != domain)
    {
      ModuleCollection moduleColl = domain.getModuleCollection();
      for (Module module : modules)
      {
        moduleColl.addModule(module.getId());
      }
    }
    return modules;
  }

  @Override
  public void createAdminModules(LmsIntegration integration) throws ValidationException, PersistenceException
  {
    List<ModuleTemplate> moduleTemplates = getIntegrationAdminModules(integration);
    createAdminModules(integration, moduleTemplates);
  }

  private List<Module> createAdminModules(LmsIntegration integration, Collection<ModuleTemplate> moduleTemplates)
      throws PersistenceException, ValidationException
  {
    // Admin modules are placed on the system admin tab, found by its navigation handle, not on the
    // integration's tab.
    Tab tab = TabManagerFactory.getInstance().loadByNavigationItem(Tab.TabType.admin.getHandle());
    return createModules(integration, moduleTemplates, true, tab.getId());
  }

  private List<Module> createModules(LmsIntegration integration, Collection<ModuleTemplate> moduleTemplates,
      boolean isAdmin, Id tabId) throws PersistenceException, ValidationException
  {

    // Both the layout family and the default layout are looked up for the target tab; the family
    // receives the required-module rows and the layout receives the column order.
    LayoutFamily layoutFamily = LayoutFamilyDbLoader.Default.getInstance().loadByTabId(tabId);
    Layout defaultLayout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabId(tabId);

    ModuleLayoutOrder mlo = new ModuleLayoutOrder();
    mlo.setLayoutId(defaultLayout.getId());
    // On either tab the existing modules of columns 0 to 2 are copied in first, so that writing
    // the order keeps them. The default layout must have at least three columns or get(i) fails.
    List<List<ModuleLayout>> cols = defaultLayout.getColumns();
    for (int i = 0; i < 3; i++)
    {
      List<ModuleLayout> mlCol = cols.get(i);
      List<Id> mloCol = mlo.getColumn(i);
      for (ModuleLayout ml : mlCol)
      {
        mloCol.add(ml.getModuleId());
      }
    }
    ModuleDbPersister modulePersister = ModuleDbPersister.Default.getInstance();
    List<Module> moduleList = new ArrayList<Module>();
    for (ModuleTemplate moduleTemplate : moduleTemplates)
    {
      Module module = createModule(integration.getId(), moduleTemplate.moduleTypeExtRef, isAdmin);
      // The module is persisted before setupModule so that module.getId() can be used for its
      // role, column, required and integration links.
      modulePersister.persist(module);
      setupModule(module, layoutFamily, mlo, integration.getId(), integration.getRoleId(), moduleTemplate.columnIndex,
          moduleTemplate.required, true);
      moduleList.add(module);
    }
    // The order is written once, after every new module has been appended to its column, so the
    // copied existing ids and the new ones are saved together; with no templates the copied order
    // is still written.
    persistLayoutColumns(mlo);

    return moduleList;
  }

  private Module createModule(Id integrationId, String moduleTypeExtRef, boolean isAdminModule)
  {
    // Example: ext ref portal/integrationmygrades gives the title
    // portal/integrationmygrades.title|integration_id= followed by the integration id's external
    // string. The description is the ext ref plus .description, stored as HTML text.
    String title = new StringBuilder().append(moduleTypeExtRef).append(".title").append("|integration_id=")
        .append(integrationId.getExternalString()).toString();
    String description = moduleTypeExtRef + ".description";
    Module module = new Module();
    module.setTitle(title);
    module.setDescription(new FormattedText(description, FormattedText.Type.HTML));
    module.setModuleTypeExtRef(moduleTypeExtRef);
    module.setEnabledInd(true);
    module.setDeletableInd(false);
    module.setAllowPersonalization(false);
    // Admin modules get their manageable flag set to false, which is how getCurrentModules tells
    // them apart. User modules leave the flag at the Module default and are found only if it reads
    // true.
    if (isAdminModule)
    {
      module.setUserAddableInd(false);
      module.setAdminInd(false);
      module.setDetachableInd(false);
      module.setManageableInd(false);
    }
    else
    {
      module.setUserAddableInd(true);
    }
    return module;
  }

  private void setupModule(Module module, LayoutFamily layoutFamily, ModuleLayoutOrder mlo, Id integrationId,
      Id roleId, int column, boolean isRequired, boolean addToTab) throws ValidationException, PersistenceException
  {
    // createModules always passes addToTab as true, so each new module lands in its template's
    // column of the layout order.
    associateRoleToModule(roleId, module.getId());
    if (addToTab)
    {
      addModuleToLayoutColumn(mlo, module.getId(), column);
    }
    if (isRequired)
    {
      makeModuleRequiredForLayoutFamily(module.getId(), layoutFamily.getId());
    }
    // This link is written last and is the record that getCurrentModules and deleteModules use to
    // find the integration's modules.
    associateModuleToIntegration(module.getId(), integrationId);
  }

  private void associateRoleToModule(Id roleId, Id moduleId) throws ValidationException, PersistenceException
  {
    // Uses the module group loaded for the given role id, which createModules takes from
    // integration.getRoleId().
    ModuleGroup moduleGroup = ModuleGroupDbLoader.Default.getInstance().loadByPortalRoleId(roleId);

    ModuleModuleGroup moduleModuleGroup = new ModuleModuleGroup();
    moduleModuleGroup.setModuleGroupId(moduleGroup.getId());
    moduleModuleGroup.setModuleId(moduleId);
    ModuleModuleGroupDbPersister.Default.getInstance().persist(moduleModuleGroup);
  }

  private void addModuleToLayoutColumn(ModuleLayoutOrder mlo, Id moduleId, int column)
  {

    // Appends to the end of the column in memory only; nothing is saved until
    // persistLayoutColumns. The column comes from the template, where buildModuleTemplate gives 0
    // to 2.
    List<Id> ids = mlo.getColumn(column);
    ids.add(moduleId);
  }

  private void persistLayoutColumns(ModuleLayoutOrder mlo) throws ValidationException, PersistenceException
  {
    ModuleLayoutOrderDbPersister.Default.getInstance().persist(mlo);
  }

  private void makeModuleRequiredForLayoutFamily(Id moduleId, Id layoutFamilyId) throws ValidationException,
      PersistenceException
  {
    // Written only for templates marked required: CourseList among user modules and MySettings
    // among admin modules.
    LayoutFamilyRequiredModule lfrm = new LayoutFamilyRequiredModule();
    lfrm.setLayoutFamilyId(layoutFamilyId);
    lfrm.setModuleId(moduleId);
    LayoutFamilyRequiredModuleDbPersister.Default.getInstance().persist(lfrm);
  }

  private void associateModuleToIntegration(Id moduleId, Id integrationId) throws ValidationException,
      PersistenceException
  {
    ModuleLmsIntegration moduleLmsIntegration = new ModuleLmsIntegration();
    moduleLmsIntegration.setModuleId(moduleId);
    moduleLmsIntegration.setLmsIntegrationId(integrationId);
    ModuleLmsIntegrationDbPersister.Default.getInstance().persist(moduleLmsIntegration);
  }

  @Override
  public void updateModules(LmsIntegration integration) throws PersistenceException, ValidationException
  {
    DomainManager domainMgr = DomainManagerFactory.getInstance();
    // The domain is the one whose batch uid equals the integration's institution glcid. It may be
    // null, in which case no module collection is touched and calculateCollections is skipped.
    Domain domain = domainMgr.getDomainByBatchUid(integration.getInstitutionGlcid());
    updateUserModules(integration, domain);
    updateAdminModules(integration, domain);

    if (domain != null)
    {
      // Run once, after both passes, so that it follows any module ids the user pass added to the
      // collection.
      domain.calculateCollections();
    }
  }

  private void updateUserModules(LmsIntegration integration, Domain domain) throws PersistenceException,
      ValidationException
  {
    List<Module> oldModules = getCurrentUserModules(integration);
    List<ModuleTemplate> newModules = getIntegrationUserModules(integration);
    updateModules(integration, oldModules, newModules, false, domain);
  }

  private void updateAdminModules(LmsIntegration integration, Domain domain) throws PersistenceException,
      ValidationException
  {
    List<Module> oldModules = getCurrentAdminModules(integration);
    List<ModuleTemplate> newModules = getIntegrationAdminModules(integration);
    updateModules(integration, oldModules, newModules, true, domain);
  }

  private void updateModules(LmsIntegration integration, List<Module> oldModules, List<ModuleTemplate> newModules,
      boolean isAdmin, Domain domain) throws PersistenceException, ValidationException, KeyNotFoundException
  {

    // Both sets are diffs by module type ext ref, and matching modules are left as they are, so a
    // changed column or required flag is not applied to them. Example: stored course list and
    // grades, templates course list and announcements, gives announcements created and the grades
    // module deleted.
    Set<ModuleTemplate> modulesToAdd = getModulesToAdd(oldModules, newModules);
    Set<Module> modulesToRemove = getModulesToRemove(oldModules, newModules);

    if (!modulesToAdd.isEmpty())
    {
      if (isAdmin)
      {
        createAdminModules(integration, modulesToAdd);
      }
      else
      {
        createUserModules(integration, modulesToAdd, domain);
      }
    }

    ModuleDbPersister modulePersister = ModuleDbPersister.Default.getInstance();
    for (Module oldModule : modulesToRemove)
    {
      modulePersister.deleteById(oldModule.getId());
    }
  }

  private Set<ModuleTemplate> getModulesToAdd(List<Module> oldModules, List<ModuleTemplate> newModules)
  {
    // ModuleTemplate keeps Object's identity equality, so the remove works because the map holds
    // the very instances put in the set. An old module whose ext ref has no template gets null
    // from the map, and removing null does nothing.
    Map<String, ModuleTemplate> newModulesByExtRef = new HashMap<String, LmsTabModuleManagerImpl.ModuleTemplate>();
    for (ModuleTemplate newModule : newModules)
    {
      newModulesByExtRef.put(newModule.moduleTypeExtRef, newModule);
    }

    Set<ModuleTemplate> modulesToAdd = new HashSet<ModuleTemplate>(newModules);
    for (Module oldModule : oldModules)
    {
      modulesToAdd.remove(newModulesByExtRef.get(oldModule.getModuleTypeExtRef()));
    }
    return modulesToAdd;
  }

  private Set<Module> getModulesToRemove(List<Module> oldModules, List<ModuleTemplate> newModules)
  {
    Map<String, Module> oldModulesByExtRef = new HashMap<String, Module>();
    for (Module oldModule : oldModules)
    {
      oldModulesByExtRef.put(oldModule.getModuleTypeExtRef(), oldModule);
    }

    // Mirror of getModulesToAdd: it starts from all stored modules and strikes out each one that a
    // template's ext ref maps to. With an empty template list, every stored module is returned for
    // deletion.
    Set<Module> modulesToRemove = new HashSet<Module>(oldModules);
    for (ModuleTemplate newModule : newModules)
    {
      modulesToRemove.remove(oldModulesByExtRef.get(newModule.moduleTypeExtRef));
    }

    return modulesToRemove;
  }

  private List<ModuleTemplate> getIntegrationUserModules(LmsIntegration integration)
  {
    List<ModuleTemplate> moduleTemplates = new ArrayList<LmsTabModuleManagerImpl.ModuleTemplate>();
    List<PortletType> portlets = getIntegrationPortletTypes(integration.getId());
    for (PortletType currentPortlet : portlets)
    {
      // MySettings also maps here, so the admin-settings module type is added among user modules
      // too, at column 0 and not required. Unmapped portlet types give null and are skipped.
      ModuleTemplate moduleTemplate = buildModuleTemplate(currentPortlet);
      if (null != moduleTemplate)
      {
        moduleTemplates.add(moduleTemplate);
      }
    }
    return moduleTemplates;
  }

  private List<ModuleTemplate> getIntegrationAdminModules(LmsIntegration integration)
  {
    List<ModuleTemplate> moduleTemplates = new ArrayList<LmsTabModuleManagerImpl.ModuleTemplate>();
    List<PortletType> portlets = getIntegrationPortletTypes(integration.getId());
    for (PortletType currentPortlet : portlets)
    {
      // Only MySettings yields an admin module, and other types fall through because there is no
      // default. Its template is marked required; column 0 matches what buildModuleTemplate
      // already gives.
      switch (currentPortlet)
      {
        case MySettings:
        {
          ModuleTemplate moduleTemplate = buildModuleTemplate(currentPortlet);
          moduleTemplate.columnIndex = 0;
          moduleTemplate.required = true;
          moduleTemplates.add(moduleTemplate);
          break;
        }
      }
    }
    return moduleTemplates;
  }

  private List<PortletType> getIntegrationPortletTypes(Id integrationId)
  {
    // A null provider counts as supporting no portlets, so updateModules then finds nothing to add
    // and marks every stored module of that kind for deletion.
    PortletProvider portletProvider = LmsProviderFactory.getPortletProvider(integrationId);
    if (null == portletProvider)
    {
      return Collections.emptyList();
    }
    return portletProvider.getSupportedPortletTypes();
  }

  private ModuleTemplate buildModuleTemplate(PortletType currentPortlet)
  {
    // Maps a portlet type to an ext ref, a layout column and a required flag; CourseList is the
    // only required user module. A null or unlisted type gives null.
    if (currentPortlet != null)
    {
      switch (currentPortlet)
      {
        case MySettings:
          return new ModuleTemplate(LMS_ADMIN_EXT_REF, 0, false);
        case CourseList:
          return new ModuleTemplate(LMS_COURSE_LIST_EXT_REF, 1, true);
        case Announcements:
          return new ModuleTemplate(LMS_ANNOUNCEMENTS_EXT_REF, 2, false);
        case Calendar:
          return new ModuleTemplate(LMS_CALENDAR_WEEK_EXT_REF, 1, false);
        case Grades:
          return new ModuleTemplate(LMS_MY_GRADES_EXT_REF, 2, false);
        case ExternalLinks:
          return new ModuleTemplate(LMS_EXTERNAL_LINKS_EXT_REF, 2, false);
      }
    }
    return null;
  }

  private List<Module> getCurrentUserModules(LmsIntegration integration) throws PersistenceException
  {
    // User modules are those whose manageable flag is true, and admin ones those whose flag is
    // false; see createModule.
    return getCurrentModules(integration, true);
  }

  private List<Module> getCurrentAdminModules(LmsIntegration integration) throws PersistenceException
  {
    return getCurrentModules(integration, false);
  }

  private List<Module> getCurrentModules(LmsIntegration integration, boolean isManageable)
      throws PersistenceException
  {
    List<Module> modules = new ArrayList<Module>();

    // Loads every module linked to the integration and keeps those whose flag matches, so the user
    // and admin lookups each scan the whole link list.
    List<ModuleLmsIntegration> lmsModules = ModuleLmsIntegrationDbLoader.Default.getInstance()
        .getModuleLmsIntegrationsByIntegrationId(integration.getId());
    ModuleDbLoader moduleDbLoader = ModuleDbLoader.Default.getInstance();
    for (ModuleLmsIntegration lmsModule : lmsModules)
    {
      Module module = moduleDbLoader.loadById(lmsModule.getModuleId());
      if (module.getManageableInd() == isManageable)
      {
        modules.add(module);
      }
    }
    return modules;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.integration.service.LmsTabModuleManager#deleteModules
   * (blackboard.persist.Id)
   */
  @Override
  public void deleteModules(Id integrationId) throws PersistenceException
  {
    // Deletes every module linked to the integration, user and admin alike, since no manageable
    // filter is applied; the tab is not touched.
    List<ModuleLmsIntegration> moduleIntegrationList = ModuleLmsIntegrationDbLoader.Default.getInstance()
        .getModuleLmsIntegrationsByIntegrationId(integrationId);

    ModuleDbPersister moduleDbPersister = ModuleDbPersister.Default.getInstance();

    for (ModuleLmsIntegration moduleLmsIntegration : moduleIntegrationList)
    {
      moduleDbPersister.deleteById(moduleLmsIntegration.getModuleId());
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.integration.service.LmsTabModuleManager#renameTab(blackboard
   * .persist.Id, java.lang.String)
   */
  @Override
  public void renameTab(Id tabId, String name) throws PersistenceException
  {
    TabManager tabMgr = TabManagerFactory.getInstance();
    Tab tab = tabMgr.loadById(tabId);
    // Compares case-sensitively and saves only when the label differs, so renaming a tab to its
    // current name makes no update call.
    if (!tab.getLabel().equals(name))
    {
      tab.setLabel(name);
      tabMgr.updateTab(tab);
    }
  }

  /**
   * Describes a module to create: its type ext ref, its layout column and whether it is required
   * for the tab's layout family. The fields are public and mutable so that
   * getIntegrationAdminModules can adjust a built template. It does not override equals or
   * hashCode.
   */
  private static class ModuleTemplate
  {
    public String moduleTypeExtRef;
    public int columnIndex;
    public boolean required;

    public ModuleTemplate(String moduleTypeExtRef, int columnIndex, boolean required)
    {
      this.moduleTypeExtRef = moduleTypeExtRef;
      this.columnIndex = columnIndex;
      this.required = required;
    }
  }
}
