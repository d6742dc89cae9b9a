/*
 * Unchecked exception for branding failures; its four constructors pass message and cause straight
 * to RuntimeException, so callers need not declare it.
 */
package blackboard.platform.branding;

public class BrandingException extends RuntimeException
{

    /**
     * Fixed serialization version, so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 3583222759135206668L;

    public BrandingException()
    {
        super();
    }

    /**
     * @param message
     * @param cause
     */
    public BrandingException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * @param message
     */
    public BrandingException(String message)
    {
        super(message);
    }

    /**
     * @param cause
     */
    public BrandingException(Throwable cause)
    {
        super(cause);
    }

}
