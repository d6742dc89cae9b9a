package blackboard.persist.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on the getter of an Id property that refers to another entity: name is the Id attribute,
 * type the entity class; include says whether the entity's attributes are offered with this one's.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReferenceAttribute
{
  String name();

  Class<?> type();

  /**
   * False keeps the referenced entity's attributes out of what is offered along with this
   * attribute.
   */
  boolean include() default true;
}
