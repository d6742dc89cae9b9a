/*
 * Mutable holder that ties three ids together: a gradable item, a grade detail and a course
 * membership. The constructor sets all three, and each setter replaces one of them on its own.
 * Nothing is validated, so any of the ids may be null.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;

public class SimpleGradeInfo
{
  private Id _gradableItemId;
  private Id _gradeDetailId;
  private Id _courseMembershipId;
  
  public SimpleGradeInfo(Id gradableItemId, Id gradeDetailId, Id courseMembershipId)
  {
    _gradableItemId = gradableItemId;
    _gradeDetailId = gradeDetailId;
    _courseMembershipId = courseMembershipId;
  }
  
  public Id getCourseMembershipId()
  {
    return _courseMembershipId;
  }

  public void setCourseMembershipId(Id membershipId)
  {
    this._courseMembershipId = membershipId;
  }

  public Id getGradableItemId()
  {
    return _gradableItemId;
  }
  
  public void setGradableItemId(Id itemId)
  {
    this._gradableItemId = itemId;
  }
  
  public Id getGradeDetailId()
  {
    return _gradeDetailId;
  }
  
  public void setGradeDetailId(Id detailId)
  {
    this._gradeDetailId = detailId;
  }
}
