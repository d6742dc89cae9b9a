/*
 * Holds values for grade_by_questions placeholders, set once at construction, and answers exact,
 * case-sensitive method names from them; bindResolver builds an instance and attaches it to the
 * current context through Resolver. Unknown methods yield an empty string.
 */
package blackboard.util.resolver;

import blackboard.util.StringUtil;

public class GradeQuestionsResolver  implements ResolverComponent
{
  private final String gradeByQuestionsTitle;
  private final String courseId;
  private final String outcomeDefinitionId;
  private final String randomBlockId;
  private final String filter;

  public GradeQuestionsResolver(String gradeByQuestionsTitle, String courseId, String outcomeDefinitionId,
      String randomBlockId, String filter)
  {
    this.gradeByQuestionsTitle = gradeByQuestionsTitle;
    this.courseId = courseId;
    this.outcomeDefinitionId = outcomeDefinitionId;
    this.randomBlockId = randomBlockId;
    this.filter = filter;
  }

  @Override
  public String[] getKeys()
  {
    return new String[]
    { "grade_by_questions" };
  }

  @Override
  public String resolve(String method, String[] attributes)
  {
    if ("title".equals(method))
    {
      return gradeByQuestionsTitle;
    }
    else if ("course_id".equals(method))
    {
      // course_id and od_id are returned as stored, so a null passed at construction comes back as
      // null, unlike rb_id.
      return courseId;
    }
    else if ("od_id".equals(method))
    {
      return outcomeDefinitionId;
    }
    else if ("rb_id".equals(method))
    {
      // A null random block id resolves to an empty string rather than null.
      if (randomBlockId != null)
      {
        return randomBlockId;
      }
      else
      {
        return "";
      }
    }
    else if ("filter".equals(method))
    {
      // Null and empty filters both resolve to all; any non-empty filter is returned unchanged.
      if (StringUtil.notEmpty(filter))
      {
        return filter;
      }
      else
      {
        return "all";
      }
    }
    return "";
  }

  /**
   * Binds the resolver to the current context.
   * 
   * @param gradeByQuestionsTitle
   * @param courseId
   * @param outcomeDefinitionId
   * @param randomBlockId
   * @param filter
   */
  public static void bindResolver(String gradeByQuestionsTitle, String courseId, String outcomeDefinitionId,
      String randomBlockId, String filter)
  {
    Resolver.attachResolverToContext(new GradeQuestionsResolver(gradeByQuestionsTitle, courseId, outcomeDefinitionId,
        randomBlockId, filter));
  }
}
