/*
 * Fails the IsSet constraint unless the value is an Id whose isSet() returns true.
 */
package blackboard.platform.validation.constraints;

import blackboard.persist.Id;
import blackboard.platform.validation.ConstraintViolationException;

public class IsSetHandler implements ConstraintHandler<IsSet> {

	@Override
	public void validate(final Object target, final Object value, final IsSet constraint)
			throws ConstraintViolationException {

		// The check starts as a violation, so null and any value that is not an Id fail; a String
		// value, for example, throws without further checks.
		boolean bViolation = true;

		if (null != value && Id.class.isAssignableFrom(value.getClass())) {
			bViolation = !((Id) value).isSet();
		}

		if (bViolation) {
			throw new ConstraintViolationException(constraint.bundle(), constraint.message());
		}
	}

}
