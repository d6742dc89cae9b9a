package blackboard.persist;

/**
 * This is exception thrown when the licensed maximum number of users
 * would be exceeded.
 */
public class MaxUsersLicenseLimitException extends PersistenceException
{
	private static final long serialVersionUID = 6159278923464880054L;

	/**
     * Creates an instance with the specified error message.
     * 
     * @param msg 
     *   The error message for this exception.
     */
    public MaxUsersLicenseLimitException(String msg)
    {
        super(msg);
    }

    /**
     * Creates an instance that wraps the supplied nested exception.
     * 
     * @param nestedException 
     *   The nested exception for this exception.
     */
    public MaxUsersLicenseLimitException(Throwable nestedException)
    {
        super(nestedException);
    }
  
    /**
     * Creates an instance with the specified error message and wraps the supplied
     * nested exception.
     * 
     * @param msg 
     *   The error message for this exception.
     * @param nestedException 
     *   The nested exception for this exception.
     */
    public MaxUsersLicenseLimitException(String msg, Throwable nestedException)
    {
        super(msg, nestedException);
    }
}
