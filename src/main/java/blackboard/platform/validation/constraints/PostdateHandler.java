/*
 * Requires a Date or Calendar value to be no earlier than the current time; null passes.
 */
package blackboard.platform.validation.constraints;

import blackboard.platform.validation.ConstraintViolationException;

import java.util.Calendar;
import java.util.Date;

public class PostdateHandler implements ConstraintHandler<Postdate> {

	@Override
	public void validate(final Object target, final Object value, final Postdate constraint)
			throws ConstraintViolationException {

		if (null != value) {
			// A Date is wrapped in a fresh Calendar and a Calendar is used as is. Any other type
			// leaves then null, and Calendar.after returns false for a non-Calendar argument, so
			// such values pass.
			final Calendar now = Calendar.getInstance();

			Calendar then = null;

			if (value instanceof Date) {
				then = Calendar.getInstance();
				then.setTime((Date) value);
			}

			if (value instanceof Calendar) {
				then = (Calendar) value;
			}

			if (now.after(then)) {
				throw new ConstraintViolationException(constraint.bundle(), constraint.message());
			}
		}

	}

}
