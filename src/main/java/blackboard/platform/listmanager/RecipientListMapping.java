/*
 * Links a recipient list to a deployment and records a send time. It has its own id and exposes a
 * DataType constant but does not implement Identifiable.
 */
package blackboard.platform.listmanager;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Maps a recipient list to a deployment.
 */
public class RecipientListMapping
{

  public static final DataType DATA_TYPE = new DataType(RecipientListMapping.class);

  private Id _deploymentId;
  private Id _recipientListId;
  private Id _id;
  /**
   * When the list is to be sent; it is null until setSendTime is called.
   */
  private Calendar _sendTime;


  public RecipientListMapping() {
  }

  /**
   * Takes the recipient list id first and the deployment id second; the mapping id and the send
   * time stay null.
   */
  public RecipientListMapping(Id recipientId, Id deploymentId) {
    _deploymentId = deploymentId;
    _recipientListId = recipientId;
  }

  public Id getDeploymentId()
  {
    return _deploymentId;
  }

  public Id getRecipientListId()
  {
    return _recipientListId;
  }

  public Id getId()
  {
    return _id;
  }

  public void setDeploymentId(Id id)
  {
    _deploymentId = id;
  }

  public void setRecipientListId(Id listId)
  {
    _recipientListId = listId;
  }

  public void setId(Id id)
  {
    _id = id;
  }
  
  public void setSendTime(Calendar sendTime)
  {
	  _sendTime = sendTime;
  }
  
  public Calendar getSendTime()
  {
	  return _sendTime;
  }
}
