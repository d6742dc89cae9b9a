/*
 * Runtime field annotation giving the class a referencing field points to, plus an optional name
 * that defaults to empty.
 */
package blackboard.persist.impl.mapping.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RefersTo
{
  Class<?> value();
  String name() default "";

}
