/*
 * Looks up one student's outcome in one grade column and returns its score as the value a rule
 * compares.
 */
package blackboard.ls.ews;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Id;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;

/**
 * Retrieves a student's score in a grade column; null when the student has none.
 */
public class GradebookItemGradeRetriever implements NotificationRuleDataRetriever
{
  private final Id _outcomeDefinitionId;
  private final Id _courseMembershipId;

  public GradebookItemGradeRetriever(Id outcomeDefinitionId, Id courseMembershipId)
  {
    _outcomeDefinitionId = outcomeDefinitionId;
    _courseMembershipId = courseMembershipId;
  }

  @Override
  public Comparable<?> getRuleData()
  {
    try
    {
      // A missing outcome arrives as KeyNotFoundException and maps to null, which
      // NotificationRuleType treats as not satisfied. Any other failure becomes a
      // NotificationSystemException.
      return OutcomeDbLoader.Default.getInstance()
          .loadByOutcomeDefinitionIdAndCourseUserId(_outcomeDefinitionId, _courseMembershipId).getScore();
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
    catch (Exception e)
    {
      throw new NotificationSystemException("Failed to load Outcomes", e);
    }
  }
}
