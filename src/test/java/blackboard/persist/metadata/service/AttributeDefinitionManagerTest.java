/*
 * Checks the attribute definition service two ways. It asks the factory's shared instance for the
 * core user and course definitions and for an unknown name. It also builds a separate
 * AttributeDefinitionManagerImpl on a generated relationships.xml through a proxy
 * ConfigurationService, to show that the goal association relationship is dropped when
 * ENTERPRISE_OUTCOMES is not licensed.
 */
package blackboard.persist.metadata.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.metadata.PropertyAttributeDefinition;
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The attribute definition service, from its factory: the core definitions of users and
 * courses (attribute_definition), an unknown name refused; and the licence check on the goal
 * association relationship (ENTERPRISE_OUTCOMES): with no licence it is not registered.
 */
public class AttributeDefinitionManagerTest
{
  /**
   * The rule gives each test a fresh temporary folder for the generated relationships file and
   * deletes it afterwards.
   */
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  /**
   * The factory-backed test needs the started platform; the second test builds its own manager.
   */
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void coreDefinitionsOfUsersAndCoursesLoad()
  {
    AttributeDefinitionManager mgr = AttributeDefinitionManagerFactory.getInstance();
    // No relationship definitions are registered for content in the started platform.
    assertTrue(mgr.getRelationshipDefinitions(Content.DATA_TYPE).isEmpty());
    PropertyAttributeDefinition familyName = mgr.getPropertyDefinition(User.DATA_TYPE, "FamilyName");
    assertEquals("users", familyName.getTableName());
    assertEquals("lastname", familyName.getColumnName());
    // FamilyName is stored in users.lastname as a short string.
    assertEquals(PropertyAttributeDefinition.ValueType.ShortString, familyName.getValueType());
    assertEquals("course_id", mgr.getPropertyDefinition(Course.DATA_TYPE, "CourseId").getColumnName());
    Set<String> names = new HashSet<String>();
    // getCoreDefinitions narrows the user's property definitions to the core ones; only their
    // names are collected.
    for (PropertyAttributeDefinition def : mgr.getCoreDefinitions(mgr.getPropertyDefinitions(User.DATA_TYPE)))
    {
      names.add(def.getName());
    }
    // containsAll allows extra core names beyond these four.
    assertTrue(names.containsAll(Arrays.asList("id", "UserName", "FamilyName", "Email")));
    try
    {
      // A near-miss name shows that lookup needs an exact match.
      mgr.getPropertyDefinition(User.DATA_TYPE, "FamilyNames");
      fail("an unknown attribute was found");
    }
    catch (RuntimeException e)
    {
      // The message is "Unable to find definition: " followed by the data type and the requested
      // name.
      assertEquals("Unable to find definition: " + User.DATA_TYPE + " FamilyNames", e.getMessage());
    }
  }

  @Test
  public void goalAssociationIsLeftOutWithoutOutcomesLicence() throws Exception
  {
    // The check is meaningful only when the outcomes licence is absent, so it is asserted first.
    assertFalse(LicenseComponent.ENTERPRISE_OUTCOMES.isAvailable());
    final File cfg = _folder.newFile("relationships.xml");
    String impl = BaseFileRelationship.class.getName();
    // Both entries use BaseFileRelationship, so only the licence check can tell them apart.
    Files.write(cfg.toPath(), ("<relationships><relationship-set datatype-classname=\"" + Content.class.getName() + "\">"
        + "<impl name=\"files\" label=\"Files\" description=\"\" classname=\"" + impl + "\"/>"
        + "<impl name=\"ims_adv_goal_association\" label=\"Goals\" description=\"\" classname=\"" + impl + "\"/>"
        + "</relationship-set></relationships>").getBytes(StandardCharsets.UTF_8));
    // The proxy answers getConfiguredFile with the temporary file and answers null for any other
    // method.
    ConfigurationService config = (ConfigurationService) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { ConfigurationService.class }, (proxy, method, args) -> "getConfiguredFile".equals(method.getName()) ? cfg : null);

    // A new instance, not the factory's shared one, reads only the generated file during
    // serviceInit.
    AttributeDefinitionManagerImpl mgr = new AttributeDefinitionManagerImpl();
    mgr.serviceInit(config);

    Set<RelationshipAttributeDefinition> defs = mgr.getRelationshipDefinitions(Content.DATA_TYPE);
    // Of the two configured relationships, only "files" is kept.
    assertEquals(1, defs.size());
    assertEquals("files", defs.iterator().next().getName());
  }
}
