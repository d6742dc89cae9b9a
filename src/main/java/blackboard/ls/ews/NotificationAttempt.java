/*
 * Wraps one Outcome and an attempt selector so they can be turned into a GradebookItemRuleData.
 * getGradebookItemRuleData copies the membership and outcome definition ids from the outcome. It
 * then resolves an Attempt through the two static getAttempt helpers and copies that attempt's
 * date and score. An attempt number of zero, the default when a constructor omits it, means the
 * attempt chosen by the outcome's aggregation model.
 */
package blackboard.ls.ews;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.data.gradebook.impl.Outcome;

public class NotificationAttempt implements GradebookComponent {
    public NotificationAttempt() {
    }

    /**
     * @param anOutcome
     */
    public NotificationAttempt(Outcome anOutcome) {
        setOutcome(anOutcome);
    }

    /**
     * @param anOutcome
     * @param whichOne
     */
    public NotificationAttempt(Outcome anOutcome,
                               int whichOne) {
        setOutcome(anOutcome);
        setWhichAttempt(whichOne);
    }

    /* (non-Javadoc)
     * @see blackboard.ls.ews.GradebookComponent#getGradebookItemRuleData()
     */
    @Override
    public GradebookItemRuleData getGradebookItemRuleData() {
        GradebookItemRuleData aGradebookItemRuleData = new GradebookItemRuleData();

        // The outcome must be set, since each step here dereferences it.
        aGradebookItemRuleData.setCourseMembershipId(getOutcome()
                                                         .getCourseMembershipId());
        aGradebookItemRuleData.setGradebookItemId(getOutcome()
                                                      .getOutcomeDefinitionId());
        aGradebookItemRuleData.setWhichAttempt(getWhichAttempt());
        Attempt anAttempt = getAttempt(getOutcome(), getWhichAttempt());

        // If the zero case throws, the build stops and no partial data object is returned.
        aGradebookItemRuleData.setGradebookitemAttemptDate(anAttempt.getAttemptedDate());
        aGradebookItemRuleData.setGradebookItemGrade(anAttempt.getScore());

        return aGradebookItemRuleData;
    }

    /**
     * @param anOutcome
     *
     * @param whichOne
     *
     *
     * @return Attempt
     */
    private static Attempt getAttempt(Outcome anOutcome, int whichOne) {
        Attempt anAttempt = null;
        // Any non-zero value is handed to Outcome.getAttempt unchanged.
        if (whichOne != 0) {
            anAttempt = anOutcome.getAttempt(whichOne);
        } else {
            anAttempt = getAttempt(anOutcome);
        }
        return anAttempt;
    }

    /**
     * @param anOutcome
     *
     * @return Attempt
     */
    private static Attempt getAttempt(Outcome anOutcome) {
        Attempt anAttempt = anOutcome.getAttemptBasedOnAggregationModel();
        // Without an aggregated attempt this falls back to index attemptCount - 1. With three
        // attempts that is getAttempt(2), which must be COMPLETED or a NotificationSystemException
        // is thrown.
        if (anAttempt == null) {
            int attemptCount = anOutcome.getAttemptCount();
            anAttempt = anOutcome.getAttempt(attemptCount - 1);
            if (anAttempt.getStatus() != IAttempt.Status.COMPLETED) {
                throw new NotificationSystemException(
                    "No completed attempt is available");
            }
        }
        return anAttempt;
    }

	/**
	 * @return int
	 */
	public int getWhichAttempt() {
		return _whichAttempt;
	}

	/**
	 * @param aWhichAttempt
	 */
	public void setWhichAttempt(int aWhichAttempt) {
		_whichAttempt = aWhichAttempt;
	}

	/**
	 * @return Outcome
	 */
	public Outcome getOutcome() {
		return _outcome;
	}

	/**
	 * @param aOutcome
	 */
	public void setOutcome(Outcome aOutcome) {
		_outcome = aOutcome;
	}

    private Outcome _outcome;
    private int _whichAttempt;
}
