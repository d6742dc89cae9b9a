package blackboard.ls.ews;

import blackboard.persist.Id;

/**
 * How many rules of its course warn a student (course membership).
 */
public class CourseMembershipWarnedCount
{
  private Id _courseMembershipId;
  /**
   * Boxed, so null (no count set) is distinct from a count of zero.
   */
  private Integer _warnedCount;

  public Id getCourseMembershipId()
  {
    return _courseMembershipId;
  }

  public void setCourseMembershipId(Id courseMembershipId)
  {
    _courseMembershipId = courseMembershipId;
  }

  public Integer getWarnedCount()
  {
    return _warnedCount;
  }

  public void setWarnedCount(Integer warnedCount)
  {
    _warnedCount = warnedCount;
  }
}
