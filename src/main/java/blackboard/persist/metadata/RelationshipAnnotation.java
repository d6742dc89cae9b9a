package blackboard.persist.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Relationship class; file relationships are told apart by isFileRelationship.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RelationshipAnnotation
{
  /**
   * True marks a relationship that holds files, as a FileRelationship does.
   */
  boolean isFileRelationship() default false;
}
