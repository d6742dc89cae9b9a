/*
 * Persists an enumerated attribute type, adds two values out of order and loads the type back by
 * name. The check is that the loaded values arrive sorted by element index and keep their text.
 */
package blackboard.persist.metadata.service;

import static org.junit.Assert.assertEquals;

import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.CustomEnumeratedValue;
import blackboard.persist.metadata.impl.EnumeratedAttributeType;
import blackboard.platform.PlatformTestSupport;

import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An enumerated attribute type and its values. The values load with the type (one joined
 * query) in their display order, and take the value type of the type they belong to.
 */
public class EnumeratedAttributeTypeDbLoaderTest
{
  /**
   * Persisters and the loader need the started platform.
   */
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Saves one value of the type; it takes the type's id and value type, and order becomes the
   * element index that sorts the loaded values.
   */
  private static void value(EnumeratedAttributeType type, String value, int order) throws Exception
  {
    CustomEnumeratedValue v = new CustomEnumeratedValue();
    v.setEnumeratedAttributeTypeId(type.getId());
    v.setValueType(type.getValueType());
    v.setEnumValue(value);
    v.setLabel(value);
    v.setElementIndex(order);
    CustomEnumeratedValueDbPersister.Default.getInstance().persist(v);
  }

  @Test
  public void typeLoadsWithItsValuesInDisplayOrder() throws Exception
  {
    String name = "p4_enum_" + System.nanoTime();
    EnumeratedAttributeType type = new EnumeratedAttributeType(name, PropertyAttributeDefinition.ValueType.ShortString);
    // The type is persisted first so that it has the id its values refer to.
    EnumeratedAttributeTypeDbPersister.Default.getInstance().persist(type);
    // "late" is saved before "early", so the order checked below comes from the element index and
    // not from the order of insertion.
    value(type, "late", 2);
    value(type, "early", 1);

    // A nanoTime name makes this run's type the one found.
    EnumeratedAttributeType loaded = EnumeratedAttributeTypeDbLoader.Default.getInstance().loadByName(name);
    assertEquals(type.getId(), loaded.getId());
    assertEquals(2, loaded.getValues().size());
    Iterator<CustomEnumeratedValue> values = loaded.getValues().iterator();
    assertEquals("early", values.next().getEnumValue());
    // The second value's external string is its enum value, "late".
    assertEquals("late", values.next().getExternalString());
  }
}
