package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 *
 * &#064;NotNull(
 * 		message = &quot;mustNotBeNull&quot;,
 * 		bundle = &quot;content&quot;
 * )
 * public void setId(final Id id) {
 *
 * }
 *
 * </pre>
 *
 */
@Constraint(NotNullHandler.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({
	// Applies to methods. Only null fails this check.
	ElementType.METHOD
})
public @interface NotNull {

	/** Message description ID token */
	String message();

	/** Message description bundle ID token */
	String bundle() default ""; //$NON-NLS-1$

}
