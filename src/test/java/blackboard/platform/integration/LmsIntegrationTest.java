package blackboard.platform.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.integration.extension.as.ASAuthenticationProvider;
import blackboard.platform.integration.extension.as.ASIntegrationExtension;
import blackboard.platform.integration.extension.as.ASSupportProvider;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.LmsIntegrationDbPersister;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.integration.service.LmsProviderFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LMS integration instances (P7-15) on lms_integrations, saved by their persister and read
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
   * part7-module.xml registers, and its providers (P7-19) are the AS ones that
   * platform-integration-module.xml registers. (LmsIntegrationManagerEx.addIntegration, which also
   * makes the data source, role, domain and tab, waits for part 3's domain_data_source,
   * domain_tab and domain_module; with the AS connector it then stops making the tab's modules,
   * as ASIntegrationExtension names no portlet provider.)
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

  /** An unknown integration is no integration, not an error. */
  @Test
  public void unknownIntegrationIsNull() throws Exception
  {
    assertNull(LmsIntegrationManagerFactory.getInstance()
        .getIntegrationById(Id.generateId(LmsIntegration.DATA_TYPE, 999999)));
  }
}
