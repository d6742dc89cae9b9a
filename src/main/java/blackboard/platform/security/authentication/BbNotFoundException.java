package blackboard.platform.security.authentication;

/**
 * Exception thrown if User cannot be found.
 *
 */
public class BbNotFoundException extends Exception
{

    public BbNotFoundException()
    {
        super();
    }

    /**
     * Carries only a message; there is no form that keeps a cause.
     */
    public BbNotFoundException(String msg)
    {
        super(msg);
    }

}
