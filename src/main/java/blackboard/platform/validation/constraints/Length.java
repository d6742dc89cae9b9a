package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 *
 * &#064;Length(
 * 		min = 0,
 * 		max = 255,
 * 		message = &quot;maxLengthExceeded&quot;,
 * 		bundle = &quot;invoice&quot;
 * )
 * public void getDescription() {
 *
 * }
 *
 * </pre>
 *
 */
@Constraint(LengthHandler.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({
	// Applies to methods, placed either on a getter or a setter.
	ElementType.METHOD
})
public @interface Length {

	/** Minimum length */
	int min() default Integer.MIN_VALUE;

	/** Maximum length */
	int max() default Integer.MAX_VALUE;

	/** Message description ID token */
	String message();

	/** Message description bundle ID token */
	String bundle() default ""; //$NON-NLS-1$

}
