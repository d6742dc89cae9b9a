/*
 * Persistent record linking a web service client, by its primary key, to one entitlement id and a
 * usage kind, mapped to the ws_tool_entitlements table. WsToolEntitlementsDAO loads these per
 * client and deletes them per client and usage.
 */
package blackboard.platform.ws;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.ws.impl.WsDef;

@Table(value = "ws_tool_entitlements")
public class WsToolEntitlements extends AbstractIdentifiable 
{

  public static final DataType DATA_TYPE = new DataType(WsToolEntitlements.class);
  /**
   * There are three stored codes for the three constants, in declaration order, so Tool pairs with
   * T, Ticket with K and User with U. Adding a constant needs a matching code in the same
   * position.
   */
  @EnumValueMapping(values = {"T", "K", "U"})
  public static enum UsageType {Tool,Ticket,User};
  
  @Column(value = WsDef.WS_CLIENT_PK1, def = "ws_client_pk1")
  private Integer    wsClientPk1;
  
  @Column(value = WsDef.ENTITLEMENT_UID, def = "entitlement_uid", multiByte = false)
  private String     entitlementUid;
  
  @Column(value = WsDef.USAGE, def = "usage")
  private UsageType  usage;

  public Integer getWsClientPk1()
  {
    return wsClientPk1;
  }

  public void setWsClientPk1(Integer wsClientPk1)
  {
    this.wsClientPk1 = wsClientPk1;
  }

  public String getEntitlementUid()
  {
    return entitlementUid;
  }

  public void setEntitlementUid(String entitlementUid)
  {
    this.entitlementUid = entitlementUid;
  }

  public UsageType getUsage()
  {
    return usage;
  }

  public void setUsage(UsageType usage)
  {
    this.usage = usage;
  }

}
