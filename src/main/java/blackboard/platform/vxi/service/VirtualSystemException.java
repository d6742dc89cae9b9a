package blackboard.platform.vxi.service;

/**
 * Runtime exception thrown by the VirtualInstallationManager when a virtual installation
 * or virtual host cannot be loaded or is not available
 */
public class VirtualSystemException extends RuntimeException
{
    /**
     * This is unchecked, so callers of the manager's lookups are not forced to catch it.
     */
    public VirtualSystemException()
    {
    }

    public VirtualSystemException(String msg)
    {
        super(msg);
    }


    /**
     * Creates a new <code>VirtualSystemException</code> instance.
     *
     * @param msg a <code>String</code> value
     * @param cause a <code>Throwable</code> value
     */
    public VirtualSystemException(String msg, Throwable cause)
    {
        // The cause is kept so the original database or lookup failure can still be traced.
        super(msg, cause);
    }
}
