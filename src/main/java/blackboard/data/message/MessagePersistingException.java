package blackboard.data.message;

import blackboard.base.NestedException;

/** A MessagePersistingException is thrown when there are any problems storing a data object. */
public class MessagePersistingException extends NestedException
{
    /** MessagePersistingException constructor. Instantiate an exception. */
    public MessagePersistingException(String msg)
    {
        // Holds only a message, with no cause.
        super(msg);
    }

    /** MessagePersistingException constructor. Instantiate an exception. */
    public MessagePersistingException(Throwable nestedException)
    {
        super(nestedException);
    }

    /** MessagePersistingException constructor. Instantiate an exception. */
    public MessagePersistingException(String msg, Throwable nestedException)
    {
        // Keeps the cause so callers can see the failure that led to this one.
        super(msg, nestedException);
    }
}
