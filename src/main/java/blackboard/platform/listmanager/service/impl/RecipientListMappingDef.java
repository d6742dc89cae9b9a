/*
 * Names the mapped properties that the recipient-list mapping persister uses as query keys for
 * deployment, list and send time.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.BbObjectDef;

public interface RecipientListMappingDef extends BbObjectDef
{
  
  public static final String DEPLOYMENT_PK1 = "deploymentId";
  public static final String RECIPIENT_LIST_PK1 = "recipientListId";
  public static final String SEND_TIME = "sendTime";
  
}
