package blackboard.platform.coursecontent.impl;

import blackboard.data.content.Content;
import blackboard.data.gradebook.impl.OutcomeDefinition;

/**
 * Contains an individual OutcomeDefinition and its corresponding Content.  This is returned from
 * CourseContentManager.getGradableContent()
 */
public class GradableCourseContent
{
  private OutcomeDefinition _outcomeDefinition;
  private Content _content;
  
  /**
   * @param outcomeDefinition must not be null
   * @param content must not be null
   */
  public GradableCourseContent(OutcomeDefinition outcomeDefinition, Content content)
  {
    // Both arguments are required; a null throws IllegalArgumentException naming the null one, and
    // the outcome definition is checked first.
    if ((outcomeDefinition != null) && (content != null))
    {
      _outcomeDefinition = outcomeDefinition;
      _content = content;
    }
    else
    {
      String message = "Invalid parameters passed in to construct GradableCourseContent - ";
      if (outcomeDefinition == null)
        message += "null OutcomeDefinition";
      else
        message += "null Content";
      
      throw new IllegalArgumentException(message);
    }
  }
  
  public Content getContent()
  {
    return _content;
  }
  
  public OutcomeDefinition getOutcomeDefinition()
  {
    return _outcomeDefinition;
  }
}
