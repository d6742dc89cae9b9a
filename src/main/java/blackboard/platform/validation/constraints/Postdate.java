package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 *
 * &#064;Postdate(
 * 		message = &quot;mustPostDate&quot;,
 * 		bundle = &quot;assessment&quot;
 * )
 * public void getDueDate() {
 *
 * }
 *
 * </pre>
 *
 */
@Constraint(PostdateHandler.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({
	// Applies to methods. The value must be a Date or a Calendar.
	ElementType.METHOD
})
public @interface Postdate {

	/** Message description ID token */
	String message();

	/** Message description bundle ID token */
	String bundle() default ""; //$NON-NLS-1$

}
