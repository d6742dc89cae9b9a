/*
 * Listener whose callback ignores every violation passed to it and never throws.
 */
package blackboard.platform.validation;

import blackboard.persist.PersistenceRuntimeException;

public class NullViolationListener implements ConstraintViolationListener {

	@Override
	public void onConstraintViolation(final ConstraintViolation violation) throws PersistenceRuntimeException {
		// do nothing
	}

}
