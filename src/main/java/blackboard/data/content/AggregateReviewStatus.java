package blackboard.data.content;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A datatype for storing how many items a user
 * has reviewed in an aggregate course.
 * 
 * @publish
 */
public class AggregateReviewStatus extends BbObject
{
  /**
   * Every instance reports the single shared DATA_TYPE.
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public static final DataType DATA_TYPE = new DataType(AggregateReviewStatus.class);
  
  /**
   * default constructor.
   */
  public AggregateReviewStatus()
  {
    // Both IDs start unset and both counts start at 0, so a fresh status reads as nothing reviewed
    // out of nothing to review.
    _bbAttributes.setId(AggregateReviewStatusDef.USER_ID, Id.UNSET_ID);
    _bbAttributes.setId(AggregateReviewStatusDef.COURSE_ID, Id.UNSET_ID);
    _bbAttributes.setInteger(AggregateReviewStatusDef.REVIEWABLE_COUNT, 0);
    _bbAttributes.setInteger(AggregateReviewStatusDef.REVIEWED_COUNT,0);
  }
  
  /**
   * The number of items this user needs to review in this aggregate.
   * 
   * @return the number of items a user needs to review in an aggregate
   */
  public int getReviewableCount()
  {
    // The counts are read with getSafeInteger, while the IDs are read with plain getId.
    return _bbAttributes.getSafeInteger(AggregateReviewStatusDef.REVIEWABLE_COUNT);
  }
  
  /**
   * The number of items this user has reviewed in this aggregate.
   * 
   * @return the number of items a user has reviewed in an aggregate
   */
  public int getReviewedCount()
  {
    return _bbAttributes.getSafeInteger(AggregateReviewStatusDef.REVIEWED_COUNT);
  }
  
  /**
   * The user's ID.
   * 
   * @return the ID of the user for this entry
   */
  public Id getUserId()
  {
    return _bbAttributes.getId(AggregateReviewStatusDef.USER_ID);
  }
  
  /**
   * The ID of the course that this aggregated review stat represents
   * @return the course ID
   */
  public Id getCourseId()
  {
    return _bbAttributes.getId(AggregateReviewStatusDef.COURSE_ID);
  }

}
