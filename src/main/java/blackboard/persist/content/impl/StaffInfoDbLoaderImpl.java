/*
 * Loads staff information records from the database using the shared column map in StaffInfoDbMap.
 * Records can be loaded one by id, as the children of a parent ordered by position, or as every
 * record of a course. The course load runs hand-written SQL that joins through x_staffinformation,
 * so rows come back ordered by distance from the course's top folder and then by position.
 * loadFolderByCourseId turns that flat list into a tree under the top folder, and
 * lookupTopFolderId fetches only the id of the course record that has no parent.
 */
package blackboard.persist.content.impl;

import blackboard.base.BbList;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.StaffInfoDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaffInfoDbLoaderImpl extends NewBaseDbLoader<StaffInfo>
	implements StaffInfoDbLoader
{
	/**
	 * @see blackboard.persist.content.StaffInfoDbLoader#loadById(blackboard.persist.Id)
	 */
	public final StaffInfo loadById(Id id)
	throws KeyNotFoundException, PersistenceException
	{
		// Every overload without a Connection passes null and lets the base loader decide which
		// connection to use.
		return loadById(id, null);
	}

	/**
	 * @see blackboard.persist.content.StaffInfoDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
	 */
	public final StaffInfo loadById(Id id, Connection con)
	throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(StaffInfoDbMap.MAP);
		// "id" is the mapping property name from StaffInfoDbMap, not the column name; the map
		// turns it into pk1.
		query.addWhere("id", id);

		return super.loadObject(query, con);
	}

	/**
	 * @see blackboard.persist.content.StaffInfoDbLoader#loadByParentId(blackboard.persist.Id)
	 */
	public final BbList<StaffInfo> loadByParentId(Id parentId)
	throws KeyNotFoundException, PersistenceException
	{
		return loadByParentId(parentId, null);
	}

	/**
	 * @see blackboard.persist.content.StaffInfoDbLoader#loadByParentId(blackboard.persist.Id, java.sql.Connection)
	 */
	public final BbList<StaffInfo> loadByParentId(Id parentId, Connection con)
	throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(StaffInfoDbMap.MAP);
		query.addWhere("ParentId", parentId);
		// Sorting on Position returns siblings in their display order.
		query.addOrderBy("Position");

		return super.loadList(query, con);
	}

	/**
	 * @see blackboard.persist.content.StaffInfoDbLoader#loadByCourseId(blackboard.persist.Id)
	 */
	public final BbList<StaffInfo> loadByCourseId(Id courseId)
	throws KeyNotFoundException, PersistenceException
	{
		return loadByCourseId(courseId, null);
	}

	/**
	 * @see blackboard.persist.content.StaffInfoDbLoader#loadByCourseId(blackboard.persist.Id, java.sql.Connection)
	 */
	public final BbList<StaffInfo> loadByCourseId(Id courseId, Connection con)
	throws KeyNotFoundException, PersistenceException
	{
		// Defaults to heavy, so every mapped column is loaded, including the biography clob.
		return loadByCourseId(courseId, con, true);
	}

	/**
	 * @see blackboard.persist.content.StaffInfoDbLoader#loadByCourseId(blackboard.persist.Id, java.sql.Connection, boolean)
	 */
	public final BbList<StaffInfo> loadByCourseId(Id courseId, Connection con, boolean heavy)
	throws PersistenceException
	{
		LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId, heavy);

		return super.loadList(query, con);
	}

	/**
	 * @see blackboard.persist.content.StaffInfoDbLoader#loadFolderByCourseId(blackboard.persist.Id)
	 */
	public StaffInfoFolder loadFolderByCourseId(Id courseId)
	throws KeyNotFoundException, PersistenceException
	{
		return loadFolderByCourseId(courseId, null);
	}

	/**
	 * @see blackboard.persist.content.StaffInfoDbLoader#loadFolderByCourseId(blackboard.persist.Id, java.sql.Connection)
	 */
	public StaffInfoFolder loadFolderByCourseId(Id courseId, Connection con)
	throws KeyNotFoundException, PersistenceException
	{
		return loadFolderByCourseId(courseId, con, true);
	}

	/**
	 * @see blackboard.persist.content.StaffInfoDbLoader#loadFolderByCourseId(blackboard.persist.Id, java.sql.Connection, boolean)
	 */
	public StaffInfoFolder loadFolderByCourseId(Id courseId, Connection con, boolean heavy)
	throws PersistenceException
	{
		// The list order from LoadByCourseIdQuery is what buildTree depends on: top folder first,
		// then by depth.
		List<StaffInfo> list = loadByCourseId(courseId, con, heavy);

		// Returns null when the course has no staff information rows.
		return buildTree(list);
	}

	/**
	 * @see blackboard.persist.content.StaffInfoDbLoader#lookupTopFolderId(blackboard.persist.Id)
	 */
	public Id lookupTopFolderId(Id courseId)
	throws KeyNotFoundException, PersistenceException
	{
		return lookupTopFolderId(courseId, null);
	}

	/**
	 * @see blackboard.persist.content.StaffInfoDbLoader#lookupTopFolderId(blackboard.persist.Id, java.sql.Connection)
	 */
	public Id lookupTopFolderId(Id courseId, Connection con)
	throws KeyNotFoundException, PersistenceException
	{
		LookupTopFolderIdQuery query = new LookupTopFolderIdQuery(courseId);

		// QueryLoader runs the single-column query through this loader and returns the one Id it
		// produces.
		return new QueryLoader<Id>().loadObject(this, query, con);
	}

	private StaffInfoFolder buildTree(List<StaffInfo> list)
	{
		// nothing loaded, no tree
		if(null == list || list.size() == 0)
		{
			return null;
		}

		StaffInfo info = null;
		StaffInfoFolder parentInfo = null;
		Map<Id,StaffInfo> parentMap = new HashMap<Id,StaffInfo>();

		// the first item is the top folder
		StaffInfoFolder top = (StaffInfoFolder)list.get(0);
		parentMap.put(top.getId(), top);

		for(int i=1; i < list.size(); ++i)
		{
			info = list.get(i);

			// look up the parent
			parentInfo = (StaffInfoFolder)parentMap.get(info.getParentId());

			// add the item to the parent
			if(null != parentInfo)
			{
				parentInfo.addChild(info);
			}

			// add this item to the map so we can find it as a parent
			parentMap.put(info.getId(), info);
		}

		return top;
	}

	/**
	 * Loads all records of one course in tree order. Light loads read only the columns that
	 * buildTree and outlines need.
	 */
	private static class LoadByCourseIdQuery extends UnmarshallSelectQuery
	{
		/**
		 * These are mapping property names from StaffInfoDbMap. They keep id, ParentId, IsFolder
		 * and Position, so buildTree still works when the load is light.
		 */
		String[] _fields = new String[]
		{
			"id", "Title", "Sirtitle", "FamilyName", "GivenName",
			"IsFolder", "ParentId", "IsAvailable", "Position"
		};

		Id _courseId = null;
		boolean _heavy;

		DbObjectMap _map;

		/**
		 * Constructor
		 *
		 * @param courseId The course id
		 * @param heavy Whether to retrieve full items
		 */
		public LoadByCourseIdQuery(Id courseId, boolean heavy)
		{
			_courseId = courseId;
			_heavy = heavy;

			if(_heavy)
			{
				_map = StaffInfoDbMap.MAP;
			}
			else
			{
				// The filtered map limits both the SELECT column list and what the unmarshaller
				// reads.
				_map = new FilteredDbObjectMap(StaffInfoDbMap.MAP, _fields);
			}
		}

		/**
		 * @return The object unmarshaller
		 */
		@Override
		protected DbUnmarshaller createUnmarshaller()
		{
			// The alias "si" must match the table alias used in prepareStatement, or the columns
			// are not found.
			DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_map, "si");

			return um;
		}

		/**
		 * @return The prepared statement
		 */
		@Override
		protected Statement prepareStatement(Connection con)
		throws KeyNotFoundException, SQLException
		{
			StringBuilder sql = new StringBuilder();
			// The first branch returns every descendant si of the course's top folder si2 (the row
			// with a null parent), together with its distance from x_staffinformation. position is
			// re-aliased to position_1 so that the ORDER BY of the union can name it.
			sql.append("SELECT " + _map.getSelectColumnListSql("si") + ", xsi.distance, si.position position_1");
			sql.append(" FROM " + _map.getTableName() + " si,");
			sql.append("      " + _map.getTableName() + " si2,");
			sql.append("      x_staffinformation xsi");
			sql.append(" WHERE si2.crsmain_pk1 = ?");
			sql.append("       AND si2.parent_pk1 IS NULL");
			sql.append("       AND xsi.ancestor_pk1 = si2.pk1");
			sql.append("       AND xsi.descendant_pk1 = si.pk1");
			sql.append(" ");
			sql.append("UNION ALL");
			sql.append(" ");
			// The second branch adds the top folder itself with distance 0, so it sorts ahead of
			// all its descendants.
			sql.append("SELECT " + _map.getSelectColumnListSql("si") + ", 0, si.position");
			sql.append(" FROM " + _map.getTableName() + " si");
			sql.append(" WHERE si.crsmain_pk1 = ?");
			sql.append("       AND si.parent_pk1 IS NULL");
			// ORDER BY applies to the whole UNION ALL and uses the first branch's column names.
			// Depth comes first and position breaks ties among rows at the same depth.
			sql.append(" ORDER BY distance, position_1");

			// prepare the statement
			_courseId.assertIsSet();

			PreparedStatement stmt = con.prepareStatement(sql.toString());
			// The course id is bound twice, once for each branch of the union.
			Bb5Util.setId(stmt, 1, _courseId);
			Bb5Util.setId(stmt, 2, _courseId);

			return stmt;
		}
	}

	/**
	 * Query used to look up the top level folder id for a course.
	 */
	private static class LookupTopFolderIdQuery extends SelectQuery
	{
		/** The course id */
		Id _courseId = null;

		/**
		 * @param courseId The course id
		 */
		public LookupTopFolderIdQuery(Id courseId)
		{
			_courseId = courseId;
		}

		/**
		 * @see blackboard.persist.impl.SelectQuery#processRow(java.sql.ResultSet)
		 */
		@Override protected void processRow(ResultSet rst)
		throws SQLException
		{
			// get the folder id
			addResult(Bb5Util.unmarshallId(rst, 1, StaffInfoFolder.DATA_TYPE, _container));
		}

		/**
		 * @see blackboard.persist.impl.SelectQuery#prepareStatement(java.sql.Connection)
		 */
		@Override protected Statement prepareStatement(Connection con)
		throws KeyNotFoundException, SQLException
		{
			StringBuilder sql = new StringBuilder();
			// pk1 is read back as column 1 in processRow and unmarshalled as a folder id, so it
			// must stay the first selected column.
			sql.append("SELECT pk1");
			sql.append(" FROM " + StaffInfoDbMap.MAP.getTableName());
			sql.append(" WHERE crsmain_pk1 = ?");
			// A null parent_pk1 marks the course's top folder, the same rule the union query uses.
			sql.append("       AND parent_pk1 IS NULL");

			// prepare the statement
			_courseId.assertIsSet();

			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _courseId);

			return stmt;
		}

	}

}
