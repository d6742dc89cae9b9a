package blackboard.persist.impl.mapping;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 
 * Allows a fixed mapping between an enum and a set of arbitrary strings.  This allows storing enums using less
 * space in the database, rather than storing the enum as
 *   <tt>Enum.name()</tt>
 * which may be larger.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EnumValueMapping
{
  /**
   * @return String representations of the enum, in <tt>Enum.ordinal()</tt> order
   */
  String[]    values() default {};
}
