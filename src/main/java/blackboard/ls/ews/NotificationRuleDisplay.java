/*
 * View model for one notification rule in a listing. It carries the rule's settings plus how many
 * students the rule covers and how many were warned, and turns them into localized labels from the
 * ews and common bundles. getCriterion builds a bundle key from the rule type, the comparator and,
 * for due-date rules, the attempt selection, then fills it with getRuleValueLabel and a gradebook
 * item name from NotificationHelper. getRuleTypeLabel reads the course from the current context,
 * so it needs a context that has a course.
 */
package blackboard.ls.ews;

import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Calendar;

public class NotificationRuleDisplay
{
	/** Data type for the NotificationRuleDisplay data object. */
	public final static DataType DATA_TYPE = new DataType(NotificationRuleDisplay.class);
	
    private Id _id;
    private String _ruleName;
    private NotificationRule.RuleType _ruleType;
    private NotificationRule.RuleComparatorType _ruleComparatorType;
    private String _ruleValue;
    private boolean _isAvailable;
    private Id _courseId;
    private Calendar _lastRefreshDate;
    /**
     * Number of students the rule covers; printed second by getCountRatio.
     */
    private Integer _studentCount;
    /**
     * Number of students warned under the rule; printed first by getCountRatio.
     */
    private Integer _warnedCount;
    /**
     * Kept as an Integer rather than an Id; getCriterion passes its int value to
     * NotificationHelper.
     */
    private Integer _ruleItemId;
    private NotificationRule.AttemptSelection _attemptSelection;

    /**
     * @return the _courseId
     */
    public Id getCourseId() {
        return _courseId;
    }

    /**
     * @param courseId the courseId to set
     */
    public void setCourseId(Id courseId) {
        this._courseId = courseId;
    }

    /**
     * @return the _id
     */
    public Id getId() {
        return _id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Id id) {
        this._id = id;
    }

    /**
     * @return String
     */
    public String getPkString()
    {
        // Needs an id to be set first; with a null id this throws NullPointerException.
        return getId().toExternalString();
    }

    /**
     * @return the isAvailable
     */
    public boolean isAvailable() {
        return _isAvailable;
    }

    /**
     * @param isAvailable the isAvailable to set
     */
    public void setAvailable(boolean isAvailable) {
        this._isAvailable = isAvailable;
    }

    /**
     * @return the attemptSelection
     */
    public NotificationRule.AttemptSelection getAttemptSelection() {
        return _attemptSelection;
    }

    /**
     * @param attemptSelection the attemptSelection to set
     */
    public void setAttemptSelection(NotificationRule.AttemptSelection attemptSelection) {
        this._attemptSelection = attemptSelection;
    }

    /**
     * @return Calendar
     *     Time stamp for last refresh
     */
    public Calendar getLastRefreshDate() {
        return _lastRefreshDate;
    }

    /**
     * A localized String giving a label to the time of a notification rule refresh.
     * @return
     */
    public String getLastRefreshDateLabel()
    {
        // A missing refresh date shows the common bundle's never label instead of a formatted
        // time.
        if (null == getLastRefreshDate())
        {
            final BbResourceBundle cBundle = BundleManagerFactory.getInstance().getBundle(
                    "common"
                    );
            return cBundle.getString(
                    "status.never"
                    );
        }
        // Formatted with the locale from LocaleManagerFactory, as a medium date plus a short time.
        return LocaleManagerFactory.getInstance().getLocale().formatDateTime(
                getLastRefreshDate().getTime(),
                BbLocale.Date.MEDIUM,
                BbLocale.Time.SHORT
                );
    }
    
    /**
     * @param lastRefreshDate
     *     Time stamp for last refresh
     */
    public void setLastRefreshDate(Calendar lastRefreshDate) {
        this._lastRefreshDate = lastRefreshDate;
    }

    /**
     * @return the ruleComparatorType
     */
    public NotificationRule.RuleComparatorType getRuleComparatorType() {
        return _ruleComparatorType;
    }

    /**
     * @param ruleComparatorType the ruleComparatorType to set
     */
    public void setRuleComparatorType(NotificationRule.RuleComparatorType ruleComparatorType) {
        this._ruleComparatorType = ruleComparatorType;
    }

    public String getRuleName() {
        return _ruleName;
    }

    public void setRuleName(String ruleName) {
        this._ruleName = ruleName;
    }

    public Integer getRuleItemId() {
        return _ruleItemId;
    }

    public void setRuleItemId(Integer ruleItemId) {
        this._ruleItemId = ruleItemId;
    }

    public NotificationRule.RuleType getRuleType() {
        return _ruleType;
    }

    public void setRuleType(NotificationRule.RuleType ruleType) {
        this._ruleType = ruleType;
    }

    /**
     * Raw value
     * @return 
     */
    public String getRuleValue() {
        return _ruleValue;
    }

    /**
     * Display value.
     * @return
     */
    public String getRuleValueLabel()
    {
        // Due-date rules show an offset label looked up by this rule's id; every other type shows
        // the raw value unchanged.
        if (getRuleType() == NotificationRule.RuleType.GradebookItemDueDate)
        {
            return NotificationHelper.getOffsetDateLabel(getId());
        }
        return getRuleValue();
    }
    
    public void setRuleValue(String ruleValue) {
        this._ruleValue = ruleValue;
    }

    /**
     * @return the _studentCount
     */
    public Integer getStudentCount() {
        return _studentCount;
    }

    /**
     * @param studentCount the studentCount to set
     */
    public void setStudentCount(Integer studentCount)
    {
        // A null count is stored as 0, but the field stays null until this setter runs, so
        // getCountRatio can still print null.
        this._studentCount = studentCount == null ? 0 : studentCount;
    }

    /**
     * @return the _warnedCount
     */
    public Integer getWarnedCount() {
        return _warnedCount;
    }

    /**
     * @param warnedCount the warnedCount to set
     */
    public void setWarnedCount(Integer warnedCount) {
        // Same null-to-zero rule as the student count.
        this._warnedCount = warnedCount == null ? 0 : warnedCount;
    }
    
    public String getCountRatio()
    {
        // Fills rule.ratio with the warned count first, then the student count, e.g. 3 warned of
        // 20 students passes 3 and 20 as text.
        String out = BundleManagerFactory.getInstance()
        .getBundle("ews")
        .getString(
                "rule.ratio",
                getWarnedCount() + "",
                getStudentCount() + ""
                );
        
        return out;
    }
    
    public String getCriterion()
    {
        // The key is built as rule.value, then type, then comparator, e.g. CourseLastAccess with
        // GT gives rule.value.CourseLastAccess.GT; type and comparator must be non-null.
        StringBuilder valueKey = new StringBuilder("rule.value")
            .append(".").append(getRuleType().name());
        valueKey.append(".").append(getRuleComparatorType().name());
        // Only due-date rules add the attempt selection, e.g.
        // rule.value.GradebookItemDueDate.LE.FIRST, so it must be set for them.
        if (getRuleType() == NotificationRule.RuleType.GradebookItemDueDate)
        {
            valueKey.append(".").append(getAttemptSelection().name());
        }
        
        String gbName = null;
        
        // Without a rule item the gradebook name stays null but is still passed as the second
        // argument.
        if (getRuleItemId() != null)
        {
            gbName = NotificationHelper.getOutcomeDefinitionName(getRuleItemId().intValue());
        }
            
        String out = BundleManagerFactory.getInstance()
        .getBundle("ews")
        .getString(
                valueKey.toString(),
                getRuleValueLabel(),
                gbName
                );
        
        return out;
    }
    
    
    
    /**
     * @return the ruleTypeLabel
     */
    public String getRuleTypeLabel() {
        
        final Course.ServiceLevel serviceLevel = 
            ContextManagerFactory.getInstance().getContext().getCourse().getServiceLevelType();
        final String _serviceKey;
        // Organizations, at the COMMUNITY service level, use the organization key suffix; every
        // other course uses the course suffix.
        if (serviceLevel == Course.ServiceLevel.COMMUNITY)
            _serviceKey = "organization";
        else
            _serviceKey = "course";
        
        // Example key: a GradebookItemGrade rule in a course gives
        // ews.rule_type.GradebookItemGrade.course.
        final StringBuilder ruleTypeLabel = new StringBuilder("ews.rule_type").append(".");
        ruleTypeLabel.append(getRuleType().name());
        ruleTypeLabel.append(".").append(_serviceKey);
        
        return BundleManagerFactory.getInstance()
        .getBundle("ews")
        .getString(
                ruleTypeLabel.toString()
                );
    }
}
