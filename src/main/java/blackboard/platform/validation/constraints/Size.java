package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 *
 * &#064;Size(
 * 		min = Integer.MIN_VALUE,
 * 		max = Integer.MAX_VALUE,
 * 		message = &quot;invalidRange&quot;,
 * 		bundle = &quot;assessment&quot;
 * )
 * public void getXYZs() {
 *
 * }
 *
 * </pre>
 *
 */
@Constraint(SizeHandler.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({
	// Applies to methods. Bounds are inclusive element counts.
	ElementType.METHOD
})
public @interface Size {

	/** Minimum size */
	int min() default Integer.MIN_VALUE;

	/** Maximum size */
	int max() default Integer.MAX_VALUE;

	/** Message description ID token */
	String message();

	/** Message description bundle ID token */
	String bundle() default ""; //$NON-NLS-1$

}
