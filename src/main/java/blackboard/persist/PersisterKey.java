package blackboard.persist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * PersisterKey is an annotation which can be placed on a type to attach a persister key value
 * to it. The annotation is inherited by subclasses and retained at runtime.
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PersisterKey
{
  /**
   * Read reflectively at runtime, so a subclass without its own annotation reports its
   * superclass's key.
   */
  String value();
}
