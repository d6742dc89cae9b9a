package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates an annotation to declare a constraint.  The value is the class
 * to be instantiated, at runtime, to validate methods annotated with the
 * {@link Constraint} annotation.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface Constraint {

	/**
	 * The handler class is created at runtime. Its type argument should match the annotation it is
	 * declared on.
	 */
	Class<? extends ConstraintHandler<?>> value();

}
