package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;

/**
 * A Strategy used to determine the rule status of a single user and a single rule. There is a rule type
 * specific renderer, created by the rule type's factory.
 *
 */
public abstract class NotificationRuleStatusRender
{
    private RuleDef _ruleDef;
    private NotificationRule _notificationRule;
    private Comparable<?> _itemValue;
    private CourseMembership _courseMembership;

    /**
     * Factory method that chooses the renderer strategy given the Rule Definition
     *
     * @param aRuleDef                 specifies rule type and rule value for comparison
     * @return
     */
    public static NotificationRuleStatusRender newRender(
            final RuleDef aRuleDef,
            final CourseMembership cm)
    {
        // Dispatches through the rule type's factory, so each RuleType constant decides which
        // renderer class is built.
        return aRuleDef.getRuleType().getFactory().newRenderer(aRuleDef, cm);
    }

    public NotificationRuleStatusRender()
    {
        super();
    }

    /**
     * Sets the rule but not the RuleDef, so getItemValueAsString throws NullPointerException once
     * an item value is set.
     */
    public NotificationRuleStatusRender(final NotificationRule aNotificationRule, final CourseMembership cm)
    {
        setNotificationRule(aNotificationRule);
        setCourseMembership(cm);
    }

    public NotificationRuleStatusRender(final RuleDef aRuleDef, final CourseMembership aCourseMembership)
    {
        setRuleDef(aRuleDef);
        setCourseMembership(aCourseMembership);
    }

    public abstract CourseMembershipRuleStatus.RuleSatisfied getUserStatusType();

    /**
     * @return String representation of the Item Value
     */
    public String getItemValueAsString()
    {
        String anItemValue = null;
        //item value can be null
        if (getItemValue() != null)
        {
            // Stores the value in the database format for its rule type, not the page format.
            anItemValue = getRuleDef().getRuleType()
                    .getFactory()
                    .<Comparable<?>>newDbFormatter()
                    .format(getItemValue());
        }

        return anItemValue;
    }

    public Comparable<?> getItemValue()
    {
        return _itemValue;
    }
    /**
     * @param aItemValue The getItemValue to set.
     */
    public void setItemValue(final Comparable<?> aItemValue)
    {
        this._itemValue = aItemValue;
    }

    /**
     * @return Returns the NotificationRule.
     */
    public NotificationRule getNotificationRule()
    {
        return _notificationRule;
    }

    /**
     * @param aNotificationRule The NotificationRule to set.
     */
    public void setNotificationRule(final NotificationRule aNotificationRule)
    {
        this._notificationRule = aNotificationRule;
    }

    /**
     * @return Returns the courseMembership.
     */
    public CourseMembership getCourseMembership()
    {
        return _courseMembership;
    }

    /**
     * @param courseMembership The courseMembership to set.
     */
    public void setCourseMembership(final CourseMembership courseMembership)
    {
        this._courseMembership = courseMembership;
    }

    public RuleDef getRuleDef()
    {
        return _ruleDef;
    }

    public void setRuleDef(final RuleDef aRuleDef)
    {
        this._ruleDef = aRuleDef;
    }
    
    /**
     * Calculation logic is defined in concrete NotificationRuleType
     *
     * @return true for a Rule that satisfies the rule definition
     */
    protected boolean isRuleTypeSatisfied()
    {
        // A new rule type object is made on every call, so no state carries over between checks.
        final NotificationRuleType aNotificationRuleType = newNotificationRuleType();
        aNotificationRuleType.setRuleValue(getItemValue());
        return aNotificationRuleType.isSatified();
    }

    protected abstract NotificationRuleType newNotificationRuleType();
}
