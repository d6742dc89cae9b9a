package blackboard.persist;

/**
 * This is exception thrown when a batch uid conflict exists during attempted save.
 *
 */
public class DuplicateBatchUidException
    extends PersistenceException
{   
    private static final long serialVersionUID = 6276491313464880054L;

	/**
     * Creates an instance with the specified error message.
     * 
     * @param msg 
     *   The error message for this exception.
     */
    public DuplicateBatchUidException(String msg)
    {
        super(msg);
    }

    /**
     * Creates an instance that wraps the supplied nested exception.
     * 
     * @param nestedException 
     *   The nested exception for this exception.
     */
    public DuplicateBatchUidException(Throwable nestedException)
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
    public DuplicateBatchUidException(String msg, Throwable nestedException)
    {
        super(msg, nestedException);
    }

}
