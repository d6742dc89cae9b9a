/*
 * Presents a join query as a read-only object map, so that its SQL can stand in as a derived
 * table: getTableName wraps the generated SQL in parentheses. Mapping lookups search the primary
 * map first and then each joined map that is in the select list. Before the SQL is built, the
 * query takes the database and container of the master query if it has none of its own. Adding or
 * removing mappings and asking for a marshaller throw UnsupportedOperationException, while
 * instance creation, primary key lookup and post-processing go to the primary map.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.BbDatabase;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbMarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.query.Bindable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractList;
import java.util.List;
import java.util.ListIterator;

public class SubqueryObjectMap extends SimpleJoinQuery implements DbObjectMap, Bindable 
{

	private final Query _masterQuery;

	public SubqueryObjectMap(Query masterQuery, DbObjectMap map, String mapAlias) {
		super(map, mapAlias);
		setUseColumnAliases(false);
		_masterQuery = masterQuery;
	}
	
	/**
	 * Binds lazily: the master query's database and container are copied in only while no database
	 * is set, so later calls leave an existing binding alone.
	 */
	private void init ()
	{
		if (getBbDatabase()==null)
			init(_masterQuery.getBbDatabase(), _masterQuery.getContainer());
	}
	
	public String getTableName() {
		// init runs first so that the query is bound to the master query's database and container
		// before getSqlQuery builds the SQL.
		init();
		return "("+getSqlQuery()+")";
	}

	/**
	 * The alias follows the wrapped SQL after a space; for alias "s" the result is "(<sql>) s".
	 */
	public String getTableName(String alias) {
		 return getTableName() + " " + alias;
	}

	public String getAliasTableName() {
		return getPrimaryAlias();
	}

	public Object newObjectInstance(ResultSet rst, String strTableAlias)
			throws SQLException, PersistenceException {
		return getPrimaryMap().newObjectInstance(rst, strTableAlias);
	}

	public void addMapping(DbMapping am) {
		throw new UnsupportedOperationException("This object map is immutable.");
	}

	public void removeMapping(String strName) {
		throw new UnsupportedOperationException("This object map is immutable.");
	}

	/**
	 * super.clone declares CloneNotSupportedException, which this override does not, so the
	 * checked exception is turned into an InternalError.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch(CloneNotSupportedException err) {
			throw new InternalError();
		}
	}

	/**
	 * Returns the first map that owns the name: the primary map, then the joined maps in join
	 * order. Joins not in the select are skipped, and null means that no searched map has the
	 * name.
	 */
	public DbObjectMap getMap(String mappingName) {
		DbMapping mapping = getPrimaryMap().getMapping(mappingName);
		if (mapping==null){
			for (Join j:getJoins().values())
				if (j.isInSelect()){
					mapping = j.getJoinedMap().getMapping(mappingName);
					if (mapping!=null)
						return j.getJoinedMap();
				}
			return null;
		}
		return getPrimaryMap();
	}

	/**
	 * Yields null when getMap finds no owner, instead of failing.
	 */
	public DbMapping getMapping(String strName) {
		DbObjectMap map = getMap(strName);
		return map==null?null:map.getMapping(strName);
	}

	/**
	 * Returns a live view that is computed again on each access, not a copy. Its order is the
	 * primary map's mappings followed by those of each joined map in the select. For example, with
	 * 3 primary mappings and a first selected join holding 2, index 4 becomes 4 - 3 = 1 in that
	 * join's list.
	 */
	public List<DbMapping> getMappingList() {
		return new AbstractList<DbMapping>() {

			public DbMapping get(int index) {
				if (index<getPrimaryMap().getMappingList().size())
					return getPrimaryMap().getMappingList().get(index);
				index-=getPrimaryMap().getMappingList().size();
				for (Join j:getJoins().values())
					if (j.isInSelect()){
						if (index<j.getJoinedMap().getMappingList().size())
							return j.getJoinedMap().getMappingList().get(index);
						index-=j.getJoinedMap().getMappingList().size();
					}
				throw new IndexOutOfBoundsException();
			}

			// Counts the same maps as get, so size and indexing agree: 3 primary plus 2 joined
			// gives 5.
			public int size() {
				int total = getPrimaryMap().getMappingList().size();
				for (Join j:getJoins().values()){
					if (j.isInSelect())
						total+=j.getJoinedMap().getMappingList().size();
				}
				return total;
			}
			
		};
	}

	public String getSelectColumnListSql(String strTableAlias) {
		return MappingUtils.getSelectColumnListSql(getMappingList(), strTableAlias);
	}

	public String getSelectColumnListSql() {
		return MappingUtils.getSelectColumnListSql(getMappingList(), getAliasTableName());
	}

	public String getSelectColumnListSql(String strTableAlias, BbDatabase database) {
		return MappingUtils.getSelectColumnListSql(getMappingList(), strTableAlias, database);
	}

	/**
	 * The hook is stored on the primary map, not on this object, and the getter below reads it
	 * back from there.
	 */
	public void addUnmarshallingPostProcessing(UnmarshallingPostProcessing upp) {
		getPrimaryMap().addUnmarshallingPostProcessing(upp);
	}

	public List<UnmarshallingPostProcessing> getUnmarshallingPostProcessing() {
		return getPrimaryMap().getUnmarshallingPostProcessing();
	}

	public DbMarshaller getMarshaller() {
		throw new UnsupportedOperationException("Subqueries should not be used for persisting.");
	}

	/**
	 * With no alias given, the unmarshaller uses the query's primary alias.
	 */
	public DbUnmarshaller getUnmarshaller() {
		return new DbBbObjectMapUnmarshaller(this, getAliasTableName());
	}

	public DbUnmarshaller getUnmarshaller(String tableAlias) {
		return new DbBbObjectMapUnmarshaller(this, tableAlias);
	}

	public DbMapping getPrimaryKeyMapping() {
		return getPrimaryMap().getPrimaryKeyMapping();
	}

	/**
	 * The map that owns the mapping name is found first, and the call is then passed to that map.
	 */
	public Object getTargetValue(Object target, String mappingName) throws PersistenceException {
		return getMap(mappingName).getTargetValue(target,mappingName);
	 }

	public void setTargetValue(Object target, String mappingName, Object obj) throws PersistenceException {
		getMap(mappingName).setTargetValue(target,mappingName,obj);
	}

    public void appendMap(DbObjectMap src){
		@SuppressWarnings("unchecked")
		ListIterator<DbMapping> iter = src.getMappingList().listIterator();
        while ( iter.hasNext() )
        {
            DbMapping map = iter.next();
            addMapping(map);
        }
	}

	
}
