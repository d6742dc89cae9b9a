package blackboard.persist.metadata.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.data.content.Content;
import blackboard.persist.metadata.RelationshipAttributeDefinition;
import blackboard.persist.metadata.impl.BaseFileRelationship;
import blackboard.persist.metadata.service.impl.AttributeDefinitionManagerImpl;
import blackboard.platform.LicenseComponent;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.config.ConfigurationService;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * P4-28: the attribute definition service, from its factory, and the licence check on the goal
 * association relationship (ENTERPRISE_OUTCOMES): with no licence it is not registered.
 */
public class AttributeDefinitionManagerTest
{
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void serviceStartsFromItsConfiguration()
  {
    assertTrue(AttributeDefinitionManagerFactory.getInstance().getRelationshipDefinitions(Content.DATA_TYPE).isEmpty());
  }

  @Test
  public void goalAssociationIsLeftOutWithoutOutcomesLicence() throws Exception
  {
    assertFalse(LicenseComponent.ENTERPRISE_OUTCOMES.isAvailable());
    final File cfg = _folder.newFile("relationships.xml");
    String impl = BaseFileRelationship.class.getName();
    Files.write(cfg.toPath(), ("<relationships><relationship-set datatype-classname=\"" + Content.class.getName() + "\">"
        + "<impl name=\"files\" label=\"Files\" description=\"\" classname=\"" + impl + "\"/>"
        + "<impl name=\"ims_adv_goal_association\" label=\"Goals\" description=\"\" classname=\"" + impl + "\"/>"
        + "</relationship-set></relationships>").getBytes(StandardCharsets.UTF_8));
    ConfigurationService config = (ConfigurationService) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { ConfigurationService.class }, (proxy, method, args) -> "getConfiguredFile".equals(method.getName()) ? cfg : null);

    AttributeDefinitionManagerImpl mgr = new AttributeDefinitionManagerImpl();
    mgr.serviceInit(config);

    Set<RelationshipAttributeDefinition> defs = mgr.getRelationshipDefinitions(Content.DATA_TYPE);
    assertEquals(1, defs.size());
    assertEquals("files", defs.iterator().next().getName());
  }
}
