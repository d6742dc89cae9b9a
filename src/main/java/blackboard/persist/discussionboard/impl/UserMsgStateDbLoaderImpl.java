/*
 * Loads UserMsgState records from the user_msg_state table. Each lookup without a Connection
 * argument passes null to its overload that takes one. The id, user and message lookups build a
 * SimpleSelectQuery over UserMsgStateDbMap.MAP, filter on that map's field names, and hand it to
 * the inherited loadObject or loadList. The course-wide loads run LoadFromCourseIdQuery, which
 * holds its own SQL, through the persistence manager. The subscriber load joins the users table
 * and uses SubscriberQuery to attach each User to its state row.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.user.User;
import blackboard.persist.DataList;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserMsgStateDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DataListSelectQuery;
import blackboard.persist.impl.FlyweightDbBbObjectMapUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Title:        UserMsgStateDbLoaderImpl
 */
public class UserMsgStateDbLoaderImpl extends NewBaseDbLoader<UserMsgState> implements UserMsgStateDbLoader
{


	/**  (non-Javadoc)
	 * @see blackboard.persist.discussionboard.UserMsgStateDbLoader#loadById(blackboard.persist.Id)
	 */
	@Override
	public UserMsgState loadById(Id id) throws KeyNotFoundException, PersistenceException
	{
		return loadById(id, null);
	}


	@Override
	public UserMsgState loadById(Id id, Connection c) throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(UserMsgStateDbMap.MAP);
		query.addWhere("id", id);
		// The query filters on the mapped "id" field, which UserMsgStateDbMap binds to the pk1
		// column.
		return (UserMsgState)super.loadObject(query, c);
	}


	/* (non-Javadoc)
	 * @see blackboard.persist.discussionboard.UserMsgStateDbLoader#loadByUserId(blackboard.persist.Id)
	 */
	@Override
	public BbList<UserMsgState> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException
	{
		return loadByUserId(userId, null);
	}


	@Override
	public BbList<UserMsgState> loadByUserId(Id userId, Connection c) throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(UserMsgStateDbMap.MAP);
		// "user_id" is the map's field name, not the column; the map turns it into users_pk1.
		query.addWhere("user_id", userId);
		return super.loadList(query, c);
	}


	/* (non-Javadoc)
	 * @see blackboard.persist.discussionboard.UserMsgStateDbLoader#loadByMsgMainId(blackboard.persist.Id)
	 */
	@Override
	public BbList<UserMsgState> loadByMsgMainId(Id msgMainId) throws KeyNotFoundException, PersistenceException
	{
		return loadByMsgMainId(msgMainId, null);
	}


	@Override
	public BbList<UserMsgState> loadByMsgMainId(Id msgMainId, Connection c) throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(UserMsgStateDbMap.MAP);
		// "msgmain_id" maps to the msgmain_pk1 column, so this returns every user's state for one
		// message.
		query.addWhere("msgmain_id", msgMainId);
		return super.loadList(query, c);
	}


	/* (non-Javadoc)
	 * @see blackboard.persist.discussionboard.UserMsgStateDbLoader#loadByCourseId(blackboard.persist.Id, java.sql.Connection)
	 */
	@Override
	public DataList<UserMsgState> loadByCourseId(Id courseMainId, Connection c) throws PersistenceException
	{
		// Passing false leaves out the group branch of the SQL, so only forums owned directly by
		// the course are searched.
		LoadFromCourseIdQuery query = new LoadFromCourseIdQuery(courseMainId, false);
		PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query, c);
		return query.getResults();
	}


	/* (non-Javadoc)
	 * @see blackboard.persist.discussionboard.UserMsgStateDbLoader#loadAllByCourseId(blackboard.persist.Id, java.sql.Connection)
	 */
	@Override
	public DataList<UserMsgState> loadAllByCourseId(Id courseMainId, Connection c) throws PersistenceException
	{
		// Passing true adds a UNION ALL branch, so states under forums owned by the course's
		// groups are returned as well.
		LoadFromCourseIdQuery query = new LoadFromCourseIdQuery(courseMainId, true);
		PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query, c);
		return query.getResults();
	}


	@Override
	public BbList<UserMsgState> loadSubscribedByMsgMainId(Id msgMainId) throws PersistenceException
	{
		return loadSubscribedByMsgMainId(msgMainId, null);
	}


	@Override
	public BbList<UserMsgState> loadSubscribedByMsgMainId(Id msgMainId, Connection c) throws PersistenceException
	{
		// The filtered map loads only these four user fields, so each attached User carries just
		// these values.
		String[] usersFields = new String[]{"UserName", "FamilyName", "GivenName", "Email"};
		FilteredDbObjectMap usersMap = new FilteredDbObjectMap(UserDbMap.MAP, usersFields);
		// The state table is aliased "um" and users "u"; the join matches u.id to um.user_id, so
		// only states whose user row exists come back.
		SubscriberQuery query = new SubscriberQuery(UserMsgStateDbMap.MAP, "um");
		query.addJoin(SimpleJoinQuery.JoinType.Inner, usersMap, "u", "id", "user_id", true);
		CriterionBuilder cb = query.getCriteria().createBuilder();
		// Subscription is stored as the string "Y" in subscribed_ind, so the test compares against
		// that constant rather than a boolean.
		query.getCriteria().add(cb.equal("subscribed_ind", UserMsgStateDbMap.DB_MESSAGE_SUBSCRIBED));
		query.getCriteria().add(cb.equal("msgmain_id", msgMainId));
		PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query, c);
		// QueryLoader collects the objects that SubscriberQuery.transformRow returns, one per
		// joined row; the raw cast turns the result into the BbList this method returns.
		return (BbList) new QueryLoader<>().getResults(query);
	}


	@Override
	public UserMsgState loadByMsgMainIdAndUserId(Id msgMainId, Id userId) throws KeyNotFoundException, PersistenceException
	{
		return loadByMsgMainIdAndUserId(msgMainId, userId, null);
	}


	@Override
	public UserMsgState loadByMsgMainIdAndUserId(Id msgMainId, Id userId, Connection c) throws KeyNotFoundException, PersistenceException
	{
		// The two addWhere calls narrow the same query, so a row must match both the message and
		// the user.
		SimpleSelectQuery query = new SimpleSelectQuery(UserMsgStateDbMap.MAP);
		query.addWhere("msgmain_id", msgMainId);
		query.addWhere("user_id", userId);
		return super.loadObject(query, c);
	}


	@Override
	public List<UserMsgState> loadAllByMsgMainIdAndUserId(Id msgMainId, Id userId) throws KeyNotFoundException, PersistenceException
	{
		return loadAllByMsgMainIdAndUserId(msgMainId, userId, null);
	}


	@Override
	public List<UserMsgState> loadAllByMsgMainIdAndUserId(Id msgMainId, Id userId, Connection c) throws KeyNotFoundException, PersistenceException
	{
		// Same filter as loadByMsgMainIdAndUserId, but it returns every matching row as a list
		// instead of a single object.
		SimpleSelectQuery query = new SimpleSelectQuery(UserMsgStateDbMap.MAP);
		query.addWhere("msgmain_id", msgMainId);
		query.addWhere("user_id", userId);
		return super.loadList(query, c);
	}


	/**
	 * Each joined row arrives as a list of unmarshalled objects, one per mapped table; this query
	 * merges them into one UserMsgState.
	 */
	private static class SubscriberQuery extends SimpleJoinQuery
	{

		public SubscriberQuery(DbObjectMap map, String alias)
		{
			super(map, alias);
		}


		@Override
		protected Object transformRow(List<Object> objects)
		{
			// The loop keeps the last UserMsgState and the last User it finds, regardless of the
			// order they arrive in.
			UserMsgState ums = null;
			User user = null;

			for (Object object : objects)
			{
				if (object instanceof UserMsgState)
					ums = (UserMsgState) object;
				else if(object instanceof User)
				{
					user = (User) object;
				}
			}

			// If the user object is missing, the state is returned without a user; if the state is
			// missing, the row becomes null.
			if (ums != null && user != null)
				ums.setUser(user);

			return ums;
		}
	}

	private static class LoadFromCourseIdQuery extends DataListSelectQuery
	{
		private static final String USERMSGSTATE_TABLE_ALIAS = "ums";
		/**
		 * UNSET_ID is only a default, since the sole constructor always replaces it.
		 */
		private Id _courseId = Id.UNSET_ID;
		private boolean _includeGroups = false;

		public LoadFromCourseIdQuery(Id courseId, boolean includeGroups)
		{
			// The unmarshaller reads columns under the "ums" alias, matching the select list built
			// from the same alias in prepareStatement.
			super(new FlyweightDbBbObjectMapUnmarshaller(UserMsgStateDbMap.MAP, USERMSGSTATE_TABLE_ALIAS));
			_courseId = courseId;
			_includeGroups = includeGroups;
		}

		@Override
		protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
		{
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ").append(UserMsgStateDbMap.MAP.getSelectColumnListSql(USERMSGSTATE_TABLE_ALIAS));
			sql.append(" FROM ( ");
			// The derived table cf lists each conference owned by a course, with NULL group
			// columns so it lines up with the group branch.
			sql.append("SELECT cm.pk1 as conf_pk1, cs.pk1 as course_pk1, NULL as group_pk1, NULL as group_name");
			sql.append("   FROM conference_main cm, conference_owner co, course_main cs");
			sql.append("   WHERE cm.conference_owner_pk1 = co.pk1");
			sql.append("       AND co.owner_table = 'COURSE_MAIN'");
			sql.append("       AND co.owner_pk1 = cs.pk1");
			if (_includeGroups)
			{
				// UNION ALL keeps duplicate rows; this branch adds conferences owned by groups,
				// tied to the course through g.crsmain_pk1.
				sql.append(" UNION ALL ");
				sql.append("SELECT cm.pk1 as conf_pk1, cs.pk1 as course_pk1, g.pk1 as group_pk1, g.group_name as group_name");
				sql.append("   FROM conference_main cm, conference_owner co, course_main cs, GROUPS g");
				sql.append("   WHERE cm.conference_owner_pk1 = co.pk1");
				sql.append("       AND co.owner_table = 'GROUPS'");
				sql.append("       AND co.owner_pk1 = g.pk1");
				sql.append("       AND g.crsmain_pk1 = cs.pk1");
			}
			sql.append(")  cf ");
			// The chain goes from conference to forum to message, then to the per-user state rows
			// of each message.
			sql.append("JOIN forum_main fm ON fm.confmain_pk1= cf.conf_pk1 ");
			sql.append("JOIN msg_main mm  ON mm.forummain_pk1= fm.pk1 ");
			// Because of the "ums.pk1 is not null" filter below, messages with no state rows are
			// dropped, so this outer join returns the same rows as an inner join.
			sql.append(" LEFT OUTER JOIN user_msg_state ums ON ums.msgmain_pk1 = mm.pk1 ");
			sql.append("where course_pk1=? and ums.pk1 is not null");
			// group rows are only kept when groups were asked for
			if (!_includeGroups)
			{
				sql.append(" and group_pk1 is null");
			}
			// The statement is read-only and scrollable, and is not affected by changes made to
			// the data after it runs.
			PreparedStatement stmt = con.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
			// Binds the course id to the only placeholder, course_pk1 = ?, at index 1.
			Bb5Util.setId(stmt, 1, _courseId);
			return stmt;
		}
	}
}
