package blackboard.persist.metadata.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.data.user.User;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.platform.PlatformTestSupport;
import blackboard.util.resolver.Resolver;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The attribute definition resolver in the platform's resolver: an attribute's name and
 * key resolve from its stored definition (the user's FamilyName); a resolver made from an empty
 * type names no type.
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
    // The resolver is built from the concrete definition class, hence the cast.
    BasePropertyDefinition def = (BasePropertyDefinition) AttributeDefinitionManagerFactory.getInstance()
        .getPropertyDefinition(User.DATA_TYPE, "FamilyName");
    Resolver resolver = Resolver.getBaseResolver();
    resolver.registerResolverComponent(new AttributeDefinitionResolver(def));
    // Each @X@...@X@ token is replaced in place. The id comes out in its external string form, and
    // the text between tokens stays as written.
    assertEquals("FamilyName / " + def.getId().toExternalString(),
                 resolver.resolve("@X@attribute_definition.name@X@ / @X@attribute_definition.id@X@"));
    // A resolver made from an empty type answers null for the "type" key.
    assertNull(new AttributeDefinitionResolver("").resolve("type", new String[0]));
  }
}
