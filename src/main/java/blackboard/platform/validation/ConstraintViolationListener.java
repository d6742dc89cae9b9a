package blackboard.platform.validation;

/**
 * Listener for constraint violations.
 *
 */
public interface ConstraintViolationListener {

	/** Callback for latest constraint violation. */
	void	onConstraintViolation(final ConstraintViolation violation);

}
