/*
 * Throws the NotNull constraint's message when the value is null; any non-null value passes,
 * whatever its type.
 */
package blackboard.platform.validation.constraints;

import blackboard.platform.validation.ConstraintViolationException;

public class NotNullHandler implements ConstraintHandler<NotNull> {

	@Override
	public void validate(final Object target, final Object value, final NotNull constraint)
			throws ConstraintViolationException {

		if (null == value) {
			throw new ConstraintViolationException(constraint.bundle(), constraint.message());
		}

	}

}
