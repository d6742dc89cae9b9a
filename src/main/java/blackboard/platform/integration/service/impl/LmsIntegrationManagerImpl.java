/*
 * Manages LMS integrations. It loads them from the database and creates each one together with its
 * data source, non-removable portal role, domain, tab and modules. It also edits them, hands
 * removal to a remover object, and replaces their course role mappings. Lookups return null or an
 * empty list when no row is found, and wrap other persistence failures in IntegrationException.
 * The shared LmsIntegrationCache is read and filled by isSystemIntegrated, and editIntegration
 * flushes it along with every connector's own cache.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.navigation.Tab;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.role.PortalRoleDbPersister;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsCourseRoleMapping;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.provider.ContentSystemProvider;
import blackboard.platform.integration.provider.IntegrationExtension;
import blackboard.platform.integration.service.IntegrationEventListener;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.LmsCourseRoleMappingDAO;
import blackboard.platform.integration.service.LmsIntegrationDbLoader;
import blackboard.platform.integration.service.LmsIntegrationDbPersister;
import blackboard.platform.integration.service.LmsIntegrationManagerEx;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.LmsTabModuleManager;
import blackboard.platform.integration.service.LmsTabModuleManagerFactory;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.CourseCollection;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainCollection;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.platform.security.ModuleCollection;
import blackboard.platform.security.TabCollection;
import blackboard.platform.security.UserCollection;
import blackboard.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class LmsIntegrationManagerImpl implements LmsIntegrationManagerEx
{
  /**
   * Loads the stored integration, then copies the batch uid and description from the data source
   * manager's map onto it. Returns null when no integration has this id.
   */
  public LmsIntegration getIntegrationById(Id id)
  {
    try
    {
      LmsIntegration integration = LmsIntegrationDbLoader.Default.getInstance().getIntegrationById(id);
      Map<String, String> dataSourceData = DataSourceManagerFactory.getInstance().getDataSourceData(integration.getDataSourceId());
      integration.setDataSourceBatchUid(dataSourceData.get("batchUid"));
      integration.setDataSourceDescription(dataSourceData.get("description"));
      return integration;
    }
    catch(KeyNotFoundException e)
    {
      return null;
    }
    catch(PersistenceException e)
    {
      throw new IntegrationException("Unexpected exception", e);
    }
  }

  public LmsIntegration getIntegrationByGlcId(String glcId)
  {
    try
    {
      return LmsIntegrationDbLoader.Default.getInstance().getIntegrationByGlcId(glcId);
    }
    catch(KeyNotFoundException e)
    {
      return null;
    }
    catch(PersistenceException e)
    {
      throw new IntegrationException("Unexpected exception", e);
    }
  }

  public List<LmsIntegration> getAllIntegrations()
  {
    try
    {
      return LmsIntegrationDbLoader.Default.getInstance().getAllIntegrations();
    }
    catch(KeyNotFoundException e)
    {
      return new ArrayList<LmsIntegration>();
    }
    catch(PersistenceException e)
    {
      throw new IntegrationException("Unexpected exception", e);
    }
  }

  /**
   * Filters getAllIntegrations in memory by exact, case-sensitive connector type. Because it goes
   * through the overridable getAllIntegrations, any check a subclass adds there also applies here.
   */
  public List<LmsIntegration> getIntegrationsByConnectorType(String connectorType)
  {
    List<LmsIntegration> result = new ArrayList<LmsIntegration>();
    List<LmsIntegration> integrations = getAllIntegrations();
    for(LmsIntegration integration : integrations)
    {
      if(integration.getConnectorType().equals(connectorType))
        result.add(integration);
    }
    return result;
  }

  public LmsIntegration getHiddenIntegration()
  {
    try
    {
      // The hidden integration is the one stored under the fixed glcId "default".
      return LmsIntegrationDbLoader.Default.getInstance().getIntegrationByGlcId("default");
    }
    catch(PersistenceException e)
    {
      throw new IntegrationException("Unexpected exception", e);
    }
  }

  public boolean isSystemIntegrated()
    throws PersistenceException
  {
    // The cache holds a Boolean where null means not yet computed. Only a true answer is cached,
    // so a false answer is recomputed on every call and a newly added integration is seen without
    // a flush. For example, a list holding only the hidden integration gives false and caches
    // nothing, while the hidden one plus one more gives size 2, so the answer is true and is
    // cached.
    Boolean isIntegrated = ((LmsIntegrationCache.getInstance()).isSystemIntegrated());
    if(isIntegrated != null)
      return isIntegrated.booleanValue();
    List<LmsIntegration> integrationList = LmsIntegrationDbLoader.Default.getInstance().getAllIntegrations();
    if(null == integrationList || integrationList.isEmpty())
      return false;
    if(integrationList.size() == 1 && integrationList.get(0).isHiddenIntegration())
    {
      return false;
    } else
    {
      (LmsIntegrationCache.getInstance()).setSystemIntegrated(Boolean.TRUE);
      return true;
    }
  }

  /**
   * Skips the data source lookup that getIntegrationById does; editIntegration uses it only to
   * compare the stored delegation priority.
   */
  public LmsIntegration getIntegrationByIdWithoutDataSourceInfo(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return LmsIntegrationDbLoader.Default.getInstance().getIntegrationById(id);
  }

  public LmsIntegration getIntegrationByTabId(Id tabId)
    throws KeyNotFoundException, PersistenceException
  {
    return LmsIntegrationDbLoader.Default.getInstance().getIntegrationByTabId(tabId);
  }


  public void addIntegration(LmsIntegration integration)
    throws ValidationException
  {
    LogServiceFactory.getInstance().logDebug("Adding LMSIntegration: " + integration);
    try
    {
      // The order matters because each step stores an id on the integration that a later step
      // needs. The data source id is stored on the integration, the role id feeds createTab, and
      // the domain is shared by the tab and the modules. Tab id and connector version are set
      // before persisting, so the stored row has them. Modules are created only after the
      // integration has been persisted.
      LmsTabModuleManager tabModuleManager = getTabModuleManager();
      Id dataSourceId = DataSourceManagerFactory.getInstance().createDataSource(integration.getDataSourceBatchUid(), integration.getDataSourceDescription());
      integration.setDataSourceId(dataSourceId);
      Id roleId = createPortalRole(integration.getRoleName());
      integration.setRoleId(roleId);
      Domain domain = createDomain(integration);
      Tab tab = tabModuleManager.createTab(integration.getShortName(), roleId, domain);
      integration.setTabId(tab.getId());
      // The connector version comes from the extension registered for this integration's connector
      // type.
      IntegrationExtension integrationExtension = IntegrationUtils.getIntegrationExtensionForConnectorType(integration.getConnectorType());
      integration.setConnectorVersion(integrationExtension.getConnectorVersion());
      Id integrationId = createIntegration(integration);
      tabModuleManager.createModules(integration, domain);
      tabModuleManager.createAdminModules(integration);
      // if this connector provides a ContentSystemProvider, update its content system availability
    	ContentSystemProvider c = LmsProviderFactory.getContentSystemProvider(integrationId);
    	if(c !=null){
    		c.updateContentSystemAvailability(ContentSystemServiceExFactory.getInstance().isContentSystemEnabled());
    	}
    }
    catch(ValidationException e) {
      // Rethrown as is, so the broad catch below does not wrap validation errors in
      // IntegrationException.
      throw e;      
    }
    catch(Exception e)
    {
      // A violation of the role uniqueness constraint becomes a ValidationException with a
      // localized role-not-unique message. Every other failure is logged and wrapped in
      // IntegrationException.
      if(ExceptionUtil.isSqlConstraintViolation(e, "institution_roles_ak1"))
      {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("portal_admin");
        String message = bundle.getString("portal.admin.edit_lms_integration.error.role.not_unique");
        ValidationException ve = new ValidationException();
        ValidationWarning warning = new ValidationWarning(message);
        ve.addWarning(warning);
        throw ve;
      }
      LogServiceFactory.getInstance().logError("Unexpected exception", e);
      throw new IntegrationException(e);
    }
  }

  /**
   * Reuses the domain whose batch uid equals the institution glcid, or starts a new one, and
   * always overwrites its batch uid, name and description. Tabs and modules are included by check
   * list, while users and courses are included by data source.
   */
  private Domain createDomain(LmsIntegration integration)
    throws PersistenceException, ValidationException
  {
    DomainManager domainMgr = DomainManagerFactory.getInstance();
    Domain domain = domainMgr.getDomainByBatchUid(integration.getInstitutionGlcid());
    if(domain == null)
    {
      domain = new Domain();
    }
    // Set up the LMS Integration domain/institution: which data source
    // it uses, and which tabs, modules, courses and users it covers.
    domain.setBatchUid(integration.getInstitutionGlcid());
    domain.setName(integration.getShortName());
    domain.setDescription(integration.getLongName());

    TabCollection tabColl = domain.getTabCollection();
    tabColl.setIncludeObjects(DomainCollection.Include.ByCriteria);
    tabColl.setCheckList(true);
    ModuleCollection moduleColl = domain.getModuleCollection();
    moduleColl.setIncludeObjects(DomainCollection.Include.ByCriteria);
    moduleColl.setCheckList(true);
    UserCollection userColl = domain.getUserCollection();
    userColl.setIncludeObjects(DomainCollection.Include.ByCriteria);
    userColl.setCheckDataSource(true);
    CourseCollection courseColl = domain.getCourseCollection();
    courseColl.setIncludeObjects(DomainCollection.Include.ByCriteria);
    courseColl.setCheckDataSource(true);
   
    domainMgr.saveDomain(domain);
    // add it to the accepted Data Sources list
    UserCollection userCollection = domain.getUserCollection();
    List<String> userDSList = userCollection.getDataSourceList();
    if(!userDSList.contains(integration.getDataSourceBatchUid())){
      userCollection.addDataSource(integration.getDataSourceBatchUid());
    }
    CourseCollection courseCollection = domain.getCourseCollection();
    List<String> courseDSList = courseCollection.getDataSourceList();
    if(!courseDSList.contains(integration.getDataSourceBatchUid())){
      courseCollection.addDataSource(integration.getDataSourceBatchUid());
    }
    
    return domain;
  }

  private Id createPortalRole(String roleName)
    throws ValidationException, PersistenceException
  {
    // Role id and role name are both set to the given name, and the role is marked non-removable.
    // The id returned is the one assigned by persist.
    PortalRole role = new PortalRole();
    role.setRoleID(roleName);
    role.setRoleName(roleName);
    role.setIsRemovable(false);
    PortalRoleDbPersister.Default.getInstance().persist(role);
    return role.getId();
  }

  private Id createIntegration(LmsIntegration integration)
    throws ValidationException, PersistenceException
  {
    // The id is read back after persist, which assigns it.
    LmsIntegrationDbPersister.Default.getInstance().persist(integration);
    return integration.getId();
  }

  public void removeIntegration(Id integrationId, RemoveIntegrationUsers usersOption, 
                                RemoveIntegrationCourses coursesOption)
  {
    // Passes this manager so the remover calls back through it, including any subclass overrides.
    getLmsIntegrationRemover().execute(this, integrationId, usersOption, coursesOption);
  }

  public void editIntegration(LmsIntegration integration)
    throws ValidationException
  {
    LogServiceFactory.getInstance().logDebug("Editing LMSIntegration " + integration);
    try
    {
      // The user data source roles are updated only when the delegation priority differs from the
      // stored copy, and this happens before the new values are persisted.
      boolean priorityChanged = false;
      LmsIntegration oldIntegration = getIntegrationByIdWithoutDataSourceInfo(integration.getId());
      if(integration.getDelegationPriority() != oldIntegration.getDelegationPriority())
        priorityChanged = true;
      // Adjusting the user data source assigned role based on the integration delegation order change.
      if(priorityChanged)
        UserIntegrationManagerExFactory.getInstance().updateUserDataSourceAndIntegrationRole(integration);
      // Save the integration to the DB.
      LmsIntegrationDbPersister.Default.getInstance().persist(integration);
      // update the tab name as well
      LmsTabModuleManager tabModuleManager = getTabModuleManager();
      // The tab is renamed to the short name on every edit. The role is renamed only when a role
      // name is given.
      tabModuleManager.renameTab(integration.getTabId(), integration.getShortName());
      if(null != integration.getRoleName()) // Only rename the role if a role name is given.
        editPortalRole(integration.getRoleId(), integration.getRoleName());
    }
    catch(PersistenceException e)
    {
      // Only PersistenceException is caught here, so a ValidationException from persist reaches
      // the caller unwrapped. A role-name clash on the uniqueness constraint is turned into a
      // localized validation warning, as in addIntegration.
      if(ExceptionUtil.isSqlConstraintViolation(e, "institution_roles_ak1"))
      {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("portal_admin");
        String message = bundle.getString("portal.admin.edit_lms_integration.error.role.not_unique");
        ValidationException ve = new ValidationException();
        ValidationWarning warning = new ValidationWarning(message);
        ve.addWarning(warning);
        throw ve;
      }
      throw new IntegrationException(e);
    }
    // Reached only when every step succeeded, so a failed edit leaves the caches unflushed.
    flushIntegrationCache();
  }

  private void editPortalRole(Id roleId, String name)
    throws ValidationException, PersistenceException
  {
    // Persists only when the name actually changes. It sets both role id and role name, keeping
    // them equal as createPortalRole does.
    PortalRole role = PortalRoleDbLoader.Default.getInstance().loadById(roleId);
    if(!(role.getRoleName()).equals(name))
    {
      LogServiceFactory.getInstance().logDebug("Renaming PortalRole " + role + " to " + name);
      role.setRoleID(name);
      role.setRoleName(name);
      PortalRoleDbPersister.Default.getInstance().persist(role);
    }
  }

  public void flushIntegrationCache()
  {
    try
    {
      // A failure here throws at once, so no connector cache is flushed.
      LmsIntegrationCache.getInstance().flushAllIntegrations();
    }
    catch(Exception e)
    {
      throw new IntegrationException("Error flushing integrations", e);
    }
    
    for(IntegrationExtension connector : IntegrationUtils.getIntegrationConnectors())
    {
      try
      {
        // A failure in one connector is logged, and the loop goes on to flush the rest.
        connector.flushConnectorCache();
      }
      catch(Exception e)
      {
        LogServiceFactory.getInstance().logError("Unexpected exception while flushing cache", e);
      }
    }
  }

  public Collection<IntegrationEventListener> getEventListeners()
  {
    // Listeners are the extensions registered under this extension point id.
    return ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.integration.integrationEventListener");
  }
  
  /**
   * addIntegration and editIntegration get the tab and module manager through this protected
   * method, so a subclass can supply another one.
   */
  protected LmsTabModuleManager getTabModuleManager()
  {
    return LmsTabModuleManagerFactory.getInstance();
  }
  
  protected LmsIntegrationRemover getLmsIntegrationRemover()
  {
    // Returns a fresh remover for each removal.
    return new LmsIntegrationRemover();
  }

  public void setCourseRoleMappings(Id integrationId, List<LmsCourseRoleMapping> maps)
    throws PersistenceException
  {
    // Deletes every existing mapping for the integration, then persists each given mapping. An
    // empty list therefore leaves the integration with none. The integration id stored in each
    // mapping is not compared with integrationId.
    LmsCourseRoleMappingDAO dao = LmsCourseRoleMappingDAO.get();
    // delete the old mappings
    dao.deleteByIntegrationId(integrationId);
    // then persist the new ones
    for(LmsCourseRoleMapping map : maps)
    {
      dao.persist(map);
    }
  }
}
