package blackboard.persist.metadata;

import java.util.Set;

/**
 * A property whose values come from a fixed set.
 */
public interface EnumeratedAttributeDefinition extends PropertyAttributeDefinition
{
  /**
   * One value of the set.
   */
  public interface EnumeratedValue
  {
    String getLabel();

    Object getEnumValue();

    String getExternalString();

    boolean isAvailable();
  }

  Set<EnumeratedValue> getEnumeratedValues();

  /**
   * Returns null when nothing matches. convertValue turns that null into IllegalArgumentException.
   */
  EnumeratedValue fromExternalString(String externalString);

  EnumeratedValue fromEnumValue(Object enumValue);

  void setEnumeratedValue(Object target, EnumeratedValue value);

  EnumeratedValue getEnumeratedValue(Object dataObject);
}
