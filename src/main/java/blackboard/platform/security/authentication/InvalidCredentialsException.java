package blackboard.platform.security.authentication;

/**
 * <p>Indicates that the login request provided invalid credentials (i.e.,
 * username/password and/or other credentials are invalid).  Implementers of
 * BbAuthModule are advised to throw this exception when provided credentials are
 * deemed invalid for one reason or another.
 */
public class InvalidCredentialsException
    extends BbAuthenticationFailedException
{
    /**
     * IntegrationAuthenticationModule throws this for both unknown user names and rejected
     * passwords, each with its own bundle message.
     */
    public InvalidCredentialsException(String strMsg)
    {
        super(strMsg);
    }

    public InvalidCredentialsException(String strMsg, Throwable cause)
    {
        super(strMsg, cause);
    }

    public InvalidCredentialsException(Throwable cause)
    {
        super(cause);
    }
}
