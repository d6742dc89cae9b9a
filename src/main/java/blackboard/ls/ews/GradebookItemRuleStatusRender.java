/*
 * Shared base for renderers of gradebook item rules. getOutcome finds the current member's Outcome
 * in the list preloaded by the GradebookItemRuleDef, and subclasses turn that Outcome into a
 * status in getUserStatusType.
 */
package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.Id;

import java.util.List;

public abstract class GradebookItemRuleStatusRender extends NotificationRuleStatusRender {

    public GradebookItemRuleStatusRender() {
    }

    public GradebookItemRuleStatusRender(NotificationRule aNotificationRule,
                                         CourseMembership cm) {
        super(aNotificationRule, cm);
    }

    public GradebookItemRuleStatusRender(RuleDef aRuleDef, CourseMembership cm) {
        super(aRuleDef, cm);
    }

    @Override
    public abstract CourseMembershipRuleStatus.RuleSatisfied getUserStatusType();

    /**
     * @return Outcome
     */
    protected Outcome getOutcome() {
        Outcome anOutcome = null;
        List<Outcome> outcomes = null;

        // Returns null if the rule definition is not a GradebookItemRuleDef, because the cast then
        // throws.
        try {
            outcomes = ((GradebookItemRuleDef) getRuleDef()).getOutcomes();
        } catch (Exception e) {
            return null;
        }

        // Compares each outcome's membership id with this member's id in list order; the first
        // match wins, and no match leaves the result null.
        for (Outcome outcome : outcomes) {
            Id outcomeId = outcome.getCourseMembershipId();
            if (getCourseMembership().getId().equals(outcomeId)) {
                anOutcome = outcome;
                break;
            }
        }

        return anOutcome;
    }
}
