package blackboard.platform.user.event;

/**
 * One changed property of an update event, with its value before and after the change.
 */
public interface UserLifecycleEventProperty {

    /**
     * Get the name of the modified property.
     * 
     * @return the name of the property that changed.
     */
    public String getProperty();

    /**
     * Get the state of the Property Prior to the Update.
     * 
     * @return the current (pre-change) property.
     */
    public String getOldValue();

    /**
     * Get the updated value of the property.
     * 
     * Will be NULL if the value was changed to NULL.
     * 
     * @return The property value after the update.
     */
    public String getNewValue();

}
