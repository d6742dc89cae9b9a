package blackboard.platform.security.authentication;

/**
 * This exception is thrown by commands if certain conditions in the context prevent
 * the command from executing.  Sometimes a command needs to be associated with a Bundle
 * to be sure no command is executed when the context needed is not for that Bundle.  Other
 * contexts that can prevent a command from executing include authenticated User, editUser,
 * etc.
 *
 */
public class BbContextException extends Exception
{
    public BbContextException()
    {
        super();
    }

    public BbContextException(String strMsg)
    {
        super(strMsg);
    }

    /**
     * Keeps the underlying failure as the cause, so the blocking context and its origin are
     * reported together.
     */
    public BbContextException(String strMsg, Throwable cause)
    {
        super(strMsg, cause);
    } 
}
