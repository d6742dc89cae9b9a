/*
 * Maps one row of the ws_onetime_passwords table: a password string plus the Calendar it was
 * created at. The accessors only store and return these two fields.
 */
package blackboard.platform.ws;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

@Table("ws_onetime_passwords")
public class WsOnetimePassword extends AbstractIdentifiable {

    public static final DataType DATA_TYPE = new DataType(WsOnetimePassword.class);

    @Column(value="password",def="password",multiByte=true)
    private String password;

    /**
     * Nothing in this class assigns this field, so it stays null until a caller sets it or a
     * stored row is loaded.
     */
    @Column(value="creation_time",def="creation_time")
    private Calendar creationTime;

    /**
     * @return password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the password
     * @param password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Gets the creationTime
     * @return creationTime
     */
    public Calendar getCreationTime() {
        return creationTime;
    }

    /**
     * Sets the creationTime
     * @param creationTime
     */
    public void setCreationTime(Calendar creationTime) {
        this.creationTime = creationTime;
    }

}
