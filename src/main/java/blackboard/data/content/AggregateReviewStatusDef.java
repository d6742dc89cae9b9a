/*
 * Attribute keys under which AggregateReviewStatus stores its user id, course id, reviewable count
 * and reviewed count.
 */
package blackboard.data.content;

import blackboard.data.BbObjectDef;

public interface AggregateReviewStatusDef extends BbObjectDef
{
  public static final String USER_ID = "UserId";
  public static final String COURSE_ID = "CourseId";
  public static final String REVIEWABLE_COUNT = "ReviewableCount";
  public static final String REVIEWED_COUNT = "ReviewedCount";
}
