package blackboard.platform.nautilus.internal;

import blackboard.data.course.CourseMembership;
import blackboard.platform.nautilus.MessageBolus;
import blackboard.platform.nautilus.SimpleMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The NautilusEvent is a class that represents an event in Nautilus.
 * 
 */
public class NautilusEvent
{
  private String _eventKey;
  private String _eventNameKey;
  private NautilusAction[] _senderActions;
  private NautilusAction[] _receiverActions;
  private NautilusAction[] _actorActions;
  private NautilusAction _defaultAction;
  /**
   * May be null; nothing here supplies a default.
   */
  private Set<CourseMembership.Role> _applicableRoles = null;
  private String _associatedSettingEvent = null;
  private SimpleMessage _emailDigestMessage;
  private List<MessageBolus> _messages = null;
  
  /**
   * Actions, roles and the digest message are stored as given and may be null, but a null
   * distributor message list is replaced by an empty list.
   */
  public NautilusEvent(String eventKey, String eventNameKey, List<MessageBolus> distributorMessages,
    SimpleMessage digestMessage, Set<CourseMembership.Role> associatedRoles, 
    String associatedSettingEvent, NautilusAction defaultAction,
    NautilusAction[] senderActions, NautilusAction[] receiverActions, NautilusAction[] actorActions)
  {
    _eventKey = eventKey;
    _eventNameKey = eventNameKey;
    _emailDigestMessage = digestMessage;
    _applicableRoles = associatedRoles;
    _associatedSettingEvent = associatedSettingEvent;
    _senderActions = senderActions;
    _receiverActions = receiverActions;
    _actorActions = actorActions;
    _defaultAction = defaultAction;
    // Only the constructor guarantees a non-null list; the setter can still store null.
    _messages = distributorMessages == null ? new ArrayList<MessageBolus>() : distributorMessages;
  }
  
  /**
   * Is this event identified at Course settings level of Top-Level.
   * 
   * @return Return true if this Event type is listed in Top-Level.
   */
  public boolean hasTopLevelSetting()
  {
    // Having no associated setting event means the event carries its own top-level setting; any
    // non-null value, even empty, makes it depend on that other event.
    return this._associatedSettingEvent == null;
  }

  /**
   * @return the eventKey
   */
  public String getEventKey()
  {
    return _eventKey;
  }

  /**
   * @return the eventNameKey
   */
  public String getEventNameKey()
  {
    return _eventNameKey;
  }

  /**
   * @return the senderActions
   */
  public NautilusAction[] getSenderActions()
  {
    // Returns the stored array itself, so changes made by callers are seen by this event.
    return _senderActions;
  }

  /**
   * @return the receiverActions
   */
  public NautilusAction[] getReceiverActions()
  {
    return _receiverActions;
  }

  /**
   * @return the actorActions
   */
  public NautilusAction[] getActorActions()
  {
    return _actorActions;
  }
  
  /**
   * @return the defaultAction
   */
  public NautilusAction getDefaultAction()
  {
    return _defaultAction;
  }
  
  /**
   * @param eventKey the eventKey to set
   */
  public void setEventKey(String eventKey)
  {
    this._eventKey = eventKey;
  }

  /**
   * @param eventNameKey the eventNameKey to set
   */
  public void setEventNameKey(String eventNameKey)
  {
    this._eventNameKey = eventNameKey;
  }

  /**
   * @param senderActions the senderActions to set
   */
  public void setSenderActions(NautilusAction[] senderActions)
  {
    this._senderActions = senderActions;
  }

  /**
   * @param receiverActions the receiverActions to set
   */
  public void setReceiverActions(NautilusAction[] receiverActions)
  {
    this._receiverActions = receiverActions;
  }

  /**
   * @param actorActions the actorActions to set
   */
  public void setActorActions(NautilusAction[] actorActions)
  {
    this._actorActions = actorActions;
  }
  
  /**
   * @param defaultAction the defaultAction to set
   */
  public void setDefaultAction(NautilusAction defaultAction)
  {
    this._defaultAction = defaultAction;
  }
  
  /**
   * @return the settingsRoles
   */
  public Set<CourseMembership.Role> getSettingsRoles()
  {
    return _applicableRoles;
  }

  /**
   * @param settingsRoles the settingsRoles to set
   */
  public void setSettingsRoles(Set<CourseMembership.Role> settingsRoles)
  {
    this._applicableRoles = settingsRoles;
  }

  /**
   * @return the settingsEvents
   */
  public String getAssociatedSettingEvent()
  {
    return _associatedSettingEvent;
  }

  /**
   * @param settingsEvents the settingsEvents to set
   */
  public void setAssociatedSettingEvent(String settingsEvents)
  {
    this._associatedSettingEvent = settingsEvents;
  }
  
  public SimpleMessage getEmailDigestMessage()
  {
    return _emailDigestMessage;
  }

  public void setEmailDigestMessage(SimpleMessage emailDigestMessage)
  {
    this._emailDigestMessage = emailDigestMessage;
  }
  
  /**
   * @return the distributorMessages
   */
  public List<MessageBolus> getDistributorMessages()
  {
    return _messages;
  }

  /**
   * @param distributionMessages the distributionMessages to set
   */
  public void setDistributionMessages(List<MessageBolus> distributionMessages)
  {
    this._messages = distributionMessages;
  }

}
