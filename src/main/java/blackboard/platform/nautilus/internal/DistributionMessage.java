/*
 * Bundles what is needed to send one notification email: the distribution info, the message, and
 * the set of user ids to receive it. The constructor and setters keep the references they are
 * given, so later changes to the passed set show through getTargetUsers.
 */
package blackboard.platform.nautilus.internal;

import blackboard.persist.Id;
import blackboard.platform.nautilus.SimpleMessage;

import java.util.Set;

/**
 * Object used to store info required to send notification email messages
 * 
 */
public class DistributionMessage
{
  private NotificationDistributionInfo _info;
  private SimpleMessage _message;
  private Set<Id> _targetUsers;
  
  public DistributionMessage(NotificationDistributionInfo info, SimpleMessage message, Set<Id> targetUsers )
  {
    _info = info;
    _message = message;
    _targetUsers = targetUsers;
  }
  public NotificationDistributionInfo getInfo()
  {
    return _info;
  }
  public void setInfo(NotificationDistributionInfo info)
  {
    _info = info;
  }
  public SimpleMessage getMessage()
  {
    return _message;
  }
  public void setMessage(SimpleMessage message)
  {
    _message = message;
  }
  public Set<Id> getTargetUsers()
  {
    return _targetUsers;
  }
  public void setTargetUsers(Set<Id> targetUsers)
  {
    _targetUsers = targetUsers;
  }
}
