/*
 * Base definition for rules tied to one gradebook item. Building it from a NotificationRule loads
 * every Outcome for the rule's item id, used as an outcome definition id, and keeps that list for
 * status renderers to scan. Subclasses define convertThreshold.
 */
package blackboard.ls.ews;

import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;

import java.util.List;

public abstract class GradebookItemRuleDef extends RuleDef {
    /**
     * Leaves the outcome list null, since nothing is loaded.
     */
    public GradebookItemRuleDef() {
    }

    /**
     * @param aNotificationRule
     */
    public GradebookItemRuleDef(NotificationRule aNotificationRule) {
        super(aNotificationRule);
        // Runs after super so getRuleItemId already reflects the given rule; any load failure
        // surfaces as NotificationSystemException.
        setOutcomes(loadOutcomes());
    }

    /**
     * @return Comparable
     */
    @Override
    protected abstract Comparable<?> convertThreshold();

    /**
     * @return List
     */
    private List<Outcome> loadOutcomes() {
        try {
            return OutcomeDbLoader.Default.getInstance()
                                          .loadByOutcomeDefinitionId(getRuleItemId());
        } catch (Exception e) {
            throw new NotificationSystemException(
                "Failed to load Outcomes");
        }
    }

    /**
     * @return List
     */
    public List<Outcome> getOutcomes() {
        return _outcomes;
    }

    /**
     * @param aOutcomes
     */
    protected void setOutcomes(List<Outcome> aOutcomes) {
        _outcomes = aOutcomes;
    }

    private List<Outcome> _outcomes;
}
