package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;
import blackboard.ls.ews.service.CourseMembershipRuleStatusDbLoader;
import blackboard.ls.ews.service.CourseMembershipRuleStatusDbPersister;
import blackboard.ls.ews.service.NotificationRuleDbPersister;
import blackboard.persist.Id;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This object is use as an UI object to list users and their status for a specific EWS rule.
 * It is use when instructor/admin retrieves the status for a specific EWS.
 * 
 */
public class SingleRuleUserStatus extends NotificationRuleUserStatus {
	/**
	 * Creates a new SingleRuleUserStatus object.
	 */
	public SingleRuleUserStatus() {
	}

	/**
	 * Creates a SingleRuleUserStatus that refers to a single rules status.
	 */
	public SingleRuleUserStatus(RuleDef aRuleDef) {
		this();
		setRuleDef(aRuleDef);
		setRuleId(aRuleDef.getRuleId());
		setCourseId(aRuleDef.getCourseId());
	}
	
	/**
	 * Creates a SingleRuleUserStatus that refers to a single rules status; the membership list is not used.
	 */
	public SingleRuleUserStatus(RuleDef aRuleDef, List<CourseMembership> cmList) {
		this(aRuleDef);
	}

	/**
	 * Returns the rule id that this object referers to.
	 * @return the rule id
	 */
	public Id getRuleId() {
		return _ruleId;
	}

	/**
	 * Sets the rule id to this object.
	 * @param aRuleId that this object referers too.
	 */
	public void setRuleId(Id aRuleId) {
		_ruleId = aRuleId;
	}

	/**
	 * Returns the course id for the associate rule.
	 * @return the course id for the associate rule
	 */
	public Id getCourseId() {
		return _courseId;
	}

	/**
	 * Sets the given course id for the associate rule.
	 * @param aCourseId the course id
	 */
	public void setCourseId(Id aCourseId) {
		_courseId = aCourseId;
	}

	/**
	 * This method is called to refresh or populate the status records for a specified rule.
	 * This methods uses the notification rule data to setup the status records.
	 * The users from the notification data that do not have a status record will have one setup for it.
	 * The users with a status record, will have theirs update for changes to the notification rule data.
	 * 
	 * If the rule is not available, no refresh will be performed and an exception is thrown.
	 */
	@Override
	public Map<String, Exception> refresh() {
		// An unavailable rule is rejected before any status record is loaded or written, so its
		// stored statuses and last refresh date stay as they were.
		if (!getRuleDef().getNotificationRule().isAvailable()) {
			throw new NotificationSystemException("error.refresh.fail.unavailable");
		}
		// Never filled in, so callers always receive null here rather than a per-user error map.
		Map<String, Exception> exceptionMap = null;
		List<CourseMembership> cmList = getRuleDef().getCourseMembershipList();

		try {
			// Get existing status records from the db and setup a map so we can look up the entries by membership id.
			List<CourseMembershipRuleStatus> aRuleStatusList = getRuleStatusListByRuleId(getRuleId());
			Map<Id, CourseMembershipRuleStatus> aMembershipRuleStatusMap = new HashMap<Id, CourseMembershipRuleStatus>();
			for (CourseMembershipRuleStatus aRuleStatus : aRuleStatusList) {
				aMembershipRuleStatusMap.put(aRuleStatus.getCourseMembershipId(), aRuleStatus);
			}

			// Checked after the existing statuses are loaded, so an empty enrollment still costs
			// one load before failing. The failure is wrapped again by the catch below.
			if (cmList.isEmpty()) {
				throw new NotificationSystemException("error.enrollment.notfound");
			}

			// Status rows for memberships no longer in the list are left untouched; this loop only
			// updates or inserts.
			for (CourseMembership cm : cmList) {
				Id aMembershipId = cm.getId();

				if (aMembershipRuleStatusMap.containsKey(aMembershipId)) {
					CourseMembershipRuleStatus aRuleStatus = aMembershipRuleStatusMap.get(aMembershipId);
					setByNotificationRuleStatusRender(cm, aRuleStatus);
					updateCourseMembershipRuleStatus(aRuleStatus);
				} else {
					updateCourseMembershipRuleStatus(newRuleStatusFor(cm));
				}
			}
		} catch (Exception e) {
			throw new NotificationSystemException("Failed to refresh the rule ", e);
		}
		// Only reached when every member was persisted, so the refresh date marks a completed
		// pass.
		updateRuleLastRefreshDate(getRuleDef().getNotificationRule());
		return exceptionMap;
	}

	private CourseMembershipRuleStatus newRuleStatusFor(CourseMembership aCourseMembership) {
		CourseMembershipRuleStatus aRuleStatus = new CourseMembershipRuleStatus();
		aRuleStatus.setCourseMembershipId(aCourseMembership.getId());
		aRuleStatus.setRuleId(getRuleId());
		setByNotificationRuleStatusRender(aCourseMembership, aRuleStatus);
		return aRuleStatus;
	}
	
	/**
	 * Both the satisfied flag and the display value come from the same render, so they always
	 * describe one evaluation.
	 */
	private void setByNotificationRuleStatusRender(CourseMembership aCourseMembership, CourseMembershipRuleStatus aRuleStatus) {
		NotificationRuleStatusRender aRuleStatusRender = NotificationRuleStatusRender.newRender(getRuleDef(), aCourseMembership);
		aRuleStatus.setRuleSatisfied(aRuleStatusRender.getUserStatusType());
		aRuleStatus.setStatusValue(aRuleStatusRender.getItemValueAsString());
	}

	private void updateCourseMembershipRuleStatus(CourseMembershipRuleStatus aRuleStatus) {
		try {
			CourseMembershipRuleStatusDbPersister.Default.getInstance().persist(aRuleStatus);
		} catch (Exception e) {
			throw new NotificationSystemException("error.status.update.fail", e);
		}
	}

	private void updateRuleLastRefreshDate(NotificationRule aNotificationRule) {
		NotificationRule oNotificationRule = aNotificationRule;
		oNotificationRule.setLastRefreshDate(Calendar.getInstance());
		try {
			NotificationRuleDbPersister.Default.getInstance().persist(oNotificationRule);
		} catch (Exception e) {
			throw new NotificationSystemException("Failed to update the last refresh date ", e);
		}
	}

	private List<CourseMembershipRuleStatus> getRuleStatusListByRuleId(Id aRuleId) {
		try {
			return CourseMembershipRuleStatusDbLoader.Default.getInstance().loadByRuleId(aRuleId);
		} catch (Exception e) {
			throw new NotificationSystemException(e.getMessage(), e);
		}
	}

	public RuleDef getRuleDef() {
		return _ruleDef;
	}

	public void setRuleDef(RuleDef aRuleDef) {
		_ruleDef = aRuleDef;
	}

	// instance members
	private Id _ruleId;
	private Id _courseId;
	private RuleDef _ruleDef;

}
