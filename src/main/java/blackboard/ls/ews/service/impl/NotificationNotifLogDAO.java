/*
 * Keeps the last-notified date for each rule and enrolled user in ews_notif_log.
 * updateLastNotifiedDateByRuleIdAndUserId looks the row up with a named external query. When a row
 * exists, its date is set to now and it is persisted through SimpleDAO. Otherwise an insert-select
 * creates the row from the user's enrollment in the rule's course.
 */
package blackboard.ls.ews.service.impl;

import blackboard.ls.ews.NotificationNotifLog;
import blackboard.ls.ews.NotificationRule;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.gradebook2.CourseUserInformation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Data Access Object of ews_notif_log for users which we notified.
 * 
 *
 */
public class NotificationNotifLogDAO extends SimpleDAO<NotificationNotifLog>{

	public NotificationNotifLogDAO() {
		super(NotificationNotifLog.class, "NotificationNotifLog");
	}

	private NotificationNotifLog getNotificationNotifLogByRuleIdAndUserId(Id ruleId, Id userId) throws PersistenceException
	{
		NotificationNotifLog notifLog = null;

		// Parameters are bound by name, through setValue, rather than by position.
		ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("ews/ews/load.notif.log.by.ruleid.userid");
		query.setValue("ruleid", ruleId);
		query.setValue("userid", userId);
		query.setResultHandler(new QueryResultHandler());
		query.run();

		List<NotificationNotifLog> results = query.getResults();
		// The handler always returns one element, which is null when no row matched, so this
		// method can return null in either case.
		if (results != null && !results.isEmpty())
			notifLog = results.get(0);

		return notifLog;
	}

	private static class QueryResultHandler implements ResultHandler {
		@Override
		public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException {

			NotificationNotifLog notifLog = null;

			// Reads only the first row and ignores any others. The last-notified date is not read,
			// so a loaded log carries only its ids.
			if (rst.next()) {
				notifLog = new NotificationNotifLog();
				notifLog.setCourseUserId(Id.generateId(CourseUserInformation.DATA_TYPE, rst.getInt("course_users_pk1")));
				notifLog.setId(Id.generateId(NotificationNotifLog.DATA_TYPE, rst.getInt("pk1")));
				notifLog.setRuleId(Id.generateId(NotificationRule.DATA_TYPE, rst.getInt("ews_rule_pk1")));
			}

			List<Object> results = new ArrayList<Object>();
			results.add(notifLog);
			return results;
		}
	}

	public void updateLastNotifiedDateByRuleIdAndUserId(Id ruleId, Id userId) throws PersistenceException
	{
		NotificationNotifLog notifLog = getNotificationNotifLogByRuleIdAndUserId(ruleId, userId);

		// A null log, meaning no matching row, leads to an insert instead of an update.
		if(notifLog != null){
			notifLog.setLastNotifiedDated( Calendar.getInstance() );
			persist(notifLog);
		}else{
			insertLastNotifiedDateQuery query = new insertLastNotifiedDateQuery(ruleId, userId);
			getDAOSupport().execute(query);
		}
	}

	private static class insertLastNotifiedDateQuery extends ModificationQuery
	{
		private final Id _ruleId;
		private final Id _userId;

		public insertLastNotifiedDateQuery(Id ruleId, Id userId){
			_ruleId = ruleId;
			_userId = userId;
		}

		/**
		 * On Oracle, pk1 comes from ews_notif_log_seq and the date from sysdate; the other branch
		 * leaves out pk1 and uses getdate(). The select yields one row per enrollment of the user
		 * in the rule's course, so a user not enrolled there gets no row.
		 */
		private String getSql() {
			StringBuilder sql = new StringBuilder();

			if(getBbDatabase().isOracle()){
				sql.append(" insert into ews_notif_log(ews_rule_pk1, course_users_pk1,last_notified_date,pk1) ");
				sql.append(" select ?, cu.pk1, sysdate,ews_notif_log_seq.nextval ");
			}else{
				sql.append(" insert into ews_notif_log(ews_rule_pk1, course_users_pk1,last_notified_date) ");
				sql.append(" select ?, cu.pk1, getdate() ");
			}
			sql.append("  from course_users cu, ews_rule er  ");
			sql.append(" where cu.users_pk1=? and cu.crsmain_pk1=er.course_main_pk1 and er.pk1=? ");

			return sql.toString();
		}

		@Override
		protected Statement prepareStatement(Connection con) throws SQLException {
			String sql = getSql();
			PreparedStatement stmt = con.prepareStatement(sql);
			// The binding order follows the placeholders: the rule id selected as a value, then
			// the user id, then the rule id again to find the rule's course.
			Bb5Util.setId(stmt, 1, _ruleId);
			Bb5Util.setId(stmt, 2, _userId);
			Bb5Util.setId(stmt, 3, _ruleId);

			return stmt;
		}
	}
}
