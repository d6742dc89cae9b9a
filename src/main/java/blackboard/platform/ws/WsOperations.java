package blackboard.platform.ws;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * An operation of a web service and its authorization settings.
 *
 *
 */
@Table("ws_operations")
public class WsOperations extends AbstractIdentifiable
{
    public static final DataType DATA_TYPE = new DataType(WsOperations.class);

    /**
     * A primitive int, unlike WsIpFilter's Integer keys, so an unset value reads as 0.
     */
    @Column(value="ws_service_pk1",def="ws_service_pk1")
    private int wsServicePk1;

    @Column(value="operation_name", def="operation_name", multiByte=true)
    private String operationName;

    /**
     * enabledFlag is Boolean but exposed as boolean, so it must be set before getEnabledFlag is
     * called.
     */
    @Column(value="enabled_ind", def="enabled")
    private Boolean enabledFlag;

    /**
     * The column name matches WsService's, but this is a separate enum that adds DEFAULT. The two
     * types are not interchangeable.
     */
    @Column(value="auth_restriction_ind", def="auth_restriction_ind")
    private AuthRestrictionType authRestrictionInd;

    /**
     * Positional mapping: ANY is "A", DEFAULT is "D", TOOL is "T". Reordering changes the stored
     * codes.
     */
    @EnumValueMapping(values={"A","D","T"})
    public enum AuthRestrictionType
    {
        ANY,
        DEFAULT,
        TOOL
    }

    /**
     * Gets the wsServicePk1
     * @return wsServicePk1
     */
    public int getWsServicePk1()
    {
        return wsServicePk1;
    }

    /**
     * Sets the wsServicePk1
     * @param wsServicePk1
     */
    public void setWsServicePk1(int wsServicePk1)
    {
        this.wsServicePk1 = wsServicePk1;
    }

    /**
     * Gets the operationName
     * @return operationName
     */
    public String getOperationName()
    {
        return operationName;
    }

    /**
     * Sets the operationName
     * @param operationName
     */
    public void setOperationName(String operationName)
    {
        this.operationName = operationName;
    }

    /**
     * Gets the enabledFlag
     * @return enabledFlag
     */
    public boolean getEnabledFlag()
    {
        return enabledFlag;
    }

    /**
     * Sets the enabledFlag
     * @param flag
     */
    public void setEnabledFlag(boolean flag)
    {
        this.enabledFlag = flag;
    }

    /**
     * Gets the authRestrictionInd
     * @return authRestrictionInd
     */
    public AuthRestrictionType getAuthRestrictionInd()
    {
        return authRestrictionInd;
    }

    /**
     * Sets the authRestrictionInd
     * @param authRestrictionInd
     */
    public void setAuthRestrictionInd(AuthRestrictionType authRestrictionInd)
    {
        this.authRestrictionInd = authRestrictionInd;
    }
}
