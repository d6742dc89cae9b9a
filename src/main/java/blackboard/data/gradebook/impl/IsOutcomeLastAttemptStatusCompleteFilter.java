/*
 * Decides for each outcome whether its attempts count as completed, choosing which attempts to
 * check by the definition's aggregation model. A manual grade passes the outcome at once, while
 * having no attempts or not being an outcome fails it. The constructor flag only applies to the
 * single-attempt checks. A private helper loads a course membership and logs load failures.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.ListFilter;
import blackboard.data.course.CourseMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.log.LogService;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

public class IsOutcomeLastAttemptStatusCompleteFilter extends ListFilter
{

  public IsOutcomeLastAttemptStatusCompleteFilter(boolean isOutcomeLastAttemptStatusComplete)
  {
    _isOutcomeLastAttemptStatusComplete = isOutcomeLastAttemptStatusComplete;
  }

  protected boolean passesFilter(Object object)
  {
    if (object instanceof Outcome)
    {
      // A manual grade overrides attempt status, so such an outcome passes whatever the
      // constructor flag.
      if (((Outcome)object).getManualGrade() != null)
      {
        return true;
      } else
      {
        Attempt a = null;
        Outcome.GradebookStatus gradebookStatus = null;
        int attemptCount = 0;
        attemptCount = ((Outcome)object).getAttemptCount();
        if (attemptCount > 0)
        {
          gradebookStatus = ((Outcome)object).getGradebookStatus();
          OutcomeDefinition odObj = null;
          odObj = ((Outcome)object).getOutcomeDefinition();
          // For AVERAGE, every attempt must be COMPLETED and one other status fails the outcome;
          // this result does not depend on the constructor flag.
          if (odObj.getAggregationModel() == OutcomeDefinition.AggregationModel.AVERAGE)
          {
            List attempts = ((Outcome)object).getAttemptList();
            int count;
            boolean attemptNotComplete = false;
            if (attempts == null || (count = attempts.size()) == 0)
              return false;
            for (int i = 0; i < count; i++)
            {
              a = (Attempt)attempts.get(i);
              if (a.getStatus() != IAttempt.Status.COMPLETED)
              {
                attemptNotComplete = true;
                break;
              }
            }

            if (attemptNotComplete)
              return false;
            else
              return true;
          }
          // LAST and FIRST check the one attempt the outcome picks for its model; e.g. a COMPLETED
          // attempt passes with flag true and fails with flag false.
          if (odObj.getAggregationModel() == OutcomeDefinition.AggregationModel.LAST || odObj.getAggregationModel() == OutcomeDefinition.AggregationModel.FIRST)
          {
            a = ((Outcome)object).getAttemptBasedOnAggregationModel();
            if (null != a)
              return _isOutcomeLastAttemptStatusComplete == (a.getStatus() == IAttempt.Status.COMPLETED);
            else
              return false;
          }
          // Any other model checks the picked attempt only when the outcome status is GRADED;
          // otherwise the outcome fails.
          if (gradebookStatus == Outcome.GradebookStatus.GRADED)
          {
            a = ((Outcome)object).getAttemptBasedOnAggregationModel();
            if (null != a)
              return _isOutcomeLastAttemptStatusComplete == (a.getStatus() == IAttempt.Status.COMPLETED);
            else
              return false;
          } else
          {
            return false;
          }
        } else
        {
          return false;
        }
      }
    } else
    {
      return false;
    }
  }

  private CourseMembership getCourseMembership(Id courseMembershipId)
  {
    CourseMembership cm;
    BbPersistenceManager pm;
    LogService log;
    pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    try
    {
      CourseMembershipDbLoader cmLoader = CourseMembershipDbLoader.Default.getInstance();
      // On a PersistenceException the error is logged with the id's external form, and the method
      // returns null instead of throwing.
      cm = cmLoader.loadById(courseMembershipId, null, true);
      return cm;
    }
    catch (PersistenceException pe)
    {
      log = pm.getLogService();
      log.logError((new StringBuilder()).append("Error loading coursemembership Id :").append(courseMembershipId.toExternalString()).toString(), pe);
    }
    return null;
  }

  private final boolean _isOutcomeLastAttemptStatusComplete;
  public static final boolean IS_COMPLETE = true;
  public static final boolean IS_NOT_COMPLETE = false;
  public static final boolean INCLUDE_IF_UNKNOWN = false;
}
