package blackboard.platform.nautilus;

import blackboard.persist.Id;
import blackboard.platform.nautilus.internal.NotificationItem;

import java.util.Calendar;

/**
 * Represents a notification item generated from a schedulable source -- one whose
 * source object has start, end, and due dates
 *
 */
public class SchedulableItem extends DiscoverableItem {
  
  private Calendar _startDate;
  private Calendar _dueDate;
  private Calendar _endDate;

  /**
   * Constructs a Schedulable Item instance with the given source id and no dates
   *
   */
  public SchedulableItem(SourceId sourceId) {
    super(sourceId);
  }


  /**
   * Constructs a Schedulable item instance from the parameter notification item.  This constructor
   * populates the dates wholesale from the parameter notification item.
   *
   * @param item the notification item representing values for SchedulableItem creation
   */
  public SchedulableItem(NotificationItem item) {
    super(item);
    _startDate = item.getStartDate();
    _endDate = item.getEndDate();
    _dueDate = item.getDueDate();
  }

  /**
   * Constructs an item given the specified values.
   */
  public SchedulableItem(Id courseId, String title, SourceId sourceId,
      Id originatorUserId, Id contentId, Calendar startDate, Calendar dueDate, 
      Calendar endDate, boolean importance) 
  {
    // setDueDate is called here instead of assigning the field, so a subclass that overrides it to
    // do nothing leaves the due date null even when one is passed in.
    super(courseId, title, sourceId, originatorUserId, contentId, importance);
    _startDate = startDate;
    setDueDate(dueDate);
    _endDate = endDate;
  }

  /**
   * Gets the start date of the item
   * @return the start date
   */
  public Calendar getStartDate() {
    return _startDate;
  }

  /**
   * Gets the due date of the item, or null if none is set
   * @return the due date
   */
  public Calendar getDueDate() {
    return _dueDate;
  }

  /**
   * Gets the end date of the item, or null if none is set
   * @return the end date
   */
  public Calendar getEndDate() {
    return _endDate;
  }

  /**
   * Sets the due date.  For extending classes that may not want/use this, should override
   * the method to do nothing
   *
   * @param dueDate the calendar containing the date
   */
  public void setDueDate(Calendar dueDate)  {
    _dueDate = dueDate;
  }


  /**
   * Set the end date.  For extending classes that may not want/use this, should override
   * the method to do nothing
   * @param date
   */
  public void setEndDate(Calendar date) {
    _endDate = date;
  }


  /**
   * Set the start date
   * @param date
   */
  public void setStartDate(Calendar date) {
    _startDate = date;
  }

  /**
   * The three dates are hashed and compared together with the state inherited from
   * DiscoverableItem.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((_dueDate == null) ? 0 : _dueDate.hashCode());
    result = prime * result + ((_endDate == null) ? 0 : _endDate.hashCode());
    result = prime * result + ((_startDate == null) ? 0 : _startDate.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    if (!super.equals(obj))
      return false;
    SchedulableItem other = (SchedulableItem) obj;
    if (_dueDate == null)
    {
      if (other._dueDate != null)
        return false;
    }
    else if (!_dueDate.equals(other._dueDate))
      return false;
    if (_endDate == null)
    {
      if (other._endDate != null)
        return false;
    }
    else if (!_endDate.equals(other._endDate))
      return false;
    if (_startDate == null)
    {
      if (other._startDate != null)
        return false;
    }
    else if (!_startDate.equals(other._startDate))
      return false;
    return true;
  }
}
