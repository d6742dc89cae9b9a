/*
 * Checked exception that a constraint handler throws when a check fails. It carries the message
 * key, the name of the bundle to look that key up in, and optional parameters for the message.
 */
package blackboard.platform.validation;

/**
 * Exception for violation of constraint annotation declared on a field.
 *
 */
public class ConstraintViolationException extends Exception {

	private static final long	serialVersionUID	= -5678813144288064298L;

	private final String		_bundle;

	private final String[]		_messageParams;

	public ConstraintViolationException(final String bundle, final String message, final String[] messageParams) {
		super(message);
		_bundle = bundle;
		_messageParams = messageParams;
	}

	public ConstraintViolationException(final String bundle, final String message) {
		this(bundle, message, null);
	}

	public String getBundle() {
		return _bundle;
	}

	/**
	 * Returns an empty array instead of null when no parameters were given.
	 */
	public String[] getMessageParams() {
		if (null == _messageParams) {
			return new String[0];
		}
		return _messageParams;
	}

}
