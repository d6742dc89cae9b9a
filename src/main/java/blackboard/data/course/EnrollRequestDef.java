package blackboard.data.course;

import blackboard.data.IdentifiableDef;

/**
 * Has static definitions of some of the fields in {@link EnrollRequest}.
 */

public interface EnrollRequestDef extends IdentifiableDef
{
  /**
   * Field names that map onto the EnrollRequest column definitions.
   */
  public static final String COURSE_ID = "courseId";
  public static final String USER_ID = "userId";
}
