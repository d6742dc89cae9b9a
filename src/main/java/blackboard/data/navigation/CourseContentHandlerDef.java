/*
 * Property names for the content handler, course and availability fields of a per-course content
 * handler record.
 */
package blackboard.data.navigation;

import blackboard.data.IdentifiableDef;

public interface CourseContentHandlerDef extends IdentifiableDef
{
  public static final String CONTENT_HANDLERS_ID = "contentHandlerId";
  public static final String COURSE_ID = "courseId";
  public static final String IS_AVAILABLE = "isAvailable";
}
