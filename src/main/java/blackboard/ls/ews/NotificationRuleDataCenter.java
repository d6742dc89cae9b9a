package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;

/**
 * Notification Rule Data Center hides the Data Retrieval strategy needed for getting the rule data.
 * 
 * Based on the rule's type it creates a type specific data retriever. Type specific rules
 * are declared as static factory methods.
 *
 */
public class NotificationRuleDataCenter
{
    private NotificationRuleDataRetriever _notificationRuleDataRetriever;
    
    /**
     * The public no-argument constructor leaves the retriever null, so getRuleData then throws
     * NullPointerException.
     */
    public NotificationRuleDataCenter()
    {
        super();
    }
    
    /**
     * Private so that instances with a retriever come only from the static factories below.
     */
    private NotificationRuleDataCenter(final NotificationRuleDataRetriever aRuleDataRetriever)
    {
        _notificationRuleDataRetriever = aRuleDataRetriever;
    }
    
    public static NotificationRuleDataCenter newCourseLastAccess(final CourseMembership cm)
    {
        return new NotificationRuleDataCenter(new TrackingDataRetriever(cm));
    }
    
    public static NotificationRuleDataCenter newGradebookItemGrade(final Id anOutcomeDefinitionId, final Id oCourseMembershipId)
    {
        return new NotificationRuleDataCenter(new GradebookItemGradeRetriever(anOutcomeDefinitionId, oCourseMembershipId));
    }
    
    /**
     * whichOne picks the first or last attempt whose date is retrieved.
     */
    public static NotificationRuleDataCenter newGradebookItemAttemptDate(final Id anOutcomeDefinitionId, 
                                                                          final Id oCourseMembershipId,
                                                                          final NotificationRule.AttemptSelection whichOne)
    {
        return new NotificationRuleDataCenter(new GradebookItemAttemptDateRetriever(anOutcomeDefinitionId,
                                                                                  oCourseMembershipId,
                                                                                  whichOne));
    }
    
    /**
     * The data retrieved for the rule, e.g. the date of course access or the item grade. The object is
     * Comparable so it can be compared against the rule value.
     * @return
     */
    public Comparable<?> getRuleData()
    {
        // The result is unchecked; its type depends on the retriever chosen.
        return _notificationRuleDataRetriever.getRuleData();
    }
}
