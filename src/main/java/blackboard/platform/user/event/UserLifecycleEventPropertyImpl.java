/*
 * One changed user property, stored as a row in user_event_prop. The row holds the property name
 * and its old and new values, all as strings.
 */
package blackboard.platform.user.event;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table(value = "user_event_prop")
public class UserLifecycleEventPropertyImpl extends AbstractIdentifiable implements UserLifecycleEventProperty {

    public static DataType DATA_TYPE = new DataType(UserLifecycleEventPropertyImpl.class);

    /**
     * Links the row to its event through user_event_pk1, which refers to a UserLifecycleEventImpl,
     * so one update event can own many property rows.
     */
    @Column(value = "user_event_pk1", def = "parentEvent")
    @RefersTo(UserLifecycleEventImpl.class)
    private Id _parentEventId;

    @Column(value = "property", def = "property")
    private String _property;

    @Column(value = "old_value", def = "oldValue")
    private String _oldValue;

    @Column(value = "new_value", def = "newValue")
    private String _newValue;

    @Override
    public String getProperty() {
        return _property;
    }

    public void setProperty(String property) {
        _property = property;
    }

    @Override
    public String getOldValue() {
        return _oldValue;
    }

    public void setOldValue(String oldValue) {
        _oldValue = oldValue;
    }

    @Override
    public String getNewValue() {
        return _newValue;
    }

    public void setNewValue(String newValue) {
        _newValue = newValue;
    }

    /**
     * The parent id is not part of the UserLifecycleEventProperty interface, so code holding only
     * that interface cannot reach it.
     */
    public Id getParentEventId() {
        return _parentEventId;
    }

    public void setParentEventId(Id parentEvent) {
        _parentEventId = parentEvent;
    }
}
