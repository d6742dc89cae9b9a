package blackboard.ls.ews;

import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;

/**
 * Retrieves the date of a student's first or last attempt in a grade column; null when the student
 * has made none.
 */
public class GradebookItemAttemptDateRetriever implements NotificationRuleDataRetriever
{
  private final Id _outcomeDefinitionId;
  private final Id _courseMembershipId;
  private final NotificationRule.AttemptSelection _whichOne;

  public GradebookItemAttemptDateRetriever(Id outcomeDefinitionId, Id courseMembershipId,
                                           NotificationRule.AttemptSelection whichOne)
  {
    _outcomeDefinitionId = outcomeDefinitionId;
    _courseMembershipId = courseMembershipId;
    _whichOne = whichOne;
  }

  @Override
  public Comparable<?> getRuleData()
  {
    Outcome outcome;
    try
    {
      outcome = OutcomeDbLoader.Default.getInstance()
          .loadByOutcomeDefinitionIdAndCourseUserId(_outcomeDefinitionId, _courseMembershipId);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
    catch (Exception e)
    {
      throw new NotificationSystemException("Failed to load Outcomes", e);
    }
    // An outcome with zero attempts also counts as no attempt.
    if (outcome == null || outcome.getAttemptCount() == 0)
    {
      return null;
    }
    // Attempts are held in the order they were made.
    int index = _whichOne == NotificationRule.AttemptSelection.FIRST ? 0 : outcome.getAttemptCount() - 1;
    // FIRST takes index 0 and every other selection takes the last attempt. For example, 3
    // attempts give index 2.
    return outcome.getAttempt(index).getAttemptedDate();
  }
}
