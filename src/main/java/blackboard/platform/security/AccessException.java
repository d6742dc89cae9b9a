package blackboard.platform.security;

/**
 * This class doesn't represent an expected condition, therefore
 * it derives from RuntimeException, so the compiler does not
 * force us to declare this exception using throws.  However, it
 * indicates a serious security-related issue and should not be
 * thrown lightly.
 */
public class AccessException extends RuntimeException
{
    /**
     * Null unless a uid is passed to the constructor; a caller may pass null itself.
     */
    private String _uid = null;

    /**
     * Constructor
     *
     * @param msg Message to log with the exception
     * @param uid user ID of the effective user when exception was thrown
     */
    public AccessException(String msg, String uid)
    {
        // The message is kept by RuntimeException; the uid is stored separately so handlers can
        // report who triggered the denial.
        super(msg);
        _uid = uid;
    }

    /**
     * Returns the UID for the effective user when the ACE was being thrown.
     */
    public String getUid()
    {
        return _uid;
    }
}
