/*
 * Rejects empty collections, empty maps and blank strings for a NotEmpty constraint; null and all
 * other types pass.
 */
package blackboard.platform.validation.constraints;

import blackboard.platform.validation.ConstraintViolationException;

import java.util.Collection;
import java.util.Map;

public class NotEmptyHandler implements ConstraintHandler<NotEmpty> {

	@Override
	public void validate(final Object target, final Object value, final NotEmpty constraint )
			throws ConstraintViolationException {

		if (null != value) {
			// isAssignableFrom on the runtime class matches every Collection implementation. The
			// three checks are independent, so an object that is both a Collection and a Map is
			// tested twice.
			if (Collection.class.isAssignableFrom(value.getClass())) {

				if (((Collection) value).isEmpty()) {
					throw new ConstraintViolationException(constraint.bundle(), constraint.message());
				}

			}
			if (Map.class.isAssignableFrom(value.getClass())) {

				if (((Map) value).isEmpty()) {
					throw new ConstraintViolationException(constraint.bundle(), constraint.message());
				}

			}
			if (value instanceof String) {

				// Trimming makes whitespace-only strings fail too: "  " has a trimmed length of 0.
				if (((String) value).trim().length() == 0) {
					throw new ConstraintViolationException(constraint.bundle(), constraint.message());
				}
			}
		}

	}

}
