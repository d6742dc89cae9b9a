package blackboard.platform.plugin;

/**
 * Signals the Version could not be created.
 *
 */
public class VersionException
    extends Exception {

	/**
	 * Constructs a <code>VersionException</code>.
	 */
    public VersionException() {
        // Thrown by Version.parse when no major or minor number can be read.
        super();
    }

    /**
     * Constructs a <code>VersionException</code> with the specified message.
     * @param msg The exception detail message.
     */
    public VersionException(String msg) {
        super(msg);
    }
}
