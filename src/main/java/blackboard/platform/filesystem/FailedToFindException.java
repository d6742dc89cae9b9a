package blackboard.platform.filesystem;

/**
 * Subtype of FileSystemException, so existing handlers for that type also catch it.
 */
public class FailedToFindException extends FileSystemException {

    /**
     * Fixed so that serialized instances stay compatible when the class changes.
     */
    private static final long serialVersionUID = 5208424370599575439L;

    /**
     * @param s String detail of exception.
     */
    public FailedToFindException(String s) {
        super(s);
    }

    /**
     * @param t_in Throwable exception.
     */
    public FailedToFindException(Throwable t_in) {
        super(t_in);
    }

    /**
     * @param description String description
     * @param t_in Throwable exception
     */
    public FailedToFindException(String description, Throwable t_in) {
        super(description, t_in);
    }

}
