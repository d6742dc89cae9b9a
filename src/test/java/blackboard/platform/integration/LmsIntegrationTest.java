package blackboard.platform.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.integration.service.LmsIntegrationDbPersister;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;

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

  @Test
  public void integrationIsSavedAndLoaded() throws Exception
  {
    LmsIntegration integration = new LmsIntegration();
    integration.setShortName("lms");
    integration.setLongName("Outside LMS");
    integration.setInstitutionGlcid("glc" + System.nanoTime());
    integration.setConnectorType("AS9");
    LmsIntegrationDbPersister.Default.getInstance().persist(integration);

    LmsIntegration loaded = LmsIntegrationManagerExFactory.getInstance()
        .getIntegrationByIdWithoutDataSourceInfo(integration.getId());
    assertEquals("Outside LMS", loaded.getLongName());
    assertEquals(integration.getInstitutionGlcid(), loaded.getInstitutionGlcid());
  }

  /** An unknown integration is no integration, not an error. */
  @Test
  public void unknownIntegrationIsNull() throws Exception
  {
    assertNull(LmsIntegrationManagerFactory.getInstance()
        .getIntegrationById(Id.generateId(LmsIntegration.DATA_TYPE, 999999)));
  }
}
