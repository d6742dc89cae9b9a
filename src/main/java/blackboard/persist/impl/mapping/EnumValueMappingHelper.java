/*
 * Looks up an enum constant's stored string in its class's EnumValueMapping annotation, indexed by
 * ordinal.
 */
package blackboard.persist.impl.mapping;

public class EnumValueMappingHelper 
{
  public static String getMapping( Enum<?> instance)
  {
    EnumValueMapping mapping = instance.getClass().getAnnotation( EnumValueMapping.class);
    return mapping.values()[instance.ordinal()];
  }
}
