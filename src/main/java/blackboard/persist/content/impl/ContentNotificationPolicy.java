/*
 * Decides whether saving a content item should trigger a notification by comparing its old and new
 * state. New content always qualifies, and so does an update to anything that is not a folder. A
 * folder update qualifies only when its start date, end date or availability changed. The
 * two-argument constructor clones both given states, while the one-argument form loads the stored
 * state itself.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.Content;
import blackboard.persist.PersistUtil;
import blackboard.persist.content.ContentDbLoader;

import java.util.Calendar;

public class ContentNotificationPolicy
{

  private Content _oldContentState;
  private Content _newContentState;
  private boolean _updatingExistingContent;

  public ContentNotificationPolicy(Content oldContentState, Content newContentState) {

    // Cloning keeps later edits to the caller's objects from changing the comparison.
    _oldContentState = (Content) oldContentState.clone();
    _newContentState = (Content) newContentState.clone();

    _updatingExistingContent = !PersistUtil.willRequireInsert(newContentState.getId());
  }

  public ContentNotificationPolicy(Content newContentState)
  {
    try
    {
      // For new content _oldContentState stays null, and it is not read then because the date and
      // availability checks run only when _updatingExistingContent is true.
      if (!PersistUtil.willRequireInsert(newContentState.getId()))
      {
        _oldContentState = (Content) ContentDbLoader.Default.getInstance().loadById(newContentState.getId());
        _updatingExistingContent = true;
      }
    }
    catch(Exception e)
    {
      // Load failures are rethrown unchecked, so the constructor declares no checked exceptions.
      throw new RuntimeException(e);
    }
    // The new state is kept by reference here, unlike the cloned copy in the two-argument
    // constructor.
    _newContentState = newContentState;
  }

  public boolean shouldSendNotification()
  {
    boolean shouldSendNotification = false;

    if(_updatingExistingContent && isContentContainer())
    {
      if(startDateChanged() || endDateChanged() || availabilityChanged())
      {
        shouldSendNotification = true;
      }
    }
    else
    {
      shouldSendNotification = true;
    }

    return shouldSendNotification;
  }

  private boolean startDateChanged()
  {
      return !calendarsAreEqual(_oldContentState.getStartDate(), _newContentState.getStartDate());
  }

  private boolean endDateChanged()
  {
    return !calendarsAreEqual(_oldContentState.getEndDate(), _newContentState.getEndDate());
  }

  /**
   * Two nulls count as equal and one null as unequal; otherwise Calendar.equals compares the time
   * and the calendar settings such as time zone, so the same instant in different zones counts as
   * changed.
   */
  private boolean calendarsAreEqual(Calendar date1, Calendar date2)
  {
    if (date1 == null && date2 == null)
    {
      return true;
    }
    else if (date1 != null && date2 == null)
    {
      return false;
    }
    else if (date1 == null && date2 != null)
    {
      return false;
    }
    else if (date1 != null && date2 != null)
    {
      return date1.equals(date2);
    }
    return false;
  }

  private boolean availabilityChanged()
  {
    return _oldContentState.getIsAvailable() != _newContentState.getIsAvailable();
  }

  private boolean isContentContainer()
  {
    // Only the new state's folder flag decides whether the change filter applies.
    return _newContentState.getIsFolder();
  }

}
