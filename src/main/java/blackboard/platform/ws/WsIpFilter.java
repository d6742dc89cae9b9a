package blackboard.platform.ws;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Row of ws_ipfilter: one include or exclude rule, ordered by priorityOrder.
 */
@Table("ws_ipfilter")
public class WsIpFilter extends AbstractIdentifiable {

    public static final DataType DATA_TYPE = new DataType(WsIpFilter.class);

    /**
     * The keys are Integer rather than int, so either can be null.
     */
    @Column(value="ws_service_pk1", def="ws_service_pk1")
    private Integer wsServicePk1;

    @Column(value="ws_client_pk1", def="ws_client_pk1")
    private Integer wsClientPk1;

    /**
     * Range bounds are kept as non-multibyte strings, with no parsing here.
     */
    @Column(value="start_range", def="start_range", multiByte=false)
    private String startRange;

    @Column(value="end_range", def="end_range", multiByte=false)
    private String endRange;

    /**
     * rangeFlag is Boolean but getRangeFlag returns boolean, so it must be set before reading.
     */
    @Column(value="range_ind", def="range")
    private Boolean rangeFlag;

    @Column(value="exclude_ind", def="exclude")
    private EIType excludeFlag;

    /**
     * A primitive int, so an unset priority reads as 0.
     */
    @Column(value="priority_order", def="priority_order")
    private int priorityOrder;

    /**
     * Codes map by position: EXCLUDE is "E", INCLUDE is "I". Reordering either list changes how
     * existing rows are read.
     */
    @EnumValueMapping(values={"E","I"})
    public enum EIType {
        EXCLUDE,
        INCLUDE
    }

    /**
     * Gets the wsServicePk1
     * @return wsServicePk1
     */
    public Integer getWsServicePk1() {
        return wsServicePk1;
    }

    /**
     * Sets the wsServicePk1
     * @param wsServicePk1
     */
    public void setWsServicePk1(Integer wsServicePk1) {
        this.wsServicePk1 = wsServicePk1;
    }

    /**
     * Gets the wsClientPk1
     * @return wsClientPk1
     */
    public Integer getWsClientPk1() {
        return wsClientPk1;
    }

    /**
     * Sets the wsClientPk1
     * @param wsClientPk1
     */
    public void setWsClientPk1(Integer wsClientPk1) {
        this.wsClientPk1 = wsClientPk1;
    }

    /**
     * Gets the startRange
     * @return startRange
     */
    public String getStartRange() {
        return startRange;
    }

    /**
     * Sets the startRange
     * @param startRange
     */
    public void setStartRange(String startRange) {
        this.startRange = startRange;
    }

    /**
     * Gets the endRange
     * @return endRange
     */
    public String getEndRange() {
        return endRange;
    }

    /**
     * Sets the endRange
     * @param endRange
     */
    public void setEndRange(String endRange) {
        this.endRange = endRange;
    }

    /**
     * Gets the rangeFlag
     * @return rangeFlag
     */
    public boolean getRangeFlag() {
        return rangeFlag;
    }

    /**
     * Sets the rangeFlag
     * @param rangeFlag
     */
    public void setRangeFlag(boolean rangeFlag) {
        this.rangeFlag = rangeFlag;
    }

    /**
     * Gets the excludeFlag
     * @return excludeFlag
     */
    public EIType getExcludeFlag() {
        return excludeFlag;
    }

    /**
     * Sets the excludeFlag
     * @param excludeFlag
     */
    public void setExcludeFlag(EIType excludeFlag) {
        this.excludeFlag = excludeFlag;
    }

    /**
     * Gets the priorityOrder
     * @return priorityOrder
     */
    public int getPriorityOrder() {
        return priorityOrder;
    }

    /**
     * Sets the priorityOrder
     * @param priorityOrder
     */
    public void setPriorityOrder(int priorityOrder) {
        this.priorityOrder = priorityOrder;
    }
}
