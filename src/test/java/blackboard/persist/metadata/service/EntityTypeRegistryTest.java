package blackboard.persist.metadata.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.content.Content;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.attributelist.AttributeList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The entity types come from the extensions of point blackboard.platform.entityTypes
 * (config/extensions/content-navigation-metadata-module.xml); the attribute definitions of an
 * entity are looked up by its key, and the definitions of a type with no entry are refused.
 */
public class EntityTypeRegistryTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void registeredEntityIsKnownByKeyAndTable()
  {
    EntityTypeRegistry registry = EntityTypeRegistryFactory.getInstance();
    // The data type maps to the key "content". Table and class are then looked up by that key.
    assertEquals("content", registry.getKey(Content.DATA_TYPE));
    assertEquals("course_contents", registry.getTableName("content"));
    assertEquals(Content.class, registry.getDataType("content").getTypeClass());
    assertFalse(registry.isExtensible("content"));
  }

  /**
   * A custom attribute definition stored for the content entity is found by its entity
   * type and name, and reports the entity's data type through the registry.
   */
  @Test
  public void storedCustomDefinitionIsFoundByItsEntity() throws Exception
  {
    AttributeDefinitionManager mgr = AttributeDefinitionManagerFactory.getInstance();
    // The time suffix keeps the name unique, so rows stored by earlier runs do not clash.
    String name = "p4_attr_" + System.nanoTime();
    BasePropertyDefinition def = new BasePropertyDefinition();
    def.setName(name);
    def.setLabel(name);
    def.setTableName("course_contents");
    def.setColumnName(name);
    def.setDefinitionType(AttributeDefinition.DefinitionType.Custom);
    def.setEntityDataTypeKey("content");
    def.setValueType(PropertyAttributeDefinition.ValueType.ShortString);
    def.setStatus(AttributeDefinition.Status.Active);
    PropertyAttributeDefinitionDbPersister.Default.getInstance().persist(def);

    // The lookup by data type finds a definition stored under the key "content".
    PropertyAttributeDefinition found = mgr.getPropertyDefinition(Content.DATA_TYPE, name);
    assertEquals(Content.DATA_TYPE, found.getEntityDataType());
    assertTrue(found.isCustom());
  }

  @Test
  public void unregisteredTypeIsRefused()
  {
    try
    {
      // AttributeList has no entry in the registry. The refusal names its class.
      AttributeDefinitionManagerFactory.getInstance().getPropertyDefinitions(AttributeList.DATA_TYPE);
      fail("an unregistered type has a key");
    }
    catch (EntityTypeNotFoundException e)
    {
      assertTrue(e.getMessage().contains(AttributeList.class.getName()));
    }
  }
}
