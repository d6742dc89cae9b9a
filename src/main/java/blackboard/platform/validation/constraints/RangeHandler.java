/*
 * Checks a numeric value against the inclusive double bounds of a Range constraint.
 */
package blackboard.platform.validation.constraints;

import blackboard.platform.validation.ConstraintViolationException;

public class RangeHandler implements ConstraintHandler<Range> {

	@Override
	public void validate(final Object target, final Object value, final Range constraint)
			throws ConstraintViolationException {

		// A value that is not a Number throws ClassCastException, and null passes. An Integer 5
		// with min 0 and max 4 compares as 5.0 and fails.
		final Number num = (Number) value;
		if (null != num) {
			if (num.doubleValue() < constraint.min() || num.doubleValue() > constraint.max()) {
				throw new ConstraintViolationException(constraint.bundle(), constraint.message());
			}
		}
	}

}
