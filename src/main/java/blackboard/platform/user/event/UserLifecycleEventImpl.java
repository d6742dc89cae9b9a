/*
 * Persistent record of one create, update or delete of a user, mapped to the user_event table
 * through column annotations. New events start UNPROCESSED; the dispatcher task later moves them
 * to IN_PROCESS and then deletes them. Changed properties travel in an in-memory list of
 * UserLifecycleEventProperty objects. Equality and hashing cover the mapped fields but not that
 * list.
 */
package blackboard.platform.user.event;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implementation of user change event. 
 *
 */
@Table(value = "user_event")
public class UserLifecycleEventImpl extends AbstractIdentifiable implements UserLifecycleEvent {

    public static DataType DATA_TYPE = new DataType(UserLifecycleEventImpl.class);

    /**
     * Each constant is stored as the code listed in the annotation, not by its name.
     */
    @EnumValueMapping(values = {"U", "I"})
    public enum Status {

        /**
         * Default state upon creation
         */
        UNPROCESSED,

        /**
         * Processing in progress
         */
        IN_PROCESS;
    }

    @Column(value = "dtcreated", def = "dateCreated")
    private Calendar _dateCreated;

    @Column(value = "users_pk1", def = "userId")
    @RefersTo(User.class)
    private Id _userId;

    @Column(value = "event_type", def = "eventType")
    private EventType _eventType;

    @Column(value = "status", def = "status")
    private Status _status;
    
    private final List<UserLifecycleEventProperty> _properties = new ArrayList<UserLifecycleEventProperty>();

    /**
     * Default constructor for the mapped pojo
     */
    public UserLifecycleEventImpl()
    {
        super();

        //default to unprocessed
        _status = Status.UNPROCESSED;
    }

    public Status getStatus() {
        return _status;
    }

    /**
     * Sets the same field that getStatus reads, despite the different name.
     */
    public void setState(Status status) {
        this._status = status;
    }

    @Override
    public long getSequenceNumber() {
        // The id must be a PkId, as it is once the event has been saved; its numeric primary key
        // becomes the sequence number.
        return ((PkId)getId()).getPk1();
    }

    @Override
    public Calendar getDateCreated() {

        return _dateCreated;
    }

    public void setDateCreated(Calendar dateCreated) {
        _dateCreated = dateCreated;
    }

    @Override
    public Id getUserId() {
        return _userId;
    }

    public void setUserId(Id userId) {
        _userId = userId;
    }

    @Override
    public EventType getEventType() {
        return _eventType;
    }

    public void setEventType(EventType eventType) {
        _eventType = eventType;
    }

    @Override
    public List<UserLifecycleEventProperty> getProperties() {
        return _properties;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        // super.equals runs first, and then the id is compared again directly.
        if (!super.equals(o))
        {
            return false;
        }

        UserLifecycleEventImpl that = (UserLifecycleEventImpl) o;

        if(!this.getId().equals(that.getId()))
        {
            return false;
        }

        // The date and the user id are dereferenced without null checks, so equals needs both to
        // be set. hashCode also needs the event type and the status to be set.
        if(!_dateCreated.equals(that._dateCreated))
        {
            return false;
        }

        if (_eventType != that._eventType)
        {
            return false;
        }

        if (_status != that._status)
        {
            return false;
        }

        if (!_userId.equals(that._userId))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {

        int result = super.hashCode();
        // Uses the same fields as equals, combined with the usual multiply-by-31 scheme, so equal
        // events hash equally. The properties list is left out of both.
        result = 31 * result + getId().hashCode();
        result = 31 * result + _dateCreated.hashCode();
        result = 31 * result + _userId.hashCode();
        result = 31 * result + _eventType.hashCode();
        result = 31 * result + _status.hashCode();

        return result;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();


        sb.append("**************");
        sb.append("\n");
        sb.append("Event Details: ");
        sb.append("\n");
        sb.append("**************");
        sb.append("\n");


        sb.append("EventType: ");
        sb.append(getEventType());
        sb.append("\n");

        sb.append("UserId: ");
        sb.append(getUserId());
        sb.append("\n");

        sb.append("Event Status: ");
        sb.append(getStatus());
        sb.append("\n");


        // Adds one line per changed property: the name, then the old value, then the new value. An
        // event with no properties ends after the status line.
        for(UserLifecycleEventProperty property : getProperties())
        {
            sb.append(property.getProperty());
            sb.append(":old Property: ");
            sb.append(property.getOldValue());
            sb.append(":new Property: ");
            sb.append(property.getNewValue());
            sb.append("\n");
        }

        return sb.toString();
    }
}
