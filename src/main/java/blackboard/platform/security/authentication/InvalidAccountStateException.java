/*
 * A BbAuthenticationFailedException subtype with no added state, whose three constructors pass the
 * message, the cause or both straight to the matching superclass constructor.
 */
package blackboard.platform.security.authentication;

public class InvalidAccountStateException
    extends BbAuthenticationFailedException
{
    public InvalidAccountStateException(String strMsg)
    {
        super(strMsg);
    }

    public InvalidAccountStateException(String strMsg, Throwable cause)
    {
        super(strMsg, cause);
    }

    public InvalidAccountStateException(Throwable cause)
    {
        super(cause);
    }
}
