/*
 * Plain holder for one student's attempt on one gradebook item: membership id, gradebook item id,
 * which attempt, and that attempt's date and score. NotificationAttempt.getGradebookItemRuleData
 * fills each field from an Outcome. Nothing here validates or derives values, so each getter
 * returns whatever was last set, or null, or 0 for the attempt number, if it was never set.
 */
package blackboard.ls.ews;

import blackboard.persist.Id;

import java.util.Calendar;

public class GradebookItemRuleData implements NotificationRuleData {

    /**
     * @return Id
     */
    public Id getCourseMembershipId() {
        return _courseMembershipId;
    }

    /**
     * @param aCourseMembershipId
     */
    public void setCourseMembershipId(Id aCourseMembershipId) {
        _courseMembershipId = aCourseMembershipId;
    }

    /**
     * @return Id
     */
    public Id getGradebookItemId() {
        return _gradebookItemId;
    }

    /**
     * @param aGradebookItemId
     */
    public void setGradebookItemId(Id aGradebookItemId) {
        _gradebookItemId = aGradebookItemId;
    }

    /**
     * @return Calendar
     */
    public Calendar getGradebookitemAttemptDate() {
        return _gradebookitemAttemptDate;
    }

    /**
     * @param aGradebookitemAttemptDate
     */
    public void setGradebookitemAttemptDate(Calendar aGradebookitemAttemptDate) {
        _gradebookitemAttemptDate = aGradebookitemAttemptDate;
    }

    /**
     * @return Float
     */
    public Float getGradebookItemGrade() {
        return _gradebookItemGrade;
    }

    /**
     * @param aGradebookItemGrade
     */
    public void setGradebookItemGrade(Float aGradebookItemGrade) {
        _gradebookItemGrade = aGradebookItemGrade;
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

    private Id _courseMembershipId;
    private Id _gradebookItemId;
    /**
     * Zero makes NotificationAttempt pick the attempt by the outcome's aggregation model; any
     * other value is passed straight to Outcome.getAttempt.
     */
    private int _whichAttempt;
    /**
     * Boxed, so an unset grade is null rather than zero.
     */
    private Float _gradebookItemGrade;
    private Calendar _gradebookitemAttemptDate;
}
