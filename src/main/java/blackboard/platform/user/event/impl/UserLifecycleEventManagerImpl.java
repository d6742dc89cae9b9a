package blackboard.platform.user.event.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.user.event.UserLifecycleEvent;
import blackboard.platform.user.event.UserLifecycleEventImpl;
import blackboard.platform.user.event.UserLifecycleEventManager;
import blackboard.platform.user.event.UserLifecycleEventPropertyImpl;
import blackboard.platform.user.event.service.impl.UserLifecycleEventImplDAO;
import blackboard.platform.user.event.service.impl.UserLifecycleEventPropertyImplDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserLifecycleEventManagerImpl implements UserLifecycleEventManager
{
  /** The map for the User data object */
  private static final DbObjectMap USER_MAP = UserDbMap.MAP;

  /** properties we want to ignore from Users */
  private static final String[] BAD_PROPERTIES =
  { "Settings", "LastLoginDate", "createdDate", "modifiedDate" };

  /** Properties on the User we are interested in knowing about */
  private List<String> _properties = new ArrayList<String>();

  /** the DAO for UserLifecycleEventImpls */
  private final UserLifecycleEventImplDAO _eventDao;

  /** the DAO for UserLifecycleEventProperties */
  private final UserLifecycleEventPropertyImplDAO _propertyDao;

  /**
   * Default constructor
   */
  public UserLifecycleEventManagerImpl()
  {
    _eventDao = new UserLifecycleEventImplDAO();
    _propertyDao = new UserLifecycleEventPropertyImplDAO();

    // Every mapped User property is tracked by default, minus the names in BAD_PROPERTIES.
    for (DbMapping mapping : USER_MAP.getMappingList())
    {
      _properties.add(mapping.getName());
    }

    pruneBadProperties(_properties);
  }

  public UserLifecycleEventManagerImpl(List<String> properties)
  {
    _eventDao = new UserLifecycleEventImplDAO();
    _propertyDao = new UserLifecycleEventPropertyImplDAO();

    // The caller's list is used directly, not copied, so pruning below changes the caller's list.
    // A null list tracks no properties.
    _properties = properties != null ? properties : new ArrayList<String>(0);

    pruneBadProperties(_properties);
  }

  /**
   * @see blackboard.platform.user.event.UserLifecycleEventManager#handleUserCreated(blackboard.persist.Id)
   */
  @Override
  public void handleUserCreated(Id userId)
  {
    UserLifecycleEventImpl e = constructEvent(userId, UserLifecycleEvent.EventType.CREATE);
    _eventDao.persist(e);
  }

  /**
   * @see blackboard.platform.user.event.UserLifecycleEventManager#handleUserDeleted(blackboard.persist.Id)
   */
  @Override
  public void handleUserDeleted(Id userId)
  {
    UserLifecycleEventImpl e = constructEvent(userId, UserLifecycleEvent.EventType.DELETE);
    _eventDao.persist(e);
  }

  /**
   * @see blackboard.platform.user.event.UserLifecycleEventManager#handleUserModified(blackboard.data.user.User,
   *      blackboard.data.user.User)
   */
  @Override
  public void handleUserModified(User oldUser, User newUser)
  {
    // No event is written when no tracked property changed.
    List<UserLifecycleEventPropertyImpl> propertiesToSave = getUserDiffs(oldUser, newUser);

    if (!propertiesToSave.isEmpty())
    {
      UserLifecycleEventImpl e = constructEvent(newUser.getId(), UserLifecycleEvent.EventType.UPDATE);
      // The event is persisted first so that it has an id before the properties are linked to it.
      _eventDao.persist(e);

      for (UserLifecycleEventPropertyImpl p : propertiesToSave)
      {
        p.setParentEventId(e.getId());
        _propertyDao.persist(p);
      }
    }
  }

  /**
   * Retrieves a list of diff objects that represent the differences between the old User and new
   * User objects.
   * 
   * @param oldUser
   *          the old User object
   * @param newUser
   *          the new User object
   * 
   * @return a list of UserLifecycleEventPropertyImpls, an empty list if nothing has changed
   */
  public List<UserLifecycleEventPropertyImpl> getUserDiffs(User oldUser, User newUser)
  {
    List<UserLifecycleEventPropertyImpl> result = new ArrayList<UserLifecycleEventPropertyImpl>();

    for (String property : _properties)
    {
      try
      {
        // A property that cannot be read is logged and skipped, so the remaining properties are
        // still compared.
        Object oldValue = USER_MAP.getTargetValue(oldUser, property);
        Object newValue = USER_MAP.getTargetValue(newUser, property);

        // if newValue, check that is is not null and not equal to old
        // else oldValue != null && newValue != old
        if ((newValue != null && !newValue.equals(oldValue))
            || (oldValue != null && !oldValue.equals(newValue)))
        {
          // the value has been modified
          String oldValueStr = convertObjectToString(oldValue);
          String newValueStr = convertObjectToString(newValue);

          UserLifecycleEventPropertyImpl p = new UserLifecycleEventPropertyImpl();
          p.setProperty(property);
          p.setOldValue(oldValueStr);
          p.setNewValue(newValueStr);

          // add it to our list of properties to be persisted
          result.add(p);
        }
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("Could not get value out of user object", e);
      }
    }

    return result;
  }

  /**
   * @see blackboard.platform.user.event.UserLifecycleEventManager#getEventsByStatus(blackboard.platform.user.event.UserLifecycleEventImpl.Status)
   */
  @Override
  public List<UserLifecycleEvent> getEventsByStatus(UserLifecycleEventImpl.Status status)
  {
    // The events are loaded with their properties attached.
    return new ArrayList<UserLifecycleEvent>(_eventDao.loadByStatus(status, true));
  }

  /**
   * @see blackboard.platform.user.event.UserLifecycleEventManager#updateEventStatus(int,
   *      blackboard.platform.user.event.UserLifecycleEventImpl.Status)
   */
  @Override
  public void updateEventStatus(int numberOfEvents, UserLifecycleEventImpl.Status status)
  {
    _eventDao.updateStatus(numberOfEvents, status);
  }

  /**
   * @see blackboard.platform.user.event.UserLifecycleEventManager#deleteEventsByStatus(blackboard.platform.user.event.UserLifecycleEventImpl.Status)
   */
  @Override
  public void deleteEventsByStatus(UserLifecycleEventImpl.Status status)
  {
    _eventDao.deleteByStatus(status);
  }

  /**
   * @param userId
   *          the Id of the user to assign to the event
   * @param type
   *          the EventType of the event
   * 
   * @return a UserLifecycleEventImpl
   */
  private UserLifecycleEventImpl constructEvent(Id userId, UserLifecycleEvent.EventType type)
  {
    UserLifecycleEventImpl result = new UserLifecycleEventImpl();

    result.setDateCreated(Calendar.getInstance());
    result.setEventType(type);
    result.setUserId(userId);

    return result;
  }

  /**
   * Converts a provided object to its String representation based on type.
   * 
   * @param obj
   *          the object to convert to a string
   * 
   * @return a string representation of the provided object
   */
  private String convertObjectToString(Object obj)
  {
    String result;

    if (obj == null)
    {
      result = null;
    }
    else if (obj instanceof String)
    {
      result = (String) obj;
    }
    else if (obj instanceof Number)
    {
      result = String.valueOf(obj);
    }
    else if (obj instanceof Date)
    {
      // Dates and Calendars are stored as epoch milliseconds, so the value does not depend on time
      // zone or locale formatting.
      result = String.valueOf(((Date) obj).getTime());
    }
    else if (obj instanceof Calendar)
    {
      result = String.valueOf(((Calendar) obj).getTime().getTime());
    }
    else
    {
      result = obj.toString();
    }

    return result;
  }

  /**
   * Removes any properties in the passed in list that we don't want.
   * 
   * @param properties
   *          the properties list to prune
   */
  private void pruneBadProperties(List<String> properties)
  {
    for (String p : BAD_PROPERTIES)
    {
      // Removes only the first occurrence of each name.
      properties.remove(p);
    }
  }
}
