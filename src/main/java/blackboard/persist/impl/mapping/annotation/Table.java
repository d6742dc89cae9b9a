package blackboard.persist.impl.mapping.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table (and optionally its alias) a class is mapped to; read by AnnotationMappingFactory.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Inherited
public @interface Table
{
  String value();

  /**
   * Empty means no alias.
   */
  String alias() default "";
}
