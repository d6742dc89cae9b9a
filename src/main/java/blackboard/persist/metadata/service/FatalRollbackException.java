package blackboard.persist.metadata.service;

/**
 * An exception that occurred during rollbackCreate that could not be reconciled.
 * It is up to the caller to decide what actions to take if this exception is
 * thrown.
 */
public class FatalRollbackException
	extends Exception
{
  /**
   * Fixed serial id, so serialized instances stay compatible while this class is unchanged.
   */
  private static final long serialVersionUID = -9221057810880990260L;

	public FatalRollbackException() {
		super();
	}

	/**
	 * Prefer the cause-carrying constructors, so the original rollback failure is kept on the
	 * chain.
	 */
	public FatalRollbackException(String message, Throwable cause) {
		super(message, cause);
	}

	public FatalRollbackException(String message) {
		super(message);
	}

	public FatalRollbackException(Throwable cause) {
		super(cause);
	}

}
