package blackboard.persist.metadata.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.persist.Id;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.platform.PlatformTestSupport;
import blackboard.util.resolver.Resolver;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P4-36: the attribute definition resolver in the platform's resolver: an attribute's name and
 * key resolve from its definition; a resolver made from an empty type names no type.
 */
public class AttributeDefinitionResolverTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void definitionResolvesItsLabelAndId() throws Exception
  {
    BasePropertyDefinition def = new BasePropertyDefinition();
    def.setLabel("Hobby");
    def.setId(Id.generateId(BasePropertyDefinition.DATA_TYPE, 42));
    Resolver resolver = Resolver.getBaseResolver();
    resolver.registerResolverComponent(new AttributeDefinitionResolver(def));
    assertEquals("Hobby / _42_1", resolver.resolve("@X@attribute_definition.name@X@ / @X@attribute_definition.id@X@"));
    assertNull(new AttributeDefinitionResolver("").resolve("type", new String[0]));
  }
}
