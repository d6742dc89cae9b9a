package blackboard.platform.integration;

import static blackboard.platform.PlatformTestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.extension.service.impl.ExtensionRegistryService;
import blackboard.platform.integration.extension.as.ASAuthenticationProvider;
import blackboard.platform.integration.extension.as.ASIntegrationExtension;
import blackboard.platform.integration.extension.as.ASSupportProvider;
import blackboard.platform.integration.provider.IntegrationProvider;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.LmsIntegrationDbLoader;
import blackboard.platform.integration.service.LmsIntegrationDbPersister;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.impl.IntegrationSessionInvalidationFilter;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.session.impl.BbSessionImpl;
import blackboard.platform.session.impl.BbSessionManagerServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LMS integration instances on lms_integrations, saved by their persister and read
 * through the integration manager.
 */
public class LmsIntegrationTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * An integration is saved and read back; the connector of its type is the AS connector that
   * portal-integration-reporting-module.xml registers, and its providers are the AS ones that
   * platform-integration-module.xml registers.
   */
  @Test
  public void integrationIsSavedAndLoaded() throws Exception
  {
    LmsIntegration integration = new LmsIntegration();
    integration.setShortName("lms");
    integration.setLongName("Outside LMS");
    integration.setInstitutionGlcid("glc" + System.nanoTime());
    integration.setConnectorType("AS9");
    // its data source, made first as addIntegration does
    integration.setDataSourceId(DataSourceManagerFactory.getInstance()
        .createDataSource(integration.getInstitutionGlcid(), "Outside LMS users"));
    LmsIntegrationDbPersister.Default.getInstance().persist(integration);

    LmsIntegration loaded = LmsIntegrationManagerExFactory.getInstance()
        .getIntegrationByIdWithoutDataSourceInfo(integration.getId());
    assertEquals("Outside LMS", loaded.getLongName());
    assertEquals(integration.getInstitutionGlcid(), loaded.getInstitutionGlcid());
    assertTrue(IntegrationUtils.getIntegrationExtensionForConnectorType(loaded.getConnectorType())
        instanceof ASIntegrationExtension);
    assertTrue(LmsProviderFactory.getAuthenticationProvider(integration.getId()) instanceof ASAuthenticationProvider);
    assertTrue(LmsProviderFactory.getSupportProvider(integration.getId()) instanceof ASSupportProvider);
  }

  /** A connector whose outside system reports every user asked about as active. */
  public static class ActiveConnector extends ASIntegrationExtension
  {
    @Override
    public Set<String> getConnectorTypes()
    {
      return Collections.singleton("ACTIVE9");
    }

    @Override
    public String getProviderId(IntegrationProvider.ProviderType providerType)
    {
      return "activeAuthenticationProvider";
    }
  }

  public static class ActiveAuthenticationProvider extends ASAuthenticationProvider
  {
    @Override
    public Set<Id> checkActivity(Set<Id> userLmsIds)
    {
      return userLmsIds;
    }
  }

  /** Both timed-out sessions of a user still active in the outside system are kept. */
  @Test
  public void everySessionOfAnActiveUserIsKept() throws Exception
  {
    ExtensionRegistryService registry = (ExtensionRegistryService) ExtensionRegistryFactory.getInstance();
    registry.addExtension("blackboard.platform.integration", "activeConnector",
        "blackboard.platform.integration.integrationExtension", ActiveConnector.class.getName());
    registry.addExtension("blackboard.platform.integration", "activeAuthenticationProvider",
        "blackboard.platform.integration.integrationProvider", ActiveAuthenticationProvider.class.getName());
    LmsIntegration integration = new LmsIntegration();
    integration.setShortName("active");
    integration.setLongName("Active LMS");
    integration.setInstitutionGlcid("glc" + System.nanoTime());
    integration.setConnectorType("ACTIVE9");
    integration.setDataSourceId(DataSourceManagerFactory.getInstance()
        .createDataSource(integration.getInstitutionGlcid(), "Active LMS users"));
    LmsIntegrationDbPersister.Default.getInstance().persist(integration);
    User user = new User();
    user.setUserName("active" + System.nanoTime());
    user.setGivenName("Still");
    user.setFamilyName("Active");
    UserDbPersister.Default.getInstance().persist(user);
    insert("INSERT INTO user_lms_integration (lms_integrations_pk1, users_pk1) VALUES (?, ?)", integration.getId(), user.getId());

    List<BbSession> timedOut = new ArrayList<BbSession>();
    for (int i = 0; i < 2; i++)
    {
      BbSessionImpl session = (BbSessionImpl) ((BbSessionManagerServiceImpl) BbSessionManagerServiceFactory.getInstance()).createSession();
      session.getBbAttributes().setId("UserId", user.getId());
      timedOut.add(session);
    }
    assertEquals(0, new IntegrationSessionInvalidationFilter().filterInvalidSessions(timedOut).size());
  }

  /** An unknown integration is no integration, not an error. */
  @Test
  public void unknownIntegrationIsNull() throws Exception
  {
    assertNull(LmsIntegrationManagerFactory.getInstance()
        .getIntegrationById(Id.generateId(LmsIntegration.DATA_TYPE, 999999)));
  }

  /**
   * addIntegration, run by an administrator, makes the data source, the role, the domain, the tab
   * and the integration row in one transaction, then the tab's modules from the connector's
   * portlet provider: the AS connector names none, so it fails there and nothing it made stays.
   * (A connector with portlets would next read the tab's default layout, which
   * ModuleLayoutDbLoaderImpl loads with Oracle or SQL Server SQL only.)
   */
  @Test
  public void addIntegrationIsOneTransaction() throws Exception
  {
    String run = "p7add" + System.nanoTime();
    LmsIntegration integration = new LmsIntegration();
    integration.setShortName(run);
    integration.setLongName("Outside LMS");
    integration.setInstitutionGlcid(run);
    integration.setConnectorType("AS9");
    integration.setRoleName(run);
    integration.setDataSourceBatchUid(run);
    integration.setDataSourceDescription("Outside LMS users");
    ContextImpl ctx = (ContextImpl) ContextManagerFactory.getInstance().getContext();
    ctx.setUserId(UserDbLoader.Default.getInstance().loadByUserName("administrator").getId());
    try
    {
      LmsIntegrationManagerExFactory.getInstance().addIntegration(integration);
      fail("the AS connector made portal modules");
    }
    catch (IntegrationException expected)
    {
      // thrown by the AS extension when asked for its portlet provider, after the tab was made
      assertTrue(integration.getTabId() != null && integration.getId() != null);
    }
    finally
    {
      ctx.setUserId(null);
    }
    try
    {
      LmsIntegrationDbLoader.Default.getInstance().getIntegrationByGlcId(run);
      fail("the integration row stayed");
    }
    catch (KeyNotFoundException expected)
    {
    }
    try
    {
      PortalRoleDbLoader.Default.getInstance().loadByRoleId(run);
      fail("the integration's role stayed");
    }
    catch (KeyNotFoundException expected)
    {
    }
  }
}
