package blackboard.persist;

import blackboard.base.NestedException;

/**
 * Base for all persistence layer exceptions
 *
 */
public class PersistenceException
    extends NestedException
{
    /**
     * Creates an instance with the specified error message.
     * 
     * @param msg 
     *   The error message for this exception.
     */
    public PersistenceException(String msg)
    {
        super(msg);
    }

    /**
     * Creates an instance that wraps the supplied nested exception.
     * 
     * @param nestedException 
     *   The nested exception for this exception.
     */
    public PersistenceException(Throwable nestedException)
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
    public PersistenceException(String msg, Throwable nestedException)
    {
        super(msg, nestedException);
    }
}
