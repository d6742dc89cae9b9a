package blackboard.platform.security.authentication;

/**
 * This exception indicates that an object has not been properly
 * initialized.
 */

public class BbNotInitializedException extends Exception
{
    public BbNotInitializedException()
    {
        super();
    }

    /**
     * Carries only a message; there is no form that keeps a cause.
     */
    public BbNotInitializedException(String msg)
    {
        super(msg);
    }
}
