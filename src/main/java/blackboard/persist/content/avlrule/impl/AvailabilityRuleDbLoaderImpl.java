package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.Content;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader;
import blackboard.persist.content.avlrule.AvailabilityRuleDbLoader;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation for content availability loader.
 */
public class AvailabilityRuleDbLoaderImpl extends NewBaseDbLoader<AvailabilityRule> implements AvailabilityRuleDbLoader
{
	public AvailabilityRule loadById(Id id) throws KeyNotFoundException, PersistenceException
	{
		return loadById(id, null);
	}

	public AvailabilityRule loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(AvailabilityRuleDbMap.MAP);
		query.addWhere("id", id);
		return super.loadObject(query, con);
	}

	/**
	 * Heavy loading also loads all criteria of the rule and, through the criteria loader, their
	 * ACL predicates.
	 */
	public AvailabilityRule loadById(Id id, boolean bHeavy, Connection con) throws KeyNotFoundException, PersistenceException
	{
		AvailabilityRule result = loadById(id, con);

		if(bHeavy)
			fillInTheRest(result, con);

		return result;
	}

	public List<AvailabilityRule> loadByContentId(Id id) throws KeyNotFoundException, PersistenceException
	{
		return loadByContentId(id, null);
	}

	public List<AvailabilityRule> loadByContentId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(AvailabilityRuleDbMap.MAP);
		query.addWhere("ContentId", id);
		// Ordering by id keeps rules of one content item in a stable order.
		query.addOrderBy("id");

		return super.loadList(query, con);
	}

	public List<AvailabilityRule> loadByContentId(Id id, boolean bHeavy, Connection con) throws KeyNotFoundException, PersistenceException
	{
		List<AvailabilityRule> results = loadByContentId(id, con);

		if(bHeavy)
			fillInTheRest(results, con);

		return results;
	}

	public List<AvailabilityRule> loadByCourseId(Id id) throws KeyNotFoundException, PersistenceException
	{
		return loadByCourseId(id, null);
	}

	public List<AvailabilityRule> loadByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		// Rules have no course column, so the course is reached through course_contents; this
		// query gives no ORDER BY, so the row order is not fixed.
		LoadByCourseIdQuery query = new LoadByCourseIdQuery(id);

		return super.loadList(query, con);
	}

	/**
	 * Heavy load issues one criteria query per rule plus predicate queries per ACL criterion.
	 */
	public List<AvailabilityRule> loadByCourseId(Id id, boolean bHeavy, Connection con) throws KeyNotFoundException, PersistenceException
	{
		List<AvailabilityRule> results = loadByCourseId(id, con);

		if(bHeavy)
			fillInTheRest(results, con);

		return results;
	}

	/**
	 * Loads list of contents ids of every contents that have Availability Rules, whose parent_pk1 is the given id.
	 */
	public List<Id> loadContentIdsWithRulesByParentId(Id containerId) 
			throws KeyNotFoundException, PersistenceException
	{
		return loadContentIdsWithRulesByParentId(containerId, null);
	}

	/**
	 * Loads list of contents ids of every contents that have Availability Rules, whose parent_pk1 is the given id.
	 */
	public List<Id> loadContentIdsWithRulesByParentId(Id containerId, Connection con) 
			throws KeyNotFoundException, PersistenceException
	{
		LookupContentIdWithRulesByFolderIdQuery query = new LookupContentIdWithRulesByFolderIdQuery(containerId);
		// Rows are plain ids, so QueryLoader collects the query's results instead of unmarshalling
		// objects.
		return new QueryLoader<Id>().loadList(this, query, con);
	}

	/**
	 * Load in all the availability criteria
	 */
	private void fillInTheRest(AvailabilityRule rule, Connection con) throws PersistenceException
	{
		// Passing true makes the criteria loader fill ACL predicates too, so the rule comes back
		// fully populated.
		AvailabilityCriteriaDbLoader critLoader = (AvailabilityCriteriaDbLoader)_pm.getLoader("AvailabilityCriteriaDbLoader");
		List<AvailabilityCriteria> critList = critLoader.loadByRuleId(rule.getId(), true, con);
		rule.setAvailabilityCriteria(critList);
	}

	/**
	 * Fills each rule in place; an empty list issues no queries.
	 */
	private void fillInTheRest(List<AvailabilityRule> rules, Connection con) throws PersistenceException
	{
		Iterator<AvailabilityRule> itr = rules.iterator();
		while(itr.hasNext()) {
			AvailabilityRule ar = itr.next();
			fillInTheRest(ar, con);
		}
	}

	private static class LookupContentIdWithRulesByFolderIdQuery extends SelectQuery
	{
		Id _parentId = null;

		/**
		 * @param parentId
		 */
		public LookupContentIdWithRulesByFolderIdQuery(Id parentId)
		{
			_parentId = parentId;
		}

		@Override
		protected void processRow(ResultSet rst) throws SQLException
		{
			// The single selected column is read by position and typed as a content id.
			addResult(Bb5Util.unmarshallId(rst, 1, Content.DATA_TYPE, _container));
		}

		@Override
		protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
		{
			StringBuilder sql = new StringBuilder();

			// distinct is needed because a content item with several rules would otherwise appear
			// once per rule.
			sql.append("SELECT distinct cc.pk1");
			sql.append(" FROM course_contents cc, avl_rule ar ");
			sql.append(" WHERE cc.pk1 = ar.course_contents_pk1 ");
			sql.append("       AND cc.parent_pk1=?");

			// Fails before the statement is prepared if the parent id is unset.
			_parentId.assertIsSet();

			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _parentId);

			return stmt;
		}
	}

	/**
	 * Load availability rules by course id
	 * <pre>
	 *	select ar.pk1, ar.COURSE_CONTENTS_PK1, ar.TITLE
	 * 	from avl_rule ar, course_contents cc 
	 *   	where cc.crsmain_pk1 = @COURSE_ID and cc.pk1 = ar.COURSE_CONTENTS_PK1
	 * </pre>
	 * The mapping tells us the columns to put within select as well as the mapping table after
	 */
	private static class LoadByCourseIdQuery extends UnmarshallSelectQuery
	{
		static final String TABLE_ALIAS = "ar";          // Table alias
		Id _courseId = Id.UNSET_ID;                      // Course Id

		/**
		 * Constructor
		 * @param courseId Course Id
		 */
		LoadByCourseIdQuery(Id courseId)
		{
			_courseId = courseId;
		}

		/**
		 * Will be used to unmarshall rows to object {@link AvailabilityRule}
		 * @return Unmarshaller
		 */
		@Override
		protected DbUnmarshaller createUnmarshaller()
		{
			// Columns are read with the "ar" prefix, which must match the alias used in the FROM
			// clause.
			return new DbBbObjectMapUnmarshaller(AvailabilityRuleDbMap.MAP, TABLE_ALIAS);
		}

		/**
		 * Basic SQL Statement Generator
		 * @param con Db Connection
		 * @return SQL Statement
		 * @throws KeyNotFoundException
		 * @throws SQLException
		 */
		@Override
		protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
		{
			StringBuilder sql = new StringBuilder();

			//Mapping definitions with selection columns
			sql.append("SELECT " + AvailabilityRuleDbMap.MAP.getSelectColumnListSql(TABLE_ALIAS));

			//Mapping table after
			sql.append(" FROM ");
			sql.append(AvailabilityRuleDbMap.MAP.getTableName() + " " + TABLE_ALIAS + ", ");
			sql.append(ContentDbMap.MAP.getTableName() + " cc");

			//Query Where clause
			sql.append(" WHERE cc.crsmain_pk1 = ?");
			sql.append(" AND cc.pk1 = ar.course_contents_pk1");

			//Check Course Id
			_courseId.assertIsSet();

			//Create Prepared Statement and set course id parameter
			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _courseId);

			//Give back to the loader
			return stmt;
		}
	}
}
