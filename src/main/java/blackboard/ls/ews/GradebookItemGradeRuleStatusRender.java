/*
 * Decides whether one student's score on a gradebook item meets a grade rule. getUserStatusType
 * takes the member's Outcome from the inherited getOutcome and records its score with
 * setItemValue. It answers NOT_APPLICABLE when there is no score, and otherwise YES or NO from the
 * inherited isRuleTypeSatisfied. newNotificationRuleType supplies a GradeBookitemGradeRuleType
 * built from the rule definition's operator and threshold.
 */
package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Outcome;

public class GradebookItemGradeRuleStatusRender extends
        GradebookItemRuleStatusRender {
    public GradebookItemGradeRuleStatusRender() {
    }

    public GradebookItemGradeRuleStatusRender(NotificationRule aNotificationRule,
                                              CourseMembership cm) {
        super(aNotificationRule, cm);
    }

    public GradebookItemGradeRuleStatusRender(RuleDef aRuleDef, CourseMembership cm) {
        super(aRuleDef, cm);
    }

    /* (non-Javadoc)
     * @see blackboard.ls.ews.GradebookItemRuleStatusRender#getUserStatusType()
     */
    @Override
    public CourseMembershipRuleStatus.RuleSatisfied getUserStatusType() {
        Comparable<?> aGrade = getGrade();
        // The value is stored before the null check, so a missing grade is recorded as null as
        // well.
        setItemValue(aGrade);
        if (aGrade == null) {
            return CourseMembershipRuleStatus.RuleSatisfied.NOT_APPLICABLE;
        }

        return (isRuleTypeSatisfied()) ? CourseMembershipRuleStatus.RuleSatisfied.YES
                                       : CourseMembershipRuleStatus.RuleSatisfied.NO;
    }

    private Float getGrade() {
        Outcome anOutcome = getOutcome();

        if (anOutcome == null) {
            // A member with no Outcome in the preloaded list has no score to compare.
            return null;
        }

        // if null then return Not Applicable
        return anOutcome.getScore();
    }

    /**
     * @return NotificationRuleType
     */
    @Override
    protected NotificationRuleType newNotificationRuleType() {
        return new GradeBookitemGradeRuleType(getRuleDef().getRuleOperator(),
            getRuleDef().getThreshold());
    }
}
