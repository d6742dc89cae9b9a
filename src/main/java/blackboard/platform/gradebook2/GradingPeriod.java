/*
 * Represents a course's grading period, persisted in gradebook_grading_period with title,
 * description, position and start and end dates. Dates are shown in the current locale's medium
 * date format. A period also carries an unmapped in-memory list of gradable items, which
 * getSortedItems orders by position.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.validation.constraints.Length;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Table("gradebook_grading_period")
public class GradingPeriod extends AbstractIdentifiable implements Serializable
{
  public final static DataType DATA_TYPE = new DataType(GradingPeriod.class);

  public Id getCourseId()
  {
    return _courseId;
  }
  public void setCourseId(Id id)
  {
    _courseId = id;
  }
  /**
   * @return Description
   */
  @Length(max = 1000, message = "grading.period.validation.description.length")
  public String getDescription()
  {
    // A null description reads as an empty string, unlike getTitle, which returns null as stored.
    if (_description == null)
    {
      return "";
    }
    else
    {
      return _description;
    }
  }
  public void setDescription(String description)
  {
    this._description = description;
  }
  /**
   * @return Title
   */
  @Length(max = 64, message = "grading.period.validation.title.length")
  public String getTitle()
  {
    return _title;
  }
  public void setTitle(String title)
  {
    this._title = title;
  }
  /**
   * @return position
   */
  public int getPosition()
  {
    return _position;
  }
  public void setPosition(int position)
  {
    this._position = position;
  }
  public Calendar getEndDate()
  {
    return _endDate;
  }
  public void setEndDate(Calendar date)
  {
    _endDate = date;
  }
  public Calendar getStartDate()
  {
    return _startDate;
  }
  public void setStartDate(Calendar date)
  {
    _startDate = date;
  }
  public String getFormattedStartDate()
  {
    // A missing date formats as an empty string instead of throwing. Otherwise the locale from
    // LocaleManagerFactory formats it at BbLocale.Date.MEDIUM.
    if (null == _startDate)
    {
      return "";
    }
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDate(_startDate.getTime(), BbLocale.Date.MEDIUM);
  }
  public String getFormattedEndDate()
  {
    if (null == _endDate)
    {
      return "";
    }
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDate(_endDate.getTime(), BbLocale.Date.MEDIUM);
  }

  public String getExternalId()
  {
    return getId().toExternalString();
  }

  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id _courseId;
  
  @Column(value = "title", multiByte = true)
  private String _title;

  @Column(value = "description", multiByte = true)
  private String _description;

  @Column("position")
  private int _position;

  @Column("start_date")
  private Calendar _startDate;

  @Column("end_date")
  private Calendar _endDate;

  /**
   * Package-visible and not annotated as a column; it starts as an empty ArrayList and setItems
   * replaces it wholesale.
   */
  List<GradableItem> _items = new ArrayList<GradableItem>();

  public List<GradableItem> getSortedItems()
  {
    // Sorts the held list in place and returns it, so later getItems calls see the new order and a
    // list given to setItems is reordered. For items at positions 3 and 1, the comparator gives 3
    // - 1 = 2, placing position 1 first. After setItems(null), the sort throws
    // NullPointerException.
    Collections.sort(_items, new Comparator<GradableItem>() {
      public int compare(GradableItem item1, GradableItem item2)
      {
        return item1.getPosition() - item2.getPosition();
      }
    });
    return _items;
  }

  public List<GradableItem> getItems()
  {
    return _items;
  }

  public void setItems(List<GradableItem> items)
  {
    _items = items;
  }
}
