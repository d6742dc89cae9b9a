/*
 * Checked exception for failures in listener code. Its four constructors pass the message and the
 * cause straight through to Exception.
 */
package blackboard.platform.user.event;

/**
 * Exception thrown by clients of the {@link UserLifecycleEventListener}
 */
public class UserLifecycleEventListenerException extends Exception {

    /**
     * A fixed serial version keeps serialized instances readable after the class changes.
     */
    private static final long serialVersionUID = 9124429901355371259L;

    public UserLifecycleEventListenerException() {

    }

    public UserLifecycleEventListenerException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserLifecycleEventListenerException(Throwable cause) {
        super(cause);
    }

    public UserLifecycleEventListenerException(String message) {
        super(message);
    }

}
