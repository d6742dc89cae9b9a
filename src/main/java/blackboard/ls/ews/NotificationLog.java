/*
 * Record of one sent notification: its course, rule name and rule type, when it was sent, how it
 * was sent, and who sent and received it. The data sits in plain fields with getters and setters.
 * Two getters derive display text. getNotificationDateLabel formats the stored Calendar in the
 * current locale. getNotificationRuleTypeLabel builds a resource key from the rule type and from
 * whether the context course is a community, then reads that key from the ews bundle.
 */
package blackboard.ls.ews;

import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Calendar;

public class NotificationLog {
    /**
     * Platform DataType tag for this class, the same kind of tag that Id.generateId takes in
     * NotificationHelper.
     */
    public static final DataType DATA_TYPE = new DataType(NotificationLog.class);

    /**
     * default constructor
     */
    public NotificationLog() {
    }

    /**
     * Starts unset, so a log keeps an unusable id until setId is called.
     */
    protected Id id = Id.UNSET_ID;
    /**
     * The course id is kept as a String, not a platform Id.
     */
    protected String courseId;
    protected String ruleName;
    protected Calendar notificationDate;
    protected NotificationType notificationType;
    protected NotificationRule.RuleType notificationRuleType;
    protected String recipientUserName;
    /**
     * All recipient addresses share one String; no splitting or format check is applied here.
     */
    protected String recipientEmailList;
    protected String senderUserName;
    protected String recipientFirstName;
    protected String recipientLastName;

    /**
     * @return Id
     */
    public Id getId() {
        return id;
    }

    /*
    * @param id Id
    */
    public void setId(Id id) {
        this.id = id;
    }

    /**
     * @return String
     */
    public String getCourseId() {
        return courseId;
    }

    /**
     * @param courseId String
     */
    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * @return Calendar
     */
    public Calendar getNotificationDate() {
        return notificationDate;
    }

    /**
     * @return String
     */
    public String getNotificationDateLabel() {
        // notificationDate must be set first, because calling getTime on a null Calendar throws
        // NullPointerException. The date is shown in MEDIUM style and the time in SHORT style.
        return LocaleManagerFactory.getInstance().getLocale().
            formatDateTime(getNotificationDate().getTime(),
                           BbLocale.Date.MEDIUM, BbLocale.Time.SHORT);
    }

    /**
     * @param notificationDate Calendar
     */
    public void setNotificationDate(Calendar notificationDate) {
        this.notificationDate = notificationDate;
    }

    /**
     * @return NotificationType
     */
    public NotificationType getNotificationType() {
        return notificationType;
    }

    /**
     * @param notificationType NotificationType
     */
    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    /**
     * @return String
     */
    public String getRecipientEmailList() {
        return recipientEmailList;
    }

    /**
     * @param recipientEmailList String
     */
    public void setRecipientEmailList(String recipientEmailList) {
        this.recipientEmailList = recipientEmailList;
    }

    /**
     * @return String
     */
    public String getRecipientUserName() {
        return recipientUserName;
    }

    /**
     * @param recipientUserName String
     */
    public void setRecipientUserName(String recipientUserName) {
        this.recipientUserName = recipientUserName;
    }

    /**
     * @return String
     */
    public String getRecipientFirstName() {
        return recipientFirstName;
    }

    /**
     * @param recipientFirstName String
     */
    public void setRecipientFirstName(String recipientFirstName) {
        this.recipientFirstName = recipientFirstName;
    }

    /**
     * @return String
     */
    public String getRecipientLastName() {
        return recipientLastName;
    }

    /**
     * @param recipientLastName String
     */
    public void setRecipientLastName(String recipientLastName) {
        this.recipientLastName = recipientLastName;
    }

    /**
     * @return String
     */
    public String getRuleName() {
        return ruleName;
    }

    /**
     * @param ruleName String
     */
    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    /**
     * @return RuleType
     */
    public NotificationRule.RuleType getNotificationRuleType() {
        return notificationRuleType;
    }

    /**
     * @return
     */
    public String getNotificationRuleTypeLabel() {
        Course.ServiceLevel serviceLevel =
            ContextManagerFactory.getInstance().getContext().getCourse().
                getServiceLevelType();
        String _serviceKey = null;
        // Same community check as NotificationHelper.getServiceKey, so it also needs a current
        // context with a course.
        if (serviceLevel == Course.ServiceLevel.COMMUNITY) {
            _serviceKey = "organization";
        } else {
            _serviceKey = "course";
        }

        // notificationRuleType must be set. For GradebookItemGrade outside a community, the key is
        // ews.rule_type.GradebookItemGrade.course, which is then read from the ews bundle.
        String key = "ews.rule_type." +
                     getNotificationRuleType().name() + "." + _serviceKey;
        return BundleManagerFactory.getInstance()
                                   .getBundle("ews")
                                   .getString(key);
    }

    /**
     * @param notificationRuleType RuleType
     */
    public void setNotificationRuleType(NotificationRule.RuleType notificationRuleType) {
        this.notificationRuleType = notificationRuleType;
    }

    /**
     * @return String
     */
    public String getSenderUserName() {
        return senderUserName;
    }

    /**
     * @param senderUserName String
     */
    public void setSenderUserName(String senderUserName) {
        this.senderUserName = senderUserName;
    }

    /**
     * The annotation pairs the single constant Email with the value EMAIL.
     */
    @EnumValueMapping(values = "EMAIL")
    public enum NotificationType {
        Email
    }

}
