/*
 * Narrows the availability filter so that, when date checking is on, a Course must also be active
 * at the current time according to its start and end dates.
 */
package blackboard.data.course;

import blackboard.data.AvailabilityFilter;

import java.util.Calendar;

public class CourseAvailabilityFilter extends AvailabilityFilter
{
  private boolean _checkDateRange = false;
  
  public CourseAvailabilityFilter(boolean targetAvailability, boolean checkDateRange)
  {
    super(targetAvailability);
    _checkDateRange = checkDateRange;
  }
  
  /* (non-Javadoc)
   * @see blackboard.data.AvailabilityFilter#passesFilter(java.lang.Object)
   */
  @Override
  protected boolean passesFilter(Object obj)
  {
    boolean avail = super.passesFilter(obj);
    // Non-Course objects, and every object when date checking is off, get only the base
    // availability result.
    if(_checkDateRange && obj instanceof Course)
    {
      avail = avail && isInDateRange((Course)obj);
    }
    
    return avail;
  }
  
  
  /**
   * Determines if a course is active per the specified date range.
   */
  private boolean isInDateRange(Course crs)
  {
    Calendar now = Calendar.getInstance();

    // With neither date set, the course passes. With both set, both bounds are strict, so a start
    // or end equal to now falls through to the final false.
    if (crs.getStartDate() != null && crs.getEndDate() != null)
    {
      if (crs.getStartDate().before(now) && crs.getEndDate().after(now))
        return true;
    }
    else if (crs.getStartDate() != null || crs.getEndDate() != null)
    {
      // Only an end date is set: the course passes when that date is after now, and fails
      // otherwise.
      if (crs.getStartDate() == null)
      {
        if (crs.getEndDate().after(now))
        {
          return true;
        }
        else if (crs.getEndDate().before(now))
        {
          return false;
        }
      }
      else if (crs.getStartDate().before(now) && crs.getEndDate() == null)
      {
        // Only a start date is set: it passes if that date is before now, and a later start
        // reaches the final false.
        return true;
      }
    }
    else
      return true;

    return false;
  }
}
