package blackboard.platform.security.authentication;

/**
 * Exception thrown when the number of args is less than the method expects.
 *
 */
public class BbInsufficientArgs extends Exception
{

    public BbInsufficientArgs()
    {
        super();
    }

    /**
     * Carries only a message; there is no form that keeps a cause.
     */
    public BbInsufficientArgs(String msg)
    {
        super(msg);
    }

}
