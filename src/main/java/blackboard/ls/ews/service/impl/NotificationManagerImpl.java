/*
 * Serves the early-warning notification feature: it reads rule, status and log data through the
 * matching db loaders, refreshes rule warnings through a NotificationWarningDAO, lists the
 * gradebook items a rule may point at, and records sent notifications. Each overload without a
 * Connection passes null to its Connection-taking twin, which hands it on to the loader. Checked
 * PersistenceExceptions are mostly rewrapped as the unchecked NotificationSystemException.
 * Refreshes run in the order remove warnings, recompute, stamp the refresh date. Logging pairs one
 * log row per target user with a last-notified update through NotificationNotifLogDAO.
 */
package blackboard.ls.ews.service.impl;

import blackboard.data.gradebook.ScoreProviderStrings;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCache;
import blackboard.data.user.User;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.CourseMembershipWarnedCount;
import blackboard.ls.ews.NotificationLog;
import blackboard.ls.ews.NotificationLogger;
import blackboard.ls.ews.NotificationMessenger;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.ls.ews.NotificationRuleRefresher;
import blackboard.ls.ews.NotificationSystemException;
import blackboard.ls.ews.RuleDef;
import blackboard.ls.ews.RuleStatusDisplay;
import blackboard.ls.ews.service.CourseMembershipRuleStatusDbLoader;
import blackboard.ls.ews.service.NotificationLogDbLoader;
import blackboard.ls.ews.service.NotificationLogDbPersister;
import blackboard.ls.ews.service.NotificationManager;
import blackboard.ls.ews.service.NotificationMessageServiceProvider;
import blackboard.ls.ews.service.NotificationRuleDisplayDbLoader;
import blackboard.ls.ews.service.RuleStatusDisplayDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.user.UserEmailView;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.email.BbMail;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.service.impl.BaseManager;
import blackboard.util.GradeFormat;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * An implementation of NotificationManager interface.
 *
 */
public class NotificationManagerImpl extends BaseManager implements NotificationManager {

	/**
	 * Used by every refresh method for its remove, recompute and date-stamp steps.
	 */
	private final NotificationWarningDAO warningDAO = new NotificationWarningDAO();
	/**
	 * Used only by logNotifications, to stamp or create each recipient's last-notified row for a
	 * rule.
	 */
	private final NotificationNotifLogDAO notifLogDAO = new NotificationNotifLogDAO();

	@Override
	public List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId) {
		return loadRulesByCourseId(courseId, false, null);
	}

	@Override
	public List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId, boolean onlyAvailable) {
		return loadRulesByCourseId(courseId, onlyAvailable, null);
	}

	@Override
	public List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId, boolean onlyAvailable, Connection con) {
		NotificationRuleDisplayDbLoader nrdLoader = null;
		try{
			nrdLoader = NotificationRuleDisplayDbLoader.Default.getInstance();
		}catch(PersistenceException e){
			// A loader lookup failure becomes an unchecked NotificationSystemException, so callers
			// of this method handle no checked exception.
			throw new NotificationSystemException(e);
		}
		
		return nrdLoader.loadRulesByCourseId(courseId, onlyAvailable, con);
	}
	
	@Override
	public List<NotificationLog> loadLogEntriesByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException {
		return loadLogEntriesByCourseId(courseId, null);
	}

	@Override
	public List<NotificationLog> loadLogEntriesByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException {
		// Unlike the other loader lookups here, a failure is not rewrapped; it leaves as one of
		// the checked exceptions the method declares.
		NotificationLogDbLoader nldLoader = NotificationLogDbLoader.Default_2.getInstance();
		return nldLoader.loadByCourseId(courseId, con);
	}

	@Override
	public List<RuleStatusDisplay> loadStatusByCourseMembershipId(Id courseMembershipId, Connection con) {
		RuleStatusDisplayDbLoader rsdLoader = null;
		try{
			rsdLoader = RuleStatusDisplayDbLoader.Default.getInstance();
		}catch(PersistenceException e){
			throw new NotificationSystemException(e);
		}
		
		return rsdLoader.loadStatusByCourseMembershipId(courseMembershipId, con);
	}

	@Override
	public List<RuleStatusDisplay> loadStatusByCourseMembershipId(Id courseMembershipId) {
		return loadStatusByCourseMembershipId(courseMembershipId, null);
	}
	
	@Override
	public List<RuleStatusDisplay> loadStatusByRuleId(Id ruleId, Connection con) {
		RuleStatusDisplayDbLoader rsdLoader = null;
		try{
			rsdLoader = RuleStatusDisplayDbLoader.Default.getInstance();
		}catch(PersistenceException e){
			throw new NotificationSystemException(e);
		}
		
		return rsdLoader.loadStatusByRuleId(ruleId, con);
	}
	
	@Override
	public List<RuleStatusDisplay> loadStatusByRuleId(Id ruleId) {
		return loadStatusByRuleId(ruleId, null);
	}

	@Override
	public void addRule(Id aCourseId, List<RuleDef> aRuleDefs) {

	}	

	@Override
	public void removeRule(Id aCourseId, List<RuleDef> aRuleDefs) {

	}

	@Override
	public void modifyRule(Id aCourseId, List<RuleDef> aRuleDefs) {

	}
	
	@Override
	public void refreshSingleRule(Id ruleId) {
		try {
			// Old warnings for the rule are removed first, so the recompute starts from none. The
			// refresh date is stamped only after both steps succeed, because a
			// PersistenceException skips the later steps.
			warningDAO.removeWarningsByRuleId(ruleId);
			warningDAO.refreshSingleRule(ruleId);
			warningDAO.updateRuleRefreshDateByRuleId(ruleId);
			
		}catch(PersistenceException pe){
			throw new NotificationSystemException(pe);
		}
	}

	@Override
	public void refreshSelectedRules(Id courseId, List<Id> ruleIds) {
		try {
			// Same three-step order as refreshSingleRule, limited to the listed rules of one
			// course.
			warningDAO.removeWarningsByCourseIdAndRuleIds(courseId, ruleIds);
			warningDAO.refreshSelectedRules(courseId, ruleIds);
			warningDAO.updateRuleRefreshDateByCourseIdAndRuleIds(courseId, ruleIds);
		}catch(PersistenceException pe){
			throw new NotificationSystemException(pe);
		}
	}

	@Override
	public void refreshAllRules() {
		try {
			// Clears every warning before recomputing all rules, then stamps the refresh date.
			warningDAO.destroyAllWarnings();
			warningDAO.refreshAllRules();
			warningDAO.updateRuleRefreshDate();
		}catch(PersistenceException pe){
			throw new NotificationSystemException(pe);
		}
	}

	@Override
	public Map<String, Exception> refreshCourseRulesOld(Id aCourseId) {
		Map<String, Exception> exceptionMap = null;
		try{
			// Any exception from the refresher, checked or not, is rewrapped with the course's
			// external id as the message argument. The returned map comes straight from refresh().
			exceptionMap = NotificationRuleRefresher.newCourseRulesUserStatus(aCourseId).refresh();
		} catch (Exception e) {
			throw new NotificationSystemException("error.refresh.fail.course", new String[]{aCourseId.toExternalString()}, e);
		}
		
		return exceptionMap;
	}

	@Override
	public void sendNotificationByEmail(NotificationMessenger nm) {
		NotificationMessageServiceProvider.newEmailMessageService().send(nm);
	}

	@Override
	public void sendNotificationByBbMessage(NotificationMessenger nm) {
		NotificationMessageServiceProvider.newBbMessageService().send(nm);
	}

	/*
	 * 
	 * gets all non-calculated gradebook items of the current course
	 * 
	 */
	@Override
	public Map<Id, String> getGradebookItems() {
		// Items keep the order of the loaded list, which the LinkedHashMap preserves; calculated
		// items are left out.
		List<OutcomeDefinition> outcomeDefinitions = getOutcomeDefinitions();
		
		Map<Id, String> items = new LinkedHashMap<Id, String>();
		for(OutcomeDefinition od : outcomeDefinitions) {
			if(!od.isCalculated()) {
				items.put(od.getId(), od.getTitle());
			}
		}
		return items;
	}

	/**
	 * Tries the course cache first, keyed by the context course's external id, and treats any
	 * exception there as a miss. On a miss it loads from the database, fills the cache for the
	 * course, and sorts by title ignoring case. A cache hit is returned as stored, without that
	 * sort.
	 */
	private static List<OutcomeDefinition> getOutcomeDefinitions() {
		OutcomeDefinitionCache outcomeDefinitionCache = OutcomeDefinitionCache.getInstance();
		List<OutcomeDefinition> outcomeDefinitions = null;
		try{
			Context ctx = ContextManagerFactory.getInstance().getContext();
			outcomeDefinitions = outcomeDefinitionCache.getOutcomeDefinitionsByCourseId(ctx.getCourse().getId().toExternalString());
		}catch(Exception e){
			//do nothing, will load later
		}
		
		if(outcomeDefinitions != null) {
			return outcomeDefinitions;
		}
		
		try{
			OutcomeDefinitionDbLoader odLoader = OutcomeDefinitionDbLoader.Default.getInstance();
			Context ctx = ContextManagerFactory.getInstance().getContext();
			outcomeDefinitions = odLoader.loadByCourseId(ctx.getCourse().getId());
			outcomeDefinitionCache.putOutcomeDefinitionInCache(ctx.getCourse(), outcomeDefinitions);
		}catch(Exception e) {
			// Only this second attempt reports failure, as manage.error.items.
			throw new NotificationSystemException("manage.error.items", e);
		}
		
		Collections.sort(outcomeDefinitions, OUTCOME_TITLE_COMPARATOR);
		return outcomeDefinitions;
	}

	/*
	 * 
	 * gets gradebook items 
	 * for Gradebook Item Due Date (requires a due date and an assessment or assignment score provider) 
	 * or Gradebook Item Grade (requires Possible Score > 0.0);
	 * the rule's current item is always included
	 * 
	 */
	@Override
	public Map<Integer, String> getGradebookItems(NotificationRule rule) {
		NotificationRule.RuleType ruleType = rule.getRuleType();
		
		List<OutcomeDefinition> outcomeDefinitions = getOutcomeDefinitions();
		
		Map<Integer, String> items = new LinkedHashMap<Integer, String>();
		for(OutcomeDefinition od : outcomeDefinitions) {
			if(!od.isCalculated()) {
				// Keys are the integer pk1, so each item Id must be a PkId for the cast to hold.
				Integer key = ((PkId)od.getId()).getPk1();
				String value;
				switch (ruleType) {
				case GradebookItemGrade:
					// Grade rules keep an item only if its possible score is above zero or it is
					// the rule's current item. For example, an item worth 0 points is dropped
					// unless the rule already points at it. The label is the title followed by the
					// formatted possible points.
					if(!od.getId().equals(rule.getRuleItemId()) && !(od.getPossible() > 0.0f)) {
						continue;
					}
					value = String.format("%s (%s)", od.getTitle(), GradeFormat.getInstance().formatPoints(od.getPossible()));
					break;
				case GradebookItemDueDate:
					// Due-date rules keep an item when it is the rule's current item, or when it
					// has a due date and its score provider is an assessment or an assignment.
					if(!od.getId().equals(rule.getRuleItemId()) && (od.getDueDate() == null || 
					(!od.getScoreProviderHandle().equals("resource/x-bb-assessment") && !od.getScoreProviderHandle().equals(ScoreProviderStrings.ASSIGNMENT)))) {
						continue;
					}
					// The rule's current item can pass the filter without a due date, so the date
					// is added only when present, formatted as a short date in the user's locale.
					if(od.getDueDate() != null) {
						BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
						value = String.format("%s (%s)", od.getTitle(), locale.formatDate(od.getDueDate().getTime(), BbLocale.Date.SHORT));
					} else {
						value = od.getTitle();
					}
					break;
				// Any other rule type lists no items.
				default:
					continue;
				}

				items.put(key, value);
			}
		}
		// An empty result is an error only for the two gradebook rule types; any other type
		// returns the empty map.
		if(items.isEmpty() && ruleType == NotificationRule.RuleType.GradebookItemGrade) {
			throw new NotificationSystemException("manage.error.items.none");
		}
		if(items.isEmpty() && ruleType == NotificationRule.RuleType.GradebookItemDueDate) {
			throw new NotificationSystemException("error.rule.add.noduedate");
		}
		return items;
	}

	@Override
	public Map<Id, CourseMembershipRuleStatus> getStatusMapByRuleId(Id notificationRuleId) {
		// Keyed by user id rather than by course membership id.
		Map<Id, CourseMembershipRuleStatus> statusMap =  new HashMap<Id, CourseMembershipRuleStatus>();
		List<CourseMembershipRuleStatus> allStatus = null;
		try{
			allStatus = CourseMembershipRuleStatusDbLoader.Default.getInstance().loadByRuleId(notificationRuleId);
		}catch(PersistenceException pe){
			throw new NotificationSystemException(pe);
		}
		
		for(CourseMembershipRuleStatus status : allStatus){
			Id userId = null;
			Id cmId = status.getCourseMembershipId(); 
			// A membership that cannot be loaded is dropped from the map without an error. If two
			// statuses resolve to one user, the later one replaces the earlier.
			try{
				userId = CourseMembershipDbLoader.Default.getInstance().loadById(cmId).getUserId();
			}catch(PersistenceException pe){}
			
			if(userId != null){
				statusMap.put(userId, status);
			}
		}

		return statusMap;
	}

	@Override
	public void logNotifications(NotificationLogger logger) {
		// Stays true unless a persist or a date update fails for some user. The loop still handles
		// every user, and the method throws once at the end.
		boolean logSuccess = true;
		NotificationRule rule = logger.getRule();
		String senderUserName = logger.getSender().getUserName();
		
		StringBuilder joinedAddresses = new StringBuilder();
		BbMail b = logger.getMailer();
		String separator = getMessageService().getSeparator();
		
		// Joins the addresses of mailed users, putting the separator between entries but not after
		// the last one.
		int i = 1;
		for(UserEmailView u : b.getSentUsers()){
			joinedAddresses.append(u.getEmailAddress());
			if(i < b.getSentUsers().size()){
				joinedAddresses.append(separator);
			}
			i++;
		}
		
		int j = 1;
		// Directly typed addresses follow the user addresses, with one separator between the two
		// groups.
		if(!b.getSentEmailsAddresses().isEmpty()){
			joinedAddresses.append(separator);
		}
		for(String address : b.getSentEmailsAddresses()){
			joinedAddresses.append(address);
			if(j < b.getSentEmailsAddresses().size()){
				joinedAddresses.append(separator);
			}
			j++;
		}
		
		String allRecipients;
		// The stored recipient list is cut to its first 1000 characters.
		if(joinedAddresses.toString().length() > 1000) {
			allRecipients = joinedAddresses.toString().substring(0, 1000);
		} else {
			allRecipients = joinedAddresses.toString();
		}
		// Drops one trailing separator, which the cut can leave behind. For example, with
		// separator "," the cut string "a@x,b@y," becomes "a@x,b@y". Pattern.quote makes
		// separators that contain regex characters match literally.
		allRecipients = allRecipients.replaceFirst(Pattern.quote(separator)+"$", "");
		
		//create a log for each user
		for(User u : logger.getTargetUsers()) {
			// Each user's log gets its own timestamp, taken when that user is processed.
			Calendar now = Calendar.getInstance();
			
			NotificationLog log = new NotificationLog();
			log.setCourseId(logger.getCourseId());
			log.setNotificationType(NotificationLog.NotificationType.Email);
			log.setRuleName(rule.getName());
			log.setNotificationRuleType(rule.getRuleType());
			log.setSenderUserName(senderUserName);
			log.setRecipientUserName(u.getUserName());
			log.setRecipientFirstName(u.getGivenName());
			log.setRecipientLastName(u.getFamilyName());
			log.setNotificationDate(now);
			// Every log row carries the same combined recipient list.
			log.setRecipientEmailList(allRecipients);
			
			try {
				NotificationLogDbPersister.Default.getInstance().persist(log);
			} catch (Exception e) {
				logSuccess = false;
				LogServiceFactory.getInstance().log("notification_log failure", e, LogService.Verbosity.DEBUG);
			}
			

			// Runs even when the log persist above failed, so one failure does not stop the
			// last-notified update.
			try {
				//update date in ews_notif_log table
				notifLogDAO.updateLastNotifiedDateByRuleIdAndUserId(rule.getId(), u.getId());
			} catch (Exception e) {
				logSuccess = false;
				LogServiceFactory.getInstance().log("update the warnable user's last notification date  failure", e, LogService.Verbosity.DEBUG);
			}
		}
		
		if(!logSuccess){
			// Thrown only after all target users have been processed.
			throw new NotificationSystemException();
		}
	}
	
	@Override
	public NotificationLogger getNotificationLogger(BbMail b, NotificationRule rule) {
		// Only the mailer and the rule are set here. logNotifications also reads the sender,
		// course id and target users, so the caller must set these before logging.
		NotificationLogger nl = new NotificationLogger();
		nl.setMailer(b);
		nl.setRule(rule);
		return nl;
	}

	@Override
	public NotificationMessageServiceProvider getMessageService(){
		// Returns a new email message service on each call. logNotifications takes its recipient
		// separator from it.
		return NotificationMessageServiceProvider.newEmailMessageService();
	}

	@Override
	public Map<Id, Integer> getWarnedCountMapByCourseId(Id courseId) {
		CourseMembershipRuleStatusDbLoader cmrsLoader;
		try {
			cmrsLoader = CourseMembershipRuleStatusDbLoader.Default.getInstance();
		} catch (PersistenceException e) {
			throw new NotificationSystemException(e);
		}

		// Keyed by course membership id; if a membership id repeats, the last count is kept.
		List<CourseMembershipWarnedCount> warnedCounts = cmrsLoader.loadWarnedCountsByCourseId(courseId);
		Map<Id, Integer> warnedCountMap = new HashMap<Id, Integer>();
		
		for(CourseMembershipWarnedCount wc : warnedCounts){
			warnedCountMap.put(wc.getCourseMembershipId(), wc.getWarnedCount());
		}
		
		return warnedCountMap;
	}
	
    /**
     * Case-insensitive title order, applied when outcome definitions are loaded from the database.
     */
    private static final Comparator<OutcomeDefinition> OUTCOME_TITLE_COMPARATOR = new Comparator<OutcomeDefinition>() {
        @Override
        public int compare(OutcomeDefinition o1, OutcomeDefinition o2)
        {
            return o1.getTitle().compareToIgnoreCase(o2.getTitle());
        }
    };
	
	@Override
	public List<NotificationRuleDisplay> getNotificationRuleDisplayByCourseIds(Set<Id> courseIds, boolean onlyAvailable){
		return getNotificationRuleDisplayByCourseIds(courseIds, onlyAvailable, null);
	}
	
	@Override
	public List<NotificationRuleDisplay> getNotificationRuleDisplayByCourseIds(Set<Id> courseIds, boolean onlyAvailable, Connection con){
		List<NotificationRuleDisplay> courseIdToRuleDisplay = null;
		// A null or empty set skips the query and returns null, not an empty list.
		if(courseIds != null && courseIds.size() > 0){
			try {
				courseIdToRuleDisplay = NotificationRuleDisplayDbLoader.Default.getInstance().loadRulesByCourseIds(courseIds, onlyAvailable,  con);
			} catch (PersistenceException pe) {
				throw new NotificationSystemException(pe);
			}
		}
		
		return courseIdToRuleDisplay;
	}
	
	@Override
	public NotificationRuleDisplay getNotificationRuleDisplayByRuleId(Id ruleId, boolean onlyAvailable){
		return getNotificationRuleDisplayByRuleId(ruleId, onlyAvailable, null);
	}
	
	@Override
	public NotificationRuleDisplay getNotificationRuleDisplayByRuleId(Id ruleId, boolean onlyAvailable, Connection con){
		NotificationRuleDisplay display = null;
		// A null or unset rule id returns null without running a query.
		if(ruleId != null && ruleId.getIsSet()){
			try {
				display = NotificationRuleDisplayDbLoader.Default.getInstance().loadRuleDisplayByRuleId(ruleId, onlyAvailable, con);
			} catch (PersistenceException pe) {
				throw new NotificationSystemException(pe);
			}
		}
		
		return display;
	}
}
