package blackboard.ls.ews;

import blackboard.data.Identifiable;
import blackboard.data.course.Course;
import blackboard.ls.ews.impl.CourseLastAccessRuleFactory;
import blackboard.ls.ews.impl.GradebookItemDueDateRuleFactory;
import blackboard.ls.ews.impl.GradebookItemGradeRuleFactory;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Calendar;

/**
 * NotificationRule represents an instance of a rule. Notification rules record
 * the things that can trigger a notification of a membership.
 */
public class NotificationRule implements Identifiable 
{
	/** Data type for NotificationRule instances. See <code>DataType</code>  */
	public final static DataType DATA_TYPE = new DataType(NotificationRule.class);
	
	/** 
	 * The default comparator type for Course Last Access rule type.
	 */
	public final static RuleComparatorType COURSE_ACCESS_COMPARATOR = RuleComparatorType.GT;
	
	/**
	 * The constructor starts the ids as Id.UNSET_ID rather than null; _name, _ruleValue and
	 * _lastRefreshDate start null.
	 */
	private Id _id;
	private String _name;
	private RuleType _ruleType;
	private String _ruleValue;
	private RuleComparatorType _ruleComparatorType;
	private AttemptSelection _attemptSelection;
	private Id _ruleItemId;
	private boolean _isAvailable;
	private Id _courseId;
	private Calendar _lastRefreshDate;
	
	/** String Bundle used to retrieve localized constant String values */
	private final BbResourceBundle _bundle;
	
	/**
	 * The rule type, which constants the types of rules available.
	 */
    @EnumValueMapping(values = { "GG", "GD", "LA" })
	public enum RuleType {
		// Each constant holds one factory instance, built when the enum loads and shared by every
		// rule of that type.
		GradebookItemGrade( new GradebookItemGradeRuleFactory() ),
		
		GradebookItemDueDate( new GradebookItemDueDateRuleFactory() ),
		
		/**
		 * This ruleType represents the student's last system access
		 * to the Course
		 */
		CourseLastAccess( new CourseLastAccessRuleFactory() );
		
		private NotificationRuleFactory _factory;

		RuleType(NotificationRuleFactory factory)
		{
			_factory = factory;
		}
		
		public NotificationRuleFactory getFactory()
		{
			return _factory;
		}
	}
	
	/**
	 * Constants the comparator types that are to be used with the rule
	 * value.
	 */
    @EnumValueMapping(values = { "GT", "GE", "EQ", "LE", "LT" })
	public enum RuleComparatorType {
    	GT,
		GE,
		EQ,
		LE,
		LT
	}
	
    /**
     * "F" maps to FIRST, "L" to LAST and "-" to NOT_APPLICABLE, matched by position.
     */
    @EnumValueMapping(values = { "F", "L", "-" })
    public enum AttemptSelection {
        FIRST,
        LAST,
        NOT_APPLICABLE
    }
	
	/**
	 * Create and initialize a notification rule.
	 */
	public NotificationRule() 
	{
        // Defaults give a course last access rule with the GT comparator, no item, attempt
        // selection not applicable, and available.
        _id = Id.UNSET_ID;
		_courseId = Id.UNSET_ID;
		_ruleItemId = Id.UNSET_ID;
		_attemptSelection = AttemptSelection.NOT_APPLICABLE;
		_ruleComparatorType = COURSE_ACCESS_COMPARATOR;
		_ruleType = RuleType.CourseLastAccess;
		_isAvailable = true;

		// The bundle is loaded on every construction because the String constructor needs it for
		// its error message.
		_bundle = BundleManagerFactory.getInstance().getBundle("ews");
	}

	/**
	 * Initialize this notification rule with a course id
	 *
     * @param courseId The Id of the course that this rule belongs to. See <code>Id</code>
	 */
	public NotificationRule(Id courseId) {
       this();
       setCourseId(courseId);
	}

	/**
	 * Initialize this notification rule with the <code>Id</code> of
	 * the course that this rule belongs to.
	 * Used for convenience to allow Id to be set without worrying about
	 * PersistenceException. An appropriate RuntimeException will be thrown.
	 * @param coursePkString
	 * 		the external (String) representation of a course's Id
	 */
	public NotificationRule(String coursePkString) {
		// this() must run first so _bundle is ready before the catch block uses it.
		this();
		try {
			setCourseId( Id.generateId(Course.DATA_TYPE, coursePkString) );
		} catch (PersistenceException ex) {
			String courseIdError = _bundle.getString("error.ews.badCourseId");
			String idError = BundleManagerFactory.getInstance().getBundle("common").getString(
					"common.pair.colon", courseIdError, ex.getMessage());
			// Turns the checked PersistenceException into NotificationSystemException, so callers
			// need no throws clause.
			throw new NotificationSystemException(idError, ex);
		}
	}
	
	public Id getCourseId() {
		return _courseId;
	}

	/**
	 * @param courseId the courseId to set
	 */
	public void setCourseId(Id courseId) {
		_courseId = courseId;
	}
	
    /**
     * @return the _id (blackboard.persist.id) for the notification rule
     */
    @Override
    public Id getId() {
        return _id;
    }

    /**
     * @param id set the _id (blackboard.persist.id) for the notification rule.
     */
    @Override
    public void setId(Id id) {
        _id = id;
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
     * @return Calendar
     * 	Time stamp for last refresh
     */
    public Calendar getLastRefreshDate() {
    	return _lastRefreshDate;
    }
    
    /**
     * @param lastRefreshDate
     * 	Time stamp for last refresh
     */
    public void setLastRefreshDate(Calendar lastRefreshDate) {
    	_lastRefreshDate = lastRefreshDate;
    }
    
    /**
     * @return the _name
     */
    public String getName() {
        return _name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this._name = name;
    }

    /**
	 * @return the ruleComparatorType
	 *
	 */
	public RuleComparatorType getRuleComparatorType() {
		return _ruleComparatorType;
	}

	/**
	 * @param ruleComparatorType the ruleComparatorType to set
	 */
	public void setRuleComparatorType(RuleComparatorType ruleComparatorType) {
		this._ruleComparatorType = ruleComparatorType;
	}

	/**
	 * @return the attemptSelection
	 */
	public AttemptSelection getAttemptSelection() {
		return _attemptSelection;
	}

	/**
	 * @param attemptSelection the attemptSelection to set
	 */
	public void setAttemptSelection(AttemptSelection attemptSelection) {
		this._attemptSelection = attemptSelection;
	}
	
	/**
	 * @return the ruleItemId
	 */
	public Id getRuleItemId() {
		return _ruleItemId;
	}

	/**
	 * @param ruleItemId the ruleItemId to set
	 */
	public void setRuleItemId(Id ruleItemId) {
		this._ruleItemId = ruleItemId;
	}

	public RuleType getRuleType() {
		return _ruleType;
	}

	public void setRuleType(RuleType ruleType) {
		this._ruleType = ruleType;
	}

	public String getRuleValue() {
		return _ruleValue;
	}

	public void setRuleValue(String ruleValue) {
		this._ruleValue = ruleValue;
	}
	
	@Override
	public DataType getDataType() {
		return DATA_TYPE;
	}
}
