/*
 * Column-name constants for proxy_tools, which ProxyToolDAO uses to bind query values and filters.
 */
package blackboard.platform.proxytool.dao;

import blackboard.data.BbObjectDef;

public interface ProxyToolColumnDef extends BbObjectDef {
  
  public static final String ACTIVE = "active_ind";
  public static final String WS_CLIENT_PK1 = "ws_client_pk1";
  public static final String GUID = "our_guid";
  
}
