/*
 * Maps one row of the ws_service table describing a deployed web service, holding its name,
 * several on/off flags, logging mode and level, authentication restriction and uploaded file name.
 * The nested enums define the digit or letter code each setting is stored as. Accessors only read
 * and write fields; column mapping, stored codes and the name length rule come from the
 * annotations.
 */
package blackboard.platform.ws;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.InsertUse;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.validation.constraints.Length;

import java.util.Calendar;

@Table("ws_service")
public class WsService extends AbstractIdentifiable {

    public static final DataType DATA_TYPE = new DataType(WsService.class);

    @Column(value="name", def="name", multiByte=true)
    private String name;

    /**
     * Marked Use.None for both insert and update and given no setter, so this class offers no way
     * to change it; getDateCreated returns what was loaded, or null on a new object.
     */
    @Column(value="dtcreated",def="dateCreated")
    @InsertUse(Use.None)
    @UpdateUse(Use.None)
    private Calendar dateCreated;

    /**
     * The flags are boxed Booleans, but their getters return primitive boolean, so calling a
     * getter while its flag is still null throws NullPointerException; set or load each flag
     * before reading it.
     */
    @Column(value="active_ind",def="isActive")
    private Boolean activeFlag;

    @Column(value="ssl_required_ind", def="sslRequired")
    private Boolean sslRequiredFlag;

    @Column(value="discoverable_ind", def="isDiscoverable")
    private Boolean discoverableFlag;

    @Column(value="logging_ind",def="logType")
    private LogType loggingType;

    @Column(value="log_level",def="logLevel")
    private LogLevel _loggingLevel;

    @Column(value="auth_restriction_ind",def="auth_restriction_ind")
    private AuthRestrictionType authRestrictionInd;

    @Column(value="uploaded_ws_filename",def="uploaded_ws_filename",multiByte=true)
    private String uploadedWsFilename;

    @Column(value="deleteable_ind", def="isDeleteable")
    private Boolean deleteableFlag;

    /**
     * Codes pair with constants by position, so OFF is stored as 0, COMMON as 1 and INDIVIDUAL as
     * 2; reordering either the constants or the codes changes what existing rows mean.
     */
    @EnumValueMapping(values={"0", "1", "2"})
    public enum LogType {
        OFF,
        COMMON,
        INDIVIDUAL
    }

    /**
     * Same positional pairing: ERROR is 0, WARNING 1, INFORMATION 2 and DEBUG 3.
     */
    @EnumValueMapping(values={"0", "1", "2", "3"})
    public enum LogLevel {
        ERROR,
        WARNING,
        INFORMATION,
        DEBUG
    }

    /**
     * Stored as A for ANY and T for TOOL. This is a separate type from the three-value
     * WsOperations.AuthRestrictionType, which also has DEFAULT, so values cannot be passed between
     * the two.
     */
    @EnumValueMapping(values={"A", "T"})
    public enum AuthRestrictionType {
        ANY,
        TOOL
    }

    /**
     * Gets the activeFlag
     * @return activeFlag
     */
    public boolean getActiveFlag() {
        return activeFlag;
    }

    /**
     * Sets the activeFlag
     * @param flag
     */
    public void setActiveFlag(boolean flag) {
        this.activeFlag=flag;
    }

    /**
     * Gets the discoverableFlag
     * @return discoverableFlag
     */
    public boolean getDiscoverableFlag() {
        return discoverableFlag;
    }

    /**
     * Sets the discoverableFlag
     * @param flag
     */
    public void setDiscoverableFlag(boolean flag) {
        this.discoverableFlag=flag;
    }

    /**
     * @return loggingType
     */
    public LogType getLoggingType() {
        return loggingType;
    }

    /**
     * @param type
     */
    public void setLoggingType(LogType type) {
        this.loggingType = type;
    }

    /**
     * Gets the loggingLevel
     * @return loggingLevel
     */
    public LogLevel getLoggingLevel() {
        return _loggingLevel;
    }

    /**
     * Sets the loggingLevel
     * @param loggingLevel
     */
    public void setLoggingLevel(LogLevel loggingLevel) {
        this._loggingLevel = loggingLevel;
    }

    /**
     * Gets the name
     * @return name
     */
    @Length(min = 1, max = 128, message = "webservice.name.too.long")
    public String getServiceName() {
        // The Length constraint sits on this getter, so the service name must be 1 to 128
        // characters, and a failure is reported with the webservice.name.too.long key.
        return name;
    }

    /**
     * Sets the name
     * @param name
     */
    public void setServiceName(String name) {
        this.name = name;
    }

    /**
     * Gets the sslRequiredFlag
     * @return sslRequiredFlag
     */
    public boolean getSslRequiredFlag() {
        return sslRequiredFlag;
    }

    /**
     * Sets the sslRequiredFlag
     * @param requiredFlag
     */
    public void setSslRequiredFlag(boolean requiredFlag) {
        this.sslRequiredFlag = requiredFlag;
    }

    /**
     * @return the dateCreated
     */
    public Calendar getDateCreated() {
        return dateCreated;
    }

    /**
     * Gets the authRestrictionInd
     * @return authRestrictionInd
     */
    public AuthRestrictionType getAuthRestrictionInd() {
        return authRestrictionInd;
    }

    /**
     * Sets the authRestrictionInd
     * @param authRestrictionInd
     */
    public void setAuthRestrictionInd(AuthRestrictionType authRestrictionInd) {
        this.authRestrictionInd = authRestrictionInd;
    }

    public void setUploadedWsFilename( String uploadedWsFilename ) {
        this.uploadedWsFilename = uploadedWsFilename;
        return;
    }
    public String getUploadedWsFilename() {
        return uploadedWsFilename;
    }

    /**
     * Gets the deleteableFlag
     * @return deleteableFlag
     */
    public boolean getDeleteableFlag() {
        return deleteableFlag;
    }

    /**
     * Sets the deleteableFlag
     * @param flag
     */
    public void setDeleteableFlag(boolean flag) {
        this.deleteableFlag=flag;
    }

}
