package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;
import blackboard.text.Formatter;

/**
 * A Factory for constructing different rendering objects for the Notification Rule UI
 *
 */
public interface NotificationRuleFactory
{

    /**
     * Get a renderer
     *
     * @param ruleDef used to get rule type, course, and the user
     *
     * @return A NotificationRuleStatusRender - has a method to initiate calculation and
     *      another to get the user rendered object
     */
    public NotificationRuleStatusRender newRenderer(RuleDef ruleDef, CourseMembership cm);

    /**
     * The formatter used when storing values; getItemValueAsString depends on it.
     */
    public <T extends Comparable<?>> Formatter<T> newDbFormatter();

    /**
     * The formatter used for values shown on pages.
     */
    public <T extends Comparable<?>> Formatter<T> newPageFormatter();

}
