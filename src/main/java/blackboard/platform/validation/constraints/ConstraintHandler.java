package blackboard.platform.validation.constraints;

import blackboard.platform.validation.ConstraintViolationException;

import java.lang.annotation.Annotation;

/**
 * Validates an object given constraint annotation declared on a field and its
 * new value.
 *
 */
public interface ConstraintHandler<A extends Annotation> {

	/**
	 * Asserts that an objects annotated field matches that the annotation
	 * constrains.
	 *
	 * @throws ConstraintViolationException
	 * @throws ClassCastException
	 */
	void	validate(final Object target, final Object value, final A constraint)
			throws ConstraintViolationException, ClassCastException;

}
