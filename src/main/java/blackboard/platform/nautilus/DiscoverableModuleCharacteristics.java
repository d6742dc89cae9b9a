package blackboard.platform.nautilus;

import blackboard.data.course.CourseMembership;
import blackboard.platform.nautilus.internal.NautilusEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds several lookups keyed by event key from one list of events, so a module can answer its
 * message, digest, role and setting queries without walking the list again.
 */
public class DiscoverableModuleCharacteristics
{
  /**
   * A list of events that the DiscoverableModule is responsible for.
   * 
   * @see DiscoverableModuleCharacteristics#DiscoverableModuleCharacteristics(List)
   */
  private final ArrayList<NautilusEvent> _events;
  
  /**
   * A two-part map indicating strings that distributors need for events that
   * they distribute
   * 
   * @see DiscoverableModuleCharacteristics#DiscoverableModuleCharacteristics(List)
   */
  private final HashMap<String,Map<String,SimpleMessage>> _messages;
  
  /**
   * A map of email digest messages
   * 
   * @see DiscoverableModuleCharacteristics#DiscoverableModuleCharacteristics(List)
   */
  private final HashMap<String, SimpleMessage> _emailDigestMessages;
  
  /**
   * A map of event key->event name key
   * 
   * @see DiscoverableModuleCharacteristics#DiscoverableModuleCharacteristics(List)
   */
  private final HashMap<String, String> _eventSettingNames;
  
  /**
   * The roles availing themselves to the corresponding setting
   */
  private final Map<String, Set<CourseMembership.Role>> _associatedRoles;
  
  /**
   * The settings events matching the corresponding events
   */
  private final Map<String, String> _associatedSetting;
 

  public DiscoverableModuleCharacteristics(List<NautilusEvent> events)
  {
    _events = new ArrayList<NautilusEvent>();
    _messages = new HashMap<String,Map<String,SimpleMessage>>();
    _emailDigestMessages = new HashMap<String, SimpleMessage>();
    _eventSettingNames = new HashMap<String, String>();
    _associatedRoles = new HashMap<String, Set<CourseMembership.Role>>();
    _associatedSetting = new HashMap<String, String>();
    // Events are handled in list order, and every map here uses event key as its key, so a later
    // event with a duplicate key overwrites the earlier entry while _events keeps both.
    for (NautilusEvent event: events)
    {
      _events.add(event);
      _emailDigestMessages.put(event.getEventKey(), event.getEmailDigestMessage());
      _associatedRoles.put(event.getEventKey(), event.getSettingsRoles());
      _associatedSetting.put(event.getEventKey(), event.getAssociatedSettingEvent());
      // Only events with a top-level setting get a name entry, so getEventSettingNames can hold
      // fewer keys than getEvents.
      if (event.hasTopLevelSetting())
      {
        _eventSettingNames.put(event.getEventKey(), event.getEventNameKey());
      }
      for (MessageBolus bolus: event.getDistributorMessages())
      {
        // The outer map is keyed by distributor and filled lazily; for example, two events that
        // both carry a message for one distributor give one inner map holding two event keys.
        Map<String,SimpleMessage> distribMessages = _messages.get(bolus.getDistributorKey());
        if (distribMessages == null)
        {
          distribMessages = new HashMap<String,SimpleMessage>();
          _messages.put(bolus.getDistributorKey(), distribMessages);
        }
        distribMessages.put(event.getEventKey(), bolus.getMessage());
      }
    }
  }

  /**
   * A list of events that the DiscoverableModule is responsible for.
   * 
   * @return the list of events
   */
  public List<NautilusEvent> getEvents()
  {
    // Returns the live internal list, not a copy, so a caller that changes it changes this object.
    return _events;
  }

  /**
   * A two-part map indicating strings that distributors need for events that
   * they distribute
   * 
   * @return the two-tiered messages mapping
   */
  public HashMap<String, Map<String,SimpleMessage>> getMessages()
  {
    // The returned maps are the live internal ones, so edits by callers are seen by every later
    // reader.
    return _messages;
  }

  /**
   * A map of email digest messages
   * 
   * @return email digest messages
   */
  public HashMap<String, SimpleMessage> getEmailDigestMessages()
  {
    return _emailDigestMessages;
  }

  /**
   * A map of event key->event name key
   * 
   * @return event->name map
   */
  public HashMap<String, String> getEventSettingNames()
  {
    return _eventSettingNames;
  }

  /**
   * Get a map of all settings events with the appropriate applicable roles
   * 
   * @return a map of settings event->roles
   */
  public Map<String, Set<CourseMembership.Role>> getSettingsRoles()
  {
    return _associatedRoles;
  }
  
  /**
   * Get a map of settings events which will be used to determine setting names
   * 
   * @return a map of actual event->setting event
   */
  public Map<String, String> getSettingsEvents()
  {
    return _associatedSetting;
  }
}
