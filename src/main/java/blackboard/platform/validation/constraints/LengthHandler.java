/*
 * Checks the text length of a value against the inclusive min and max of a Length constraint.
 */
package blackboard.platform.validation.constraints;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.platform.validation.ConstraintViolationException;

public class LengthHandler implements ConstraintHandler<Length> {

	@Override
	public void validate(final Object target, final Object value, final Length constraint)
			throws ConstraintViolationException {

		// A BbFile is measured by its path and a FormattedText by its text. Anything else is cast
		// to String, so any other type throws ClassCastException.
		String str;
		if (value instanceof BbFile) {
			str = ((BbFile) value).getPath();
		} else if (value instanceof FormattedText) {
			str = ((FormattedText) value).getText();
		} else {
			str = (String) value;
		}

		// Null text passes. With min 0 and max 255, a 256-character string fails, and the message
		// gets the parameters "0" and "255".
		if (null != str) {
			if (str.length() < constraint.min() || str.length() > constraint.max()) {
				final String[] messageParams = {
					String.valueOf(constraint.min()), String.valueOf(constraint.max())
				};

				throw new ConstraintViolationException(constraint.bundle(), constraint.message(), messageParams);
			}
		}

	}

}
