/*
 * Reads availability criteria rows from avl_crit, either one by id or all criteria of one rule
 * ordered by id, using the shared AvailabilityCriteriaDbMap so each row becomes the criteria
 * subclass its type column selects. Overloads without a Connection pass null on to the versions
 * that take one. The bHeavy variants run the light load first and then attach group, user and
 * portal role predicates to any ACL criteria, using loaders fetched by name from the persistence
 * manager. Two nested query classes count criteria, one by reviewed content and one by the content
 * and type of the owning rule; each keeps its count in a field that the caller reads after running
 * the query.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLCriteria;
import blackboard.data.content.avlrule.ACLGroupPredicate;
import blackboard.data.content.avlrule.ACLPortalRolePredicate;
import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.ACLGroupPredicateDbLoader;
import blackboard.persist.content.avlrule.ACLPortalRolePredicateDbLoader;
import blackboard.persist.content.avlrule.ACLUserPredicateDbLoader;
import blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

public class AvailabilityCriteriaDbLoaderImpl extends NewBaseDbLoader<AvailabilityCriteria> implements AvailabilityCriteriaDbLoader
{
	public AvailabilityCriteria loadById(Id id) throws KeyNotFoundException, PersistenceException
	{
		return loadById(id, null);
	}

	public AvailabilityCriteria loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(AvailabilityCriteriaDbMap.MAP);
		query.addWhere("id", id);
		return super.loadObject(query, con);
	}

	/**
	 * A light load comes first; when bHeavy is true, an ACL criteria also receives its predicate
	 * lists, while any other subclass is returned as loaded.
	 */
	public AvailabilityCriteria loadById(Id id, boolean bHeavy, Connection con) throws KeyNotFoundException, PersistenceException
	{
		AvailabilityCriteria ac = loadById(id, con);

		if(bHeavy)
			fillInTheRest(ac, con);

		return ac;
	}

	public List<AvailabilityCriteria> loadByRuleId(Id id) throws KeyNotFoundException, PersistenceException
	{
		return loadByRuleId(id, null);
	}

	/**
	 * Ordering by id gives a rule's criteria a stable order; for example, ids 7, 3 and 5 come back
	 * as 3, 5, 7.
	 */
	public List<AvailabilityCriteria> loadByRuleId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(AvailabilityCriteriaDbMap.MAP);
		query.addWhere("RuleId", id);
		query.addOrderBy("id");

		return super.loadList(query, con);
	}

	/**
	 * The heavy fill walks the loaded list, so an empty list never reaches the predicate loaders.
	 */
	public List<AvailabilityCriteria> loadByRuleId(Id id, boolean bHeavy, Connection con) throws PersistenceException
	{
		List<AvailabilityCriteria> results = loadByRuleId(id, con);

		if(bHeavy)
			fillInTheRest(results, con);

		return results;
	}

	public int loadCountByReviewedContentId(Id id) throws KeyNotFoundException, PersistenceException
	{
		return loadCountByReviewedContentId(id, null);
	}

	/**
	 * The query is run through the persistence manager, and its count field is read only
	 * afterwards; if processRow never runs, the value returned is the initial -1.
	 */
	public int loadCountByReviewedContentId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		LoadCountByReviewedContentIdQuery query = new LoadCountByReviewedContentIdQuery(id);
		_pm.runDbQuery(query, con);

		return query.getCount();
	}

	public int loadCountByContentIdAndType(Id id, AvailabilityCriteria.RuleType ruleType) throws KeyNotFoundException, PersistenceException
	{
		return loadCountByContentIdAndType(id, ruleType, null);
	}

	/**
	 * The count covers criteria of every rule attached to the content, and the rule type is
	 * matched by its stored text rather than by the enum itself.
	 */
	public int loadCountByContentIdAndType(Id id, AvailabilityCriteria.RuleType ruleType, Connection con) throws PersistenceException
	{
		LoadCountByContentIdAndTypeQuery query = new LoadCountByContentIdAndTypeQuery(id, ruleType);
		_pm.runDbQuery(query, con);

		return query.getCount();
	}

	/**
	 * Only ACLCriteria gets extra data: the group, user and portal role lists are each loaded by
	 * the criteria's own id over the same connection and set on it, and any other subclass passes
	 * through untouched.
	 */
	private void fillInTheRest(AvailabilityCriteria ac, Connection con) throws PersistenceException
	{
		if(ac instanceof ACLCriteria) {
			ACLCriteria aclCrit = (ACLCriteria)ac;

			// Get the group part(s)
			ACLGroupPredicateDbLoader groupACLLoader = (ACLGroupPredicateDbLoader)_pm.getLoader("ACLGroupPredicateDbLoader");
			List<ACLGroupPredicate> groupList = groupACLLoader.loadByCriteriaId(aclCrit.getId(), con);
			aclCrit.setGroupPredicates(groupList);

			// Get the user part(s)
			ACLUserPredicateDbLoader userACLLoader = (ACLUserPredicateDbLoader)_pm.getLoader("ACLUserPredicateDbLoader");
			List<ACLUserPredicate> userList = userACLLoader.loadByCriteriaId(aclCrit.getId(), con);
			aclCrit.setUserPredicates(userList);

			// Get the portal role part(s)
			ACLPortalRolePredicateDbLoader portalRoleACLLoader = (ACLPortalRolePredicateDbLoader)_pm.getLoader("ACLPortalRolePredicateDbLoader");
			List<ACLPortalRolePredicate> portalRoleList = portalRoleACLLoader.loadByCriteriaId(aclCrit.getId(), con);
			aclCrit.setPortalRolePredicates(portalRoleList);
		}
	}

	/**
	 * Each element is filled in place, so the caller's list holds the heavy objects afterwards.
	 */
	private void fillInTheRest(List<AvailabilityCriteria> rules, Connection con) throws PersistenceException
	{
		Iterator<AvailabilityCriteria> itr = rules.iterator();
		while(itr.hasNext()) {
			AvailabilityCriteria ac = itr.next();
			fillInTheRest(ac, con);
		}
	}

	/**
	 * Returns the count of content reviewed rule criteria that are currently
	 * associated with the given instance. We use the 'reviewed_content_pk1'
	 * field as the content id.
	 *
	 */
	private static class LoadCountByReviewedContentIdQuery extends SelectQuery
	{
		Id _contentId;
		/**
		 * Starts at -1, which remains if no row is processed, so it can be told apart from a real
		 * count of zero.
		 */
		int _count;

		private LoadCountByReviewedContentIdQuery(Id contentId)
		{
			_contentId = contentId;
			_count = -1;
		}

		protected Statement prepareStatement(Connection con) throws SQLException
		{
			StringBuilder sql = new StringBuilder();
			// The count is aliased crit_count so processRow can read it by that name.
			sql.append("select count(pk1) crit_count ");
			sql.append("from avl_crit  ");
			// The type is fixed in the SQL text, so only content-reviewed criteria are counted;
			// the content id is bound as parameter 1.
			sql.append("where reviewed_content_pk1=? and crit_type='CONTENT_REVIEWED'");

			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _contentId);

			return stmt;
		}

		protected void processRow(ResultSet rst) throws SQLException
		{
			// A count query yields a single row, so _count is set once, and addResult also records
			// that value as the query's result.
			_count = DbUtil.getInteger(rst, "crit_count");
			addResult(_count);
		}

		protected int getCount()
		{
			return _count;
		}
	}

	/**
	 * Returns the count of Availability Criteria with the given content and
	 * rule type
	 *
	 */
	private static class LoadCountByContentIdAndTypeQuery extends SelectQuery
	{
		Id _contentId;
		int _count;
		/**
		 * Kept as the enum and converted to column text only when the statement is prepared.
		 */
		AvailabilityCriteria.RuleType _ruleType;

		private LoadCountByContentIdAndTypeQuery(Id contentId, AvailabilityCriteria.RuleType ruleType)
		{
			_contentId = contentId;
			_ruleType = ruleType;
			_count = -1;
		}

		protected Statement prepareStatement(Connection con) throws SQLException
		{
			StringBuilder sql = new StringBuilder();
			sql.append("select count(ac.pk1) crit_count ");
			sql.append("from avl_crit ac, avl_rule ar  ");
			// Criteria are joined to their rule, and the content filter applies to the rule's
			// course_contents_pk1, not to the criteria's own reviewed_content_pk1.
			sql.append("where ac.avl_rule_pk1 = ar.pk1 and ar.course_contents_pk1=? and ac.crit_type=?");

			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _contentId);
			// Parameter 2 is the bound text for the type; for example, GRADE_RANGE is sent as
			// "GRADE_RANGE", as bound in the map.
			DbUtil.setString(stmt, 2, AvailabilityCriteriaDbMap.RULE_TYPE_MAPPING.enumToString(_ruleType));

			return stmt;
		}

		protected void processRow(ResultSet rst) throws SQLException
		{
			// Same single-row read as the other count query; the result is stored both in _count
			// and through addResult.
			_count = DbUtil.getInteger(rst, "crit_count");
			addResult(_count);
		}


		protected int getCount()
		{
			return _count;
		}
	}
}
