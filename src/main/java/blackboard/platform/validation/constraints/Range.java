package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 *
 * &#064;Range(
 * 		min = 0,
 * 		max = Double.MAX_VALUE,
 * 		message = &quot;invalidRange&quot;,
 * 		bundle = &quot;assessment&quot;
 * )
 * public void getPointsPossible() {
 *
 * }
 *
 * </pre>
 *
 */
@Constraint(RangeHandler.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({
	ElementType.METHOD
})
public @interface Range {

	/** Minimum value */
	double min() default -Double.MAX_VALUE;

	/** Maximum value */
	double max() default Double.MAX_VALUE;

	/** Message description ID token */
	String message();

	/** Message description bundle ID token */
	String bundle() default ""; //$NON-NLS-1$

}
