/*
 * Checks the element count of a Collection, or the entry count of a Map, against the inclusive min
 * and max of a Size constraint; null and other types pass.
 */
package blackboard.platform.validation.constraints;

import blackboard.platform.validation.ConstraintViolationException;

import java.util.Collection;
import java.util.Map;

public class SizeHandler implements ConstraintHandler<Size> {

	@Override
	public void validate(final Object target, final Object value, final Size constraint)
			throws ConstraintViolationException {

		if (null != value) {
			if (Collection.class.isAssignableFrom(value.getClass())) {

				// With min 1 and max 3, a four-element list fails, while the defaults
				// Integer.MIN_VALUE and Integer.MAX_VALUE accept any size. Unlike LengthHandler,
				// no message parameters are attached.
				if (((Collection) value).size() < constraint.min()
						|| ((Collection) value).size() > constraint.max()) {

					throw new ConstraintViolationException(constraint.bundle(), constraint.message());
				}

			}
			if (Map.class.isAssignableFrom(value.getClass())) {

				if (((Map) value).size() < constraint.min()
						|| ((Map) value).size() > constraint.max()) {

					throw new ConstraintViolationException(constraint.bundle(), constraint.message());
				}
			}
		}
	}

}
