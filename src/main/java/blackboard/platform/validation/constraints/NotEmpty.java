package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 *
 * &#064;NotEmpty(
 * 		message = &quot;mustNotBeEmpty&quot;,
 * 		bundle = &quot;content&quot;
 * )
 * public void setName(final String name) {
 *
 * }
 * </pre>
 *
 */
@Constraint(NotEmptyHandler.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({
	// Applies to methods. The violation message comes from a bundle key.
	ElementType.METHOD
})
public @interface NotEmpty {

	/** Message description ID token */
	String message();

	/** Message description bundle ID token */
	String bundle() default ""; //$NON-NLS-1$

}
