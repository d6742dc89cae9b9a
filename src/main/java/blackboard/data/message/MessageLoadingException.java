package blackboard.data.message;

import blackboard.base.NestedException;

/** A MessageLoadingException is thrown when there are any problems loading a data object. */
public class MessageLoadingException extends NestedException
{
    /** MessageLoadingException constructor. Instantiate an exception. */
    public MessageLoadingException(String msg)
    {
        // Holds only a message, with no cause.
        super(msg);
    }

    /** MessageLoadingException constructor. Instantiate an exception. */
    public MessageLoadingException(Throwable nestedException)
    {
        super(nestedException);
    }

    /** MessageLoadingException constructor. Instantiate an exception. */
    public MessageLoadingException(String msg, Throwable nestedException)
    {
        // Keeps the cause so callers can see the failure that led to this one.
        super(msg, nestedException);
    }
}
