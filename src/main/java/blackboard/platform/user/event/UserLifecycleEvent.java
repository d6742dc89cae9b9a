package blackboard.platform.user.event;

import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;

import java.util.Calendar;
import java.util.List;

/**
 *
 * An object to represent changes to a Blackboard User
 *
 * The User Lifecycle Events are used to track changes to a User object
 *
 * There are two tables that hold this data.
 *
 * Event Table
 * Maintains the Core data like EventType, OccurredOn Date, and UserId
 *
 * EventData Table
 * Track changes to the user for an update event.
 *
 * userId      dateCreated     eventTYpe
 * users_pk1   dtcreated       event_type
 *
 *
 * propertyName    oldValue    newValue    parentEvent
 * property        old_value   new_value   user_event_pk1
 *
 */
public interface UserLifecycleEvent {

    /**
     * The letters are stored in the event_type column in constant order, so C is CREATE, U is
     * UPDATE and D is DELETE. Reordering either the constants or the letters changes the meaning
     * of stored rows.
     */
    @EnumValueMapping(values = {"C", "U", "D"})
    public enum EventType {

        /**
         * Marks the User as Created.
         */
        CREATE,

        /**
         * Marks the User as Updated.
         */
        UPDATE,

        /**
         * Marks the User as Deleted.
         */
        DELETE
    }

    /**
     * The Sequence Number for the event.
     */
    long getSequenceNumber();

    /**
     * The date/time that the event occurred.
     */
    Calendar getDateCreated();

    /**
     * The Id of the User associated with this event.
     */
    Id getUserId();

    /**
     * The Type of event that occurred.
     *
     * @see UserLifecycleEvent.EventType
     */
    EventType getEventType();

    /**
     * The individual properties that changed with this update.
     */
    List<UserLifecycleEventProperty> getProperties();
}
