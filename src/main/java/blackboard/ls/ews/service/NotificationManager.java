package blackboard.ls.ews.service;

import blackboard.db.Transaction;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.NotificationLog;
import blackboard.ls.ews.NotificationLogger;
import blackboard.ls.ews.NotificationMessenger;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.ls.ews.RuleDef;
import blackboard.ls.ews.RuleStatusDisplay;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.email.BbMail;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface NotificationManager
{
    /**
     * Entitlement strings checked for rule create, modify, view, delete and notify actions.
     */
    static final String CREATE_ENTITLEMENT = "course.ews.CREATE";
    static final String MODIFY_ENTITLEMENT = "course.ews.MODIFY";
    static final String VIEW_ENTITLEMENT   = "course.ews.VIEW";
    static final String DELETE_ENTITLEMENT = "course.ews.DELETE";
    static final String NOTIFY_ENTITLEMENT = "course.ews.notify.EXECUTE";


    /*
     * Business services for rule management
     */

    /**
     * Adds a list of newly specified rules on a course
     * 
     * @param courseId
     * @param ruleList
     */
    @Transaction
    public void addRule( Id courseId, List<RuleDef> ruleList );

    /**
     * Deletes a list of rules
     * 
     * @param courseId
     * @param ruleList
     */
    @Transaction
    public void removeRule( Id courseId, List<RuleDef> ruleList );

    /**
     * Modifies a list of rules
     * 
     * @param courseId
     * @param ruleList
     */
    @Transaction
    public void modifyRule( Id courseId, List<RuleDef> ruleList );


    /**
     * Refresh a single rule.
     * 
     * @param ruleId
     */
    @Transaction
    public void refreshSingleRule( Id ruleId );

    /**
     * Refresh selected rules of a course.
     * 
     * @param courseId
     * @param ruleIds
     */
    @Transaction
    public void refreshSelectedRules( Id courseId, List<Id> ruleIds );

    /**
     * Refreshes the status for all rules in a course.
     * 
     * @param courseId
     */
    public Map<String,Exception> refreshCourseRulesOld( final Id courseId );


    /**
     * Refreshes every rule in a single transaction.
     */
    @Transaction
    public void refreshAllRules();

    /*
     * Notification services
     */


    /**
     * Sends a notification using email
     * 
     * @param nm
     */
    public void sendNotificationByEmail(NotificationMessenger nm);

    /**
     * Sends a notification using bb messages
     * @param nm
     */
    public void sendNotificationByBbMessage(NotificationMessenger nm);



    /*
     * Load services for displaying rules and statuses
     */

    /**
     * For a given course, loads the database content for all available rules.
     * 
     * @param courseId
     * @param loadWarnedUserCnt - flag to determine whether or not to load warned user cnt
     * @param connection
     * @returns the list of notification rules for notification display purposes
     */
    public List<NotificationRuleDisplay> loadRulesByCourseId( Id courseId, boolean loadWarnedUserCnt, Connection connection );
    
    /**
     * Overloads without a connection run on their own connection instead of a caller's
     * transaction.
     */
    public List<NotificationRuleDisplay> loadRulesByCourseId( Id courseId );
    public List<NotificationRuleDisplay> loadRulesByCourseId( Id courseId, boolean loadWarnedUserCnt );

    
    /**
     * Fetches all defined status entries for a given rule 
     * @param ruleId
     * @return list of rule statuses
     */
    public List<RuleStatusDisplay> loadStatusByRuleId( Id ruleId );
    public List<RuleStatusDisplay> loadStatusByRuleId( Id ruleId, Connection connection);

    
    /**
     * Fetches all status information for a given course membership id
     * @param courseMembershipId
     * @return list of rule statuses for every rule in the course for a user with course membership id
     */
    public List<RuleStatusDisplay> loadStatusByCourseMembershipId( Id courseMembershipId );
    public List<RuleStatusDisplay> loadStatusByCourseMembershipId( Id courseMembershipId, Connection connection );

    
    /**
     * Returns grade book items keyed by reference
     * @param rule
     */
    public Map<Integer,String> getGradebookItems( NotificationRule rule );
    /**
     * Lists gradebook items keyed by Id. The overload that takes a rule keys them by Integer
     * instead.
     */
    public Map<Id,String> getGradebookItems();
    
    
    /**
     * For a specific course, returns a mapping of courseMembershipId to warnedCount
     * @param courseId
     * @returns Map<Id, Integer>
     */
    public Map<Id, Integer> getWarnedCountMapByCourseId( Id courseId );


    /**
     * For a specific rule, returns all ruleStatuses
     * @param ruleId
     * @returns Map<Id, CourseMembershipRuleStatus>
     */
    public Map<Id, CourseMembershipRuleStatus> getStatusMapByRuleId( Id ruleId );



    /*
     * Logging and Repoting
     */

    /**
     * Logs notifications
     * 
     * @param notificationLogger
     */
    public void logNotifications( NotificationLogger notificationLogger);

    /**
     * User Messenger to Notification Logger Objects
     * Mappings depend on the type of the
     * message service provider
     * 
     * @param sender
     * @param rule
     */
    public NotificationLogger getNotificationLogger(BbMail sender, NotificationRule rule);


    /**
     * Retrieves notification log given a course Id
     * 
     * @param courseId
     * @throws blackboard.persist.KeyNotFoundException
     *
     * @throws blackboard.persist.PersistenceException
     *
     */
    public List<NotificationLog> loadLogEntriesByCourseId( Id courseId )
            throws KeyNotFoundException, PersistenceException;
    
    public List<NotificationLog> loadLogEntriesByCourseId( Id courseId, Connection connection )
            throws KeyNotFoundException, PersistenceException;

    /**
     * Method to return the current notification service provider
     * currently supported providers are
     * email or bb message
     * 
     * @return NotificationMessageServiceProvider
     */
    public NotificationMessageServiceProvider getMessageService();
    
    /**
     * Loads rule display rows for several courses in one call. The boolean controls whether warned
     * counts are also loaded.
     */
    public List<NotificationRuleDisplay> getNotificationRuleDisplayByCourseIds(Set<Id> courseIdSet, boolean getWarnedCount);
    
    public List<NotificationRuleDisplay> getNotificationRuleDisplayByCourseIds(Set<Id> courseIdSet, boolean getWarnedCount, Connection conn);
    
    public NotificationRuleDisplay getNotificationRuleDisplayByRuleId(Id ruleId, boolean getWarnedCount);
    
    public NotificationRuleDisplay getNotificationRuleDisplayByRuleId(Id ruleId, boolean getWarnedCount, Connection conn);
}
