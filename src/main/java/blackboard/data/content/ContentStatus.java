/*
 * Records one user's progress on one content item: when it was reviewed, whether it passes a
 * release rule and whether its group allows it. Visibility and reviewed state are derived from
 * these stored values. User and membership are read-only linked objects.
 */
package blackboard.data.content;

import blackboard.data.BbObject;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

public class ContentStatus extends BbObject
{
  public final static DataType DATA_TYPE = new DataType(ContentStatus.class);
  
  public DataType getDataType()
  {    
    return DATA_TYPE;
  }
  
  /**
   * Starts unreviewed, failing the rule and allowed by group, so a new status is not visible until
   * the rule flag becomes true.
   */
  public ContentStatus()
  {
    super();    
    _bbAttributes.setId(ContentStatusDef.USER_ID, Id.UNSET_ID);
    _bbAttributes.setCalendar(ContentStatusDef.REVIEWED_DATE, null);
    _bbAttributes.setId(ContentStatusDef.CONTENT_ID, Id.UNSET_ID);
    _bbAttributes.setBoolean(ContentStatusDef.PASSES_RULE, false);
    _bbAttributes.setBoolean(ContentStatusDef.AVAIL_GROUP, true);
    _bbAttributes.setBbObject(ContentStatusDef.USER);
    _bbAttributes.setBbObject(ContentStatusDef.MEMBERSHIP);
  }
  
  public Calendar getReviewedDate() { return _bbAttributes.getCalendar(ContentStatusDef.REVIEWED_DATE); }
  public void setReviewedDate(Calendar cal) { _bbAttributes.setCalendar(ContentStatusDef.REVIEWED_DATE, cal); }

  public Id getUserId() { return _bbAttributes.getId(ContentStatusDef.USER_ID); }
  public void setUserId(Id userId) { _bbAttributes.setId(ContentStatusDef.USER_ID, userId); }
  
  public User getUser() { return (User) _bbAttributes.getBbObject(ContentStatusDef.USER); }
  
  public CourseMembership getMembership() { return (CourseMembership) _bbAttributes.getBbObject(ContentStatusDef.MEMBERSHIP); }
  
  public Id getContentId() { return _bbAttributes.getId(ContentStatusDef.CONTENT_ID); }
  public void setContentId(Id contentId) { _bbAttributes.setId(ContentStatusDef.CONTENT_ID, contentId); }
  
  public boolean getPassesRule() { return _bbAttributes.getBoolean(ContentStatusDef.PASSES_RULE); }
  
  public boolean getAvailGroup() { return _bbAttributes.getBoolean(ContentStatusDef.AVAIL_GROUP); }
  
  /**
   * Visible only when both the rule and the group flag are true.
   */
  public boolean getIsVisible() { return (getPassesRule() && getAvailGroup()); }
  
  /**
   * A non-null reviewed date is what marks the item as reviewed.
   */
  public boolean getReviewed() { return (getReviewedDate() != null); }
}
