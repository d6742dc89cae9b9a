package blackboard.platform.security.authentication;

/**
 * General exception class to capture exceptions in the security package.
 *
 */
public class BbGenericException extends Exception
{

    public BbGenericException()
    {
        super();
    }

    /**
     * Carries only a message; there is no form that keeps a cause.
     */
    public BbGenericException(String msg)
    {
        super(msg);
    }

}
