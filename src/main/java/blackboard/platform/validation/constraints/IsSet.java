package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares that the value of a field must pass an 'isSet()' check.
 *
 * <pre>
 *
 * &#064;IsSet(
 * 		message = &quot;fieldRequired&quot;,
 * 		bundle = &quot;content&quot;
 * )
 * public void setId(final Id id) {
 *
 * }
 *
 * </pre>
 *
 */
@Constraint(IsSetHandler.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({
	// Applies to methods only. The javadoc example puts it on a setter.
	ElementType.METHOD
})
public @interface IsSet {

	// Used as the bundle key for the localized message.
	String message();

	String bundle() default ""; //$NON-NLS-1$

}
