/*
 * Adds an end date to a discoverable item. The source-id constructor leaves the end date null, the
 * NotificationItem constructor copies it without checks, and the full constructor only accepts a
 * date later than the current time.
 */
package blackboard.platform.nautilus;

import blackboard.persist.Id;
import blackboard.platform.nautilus.internal.NotificationItem;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AvailableItem extends DiscoverableItem
{
  private Calendar _endDate;


  public AvailableItem(SourceId _sourceId)
  {
    super(_sourceId);
  }

  public AvailableItem(NotificationItem item)
  {
    super(item);

    _endDate = item.getEndDate();
  }

  public AvailableItem(Id courseId, String title, SourceId sourceId, Id originatorUserId, Id contentId, Calendar endDate, boolean important)
  {
    super(courseId, title, sourceId, originatorUserId, contentId, important);
    setEndDate(endDate);
  }

  /**
   * @return the _endDate
   */
  public Calendar getEndDate()
  {
    return _endDate;
  }

  /**
   * Sets the end date, which must be in the future.
   *
   * @param date the end date
   */
  private void setEndDate(Calendar date)
  {
    // A null date or one not after the current time throws IllegalArgumentException, so that
    // construction fails.
    if (date != null && date.after(new GregorianCalendar()))
    {
      this._endDate = date;
    }
    else
    {
      throw new IllegalArgumentException("Invalid end date passed to constructing AvailableItem");
    }
  }
}
