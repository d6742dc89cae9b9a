/*
 * Resolves attribute names in a query to DbMappings through maps registered by alias, and supplies
 * the columns and binders each one needs. Call registerMap before getBinder or getColumns, because
 * lookups search only the registered maps. An unknown alias or name gives a null mapping. The
 * database type is checked again on every call.
 */
package blackboard.persist.impl.mapping.query;

import blackboard.persist.impl.Query;
import blackboard.persist.impl.mapping.DbFunctionMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Binder;
import blackboard.platform.query.QueryContext;
import blackboard.platform.query.QuerySupport;
import blackboard.platform.query.impl.AbstractQueryContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class DbMappingQueryContext extends AbstractQueryContext
{
	public DbMappingQueryContext(Query query) {
		_query = query;
	}

	@Override
	public QueryContext.DatabaseType getDatabaseType()
	{
		if(_query.getBbDatabase().isOracle())
		{
			return QueryContext.DatabaseType.Oracle;
		}
		else if(_query.getBbDatabase().isSqlServer())
		{
			return QueryContext.DatabaseType.SqlServer;
		}
		else if(_query.getBbDatabase().isMySql())
		{
			return QueryContext.DatabaseType.MySql;
		}
		else
		{
			return QueryContext.DatabaseType.Generic;
		}
	}

	public void registerMap(String alias, DbObjectMap map) {
		_maps.put(alias, map);
	}

	public Binder getBinder(String alias, String name) {
		// With no alias, the earliest registered map that defines the name wins. For example, if
		// maps a and b both define it, a is used.
		if (alias == null) {
			alias = findAlias(name);
		}

		return new DbMappingBinder(findMapping(alias, name),
				_query.getContainer());
	}

	public String[] getColumns(String alias, String name) {
		String[] columns = EMPTY_COLUMNS;

		if (alias == null) {
			alias = findAlias(name);
		}

		DbMapping mapping = findMapping(alias, name);

		if (mapping.getPrefix() == DbMapping.Prefix.FUNCTION) {
			// Function mappings render their SQL text for a specific database. With no database,
			// the result stays the empty array.
			if(_query.getBbDatabase() != null)
			{
				columns = new String[] { ((DbFunctionMapping) mapping)
						.getSqlText(_query.getBbDatabase()) };
			}
		} else {
			columns = mapping.getColumns();
		}

		return QuerySupport.aliasColumns(columns, alias);
	}

	private String findAlias(String name) {
		for (Map.Entry<String, DbObjectMap> entry : _maps.entrySet()) {
			DbMapping mapping = entry.getValue().getMapping(name);

			if (mapping != null) {
				return entry.getKey();
			}
		}
		return null;
	}

	private DbMapping findMapping(String alias, String name) {
		DbObjectMap map = _maps.get(alias);

		return map == null ? null : map.getMapping(name);
	}

	public Query getQuery() {
		return _query;
	}

	private final Query _query;
	/**
	 * LinkedHashMap keeps registration order, and findAlias relies on that order to choose the
	 * earliest alias.
	 */
	private final Map<String, DbObjectMap> _maps = new LinkedHashMap<String, DbObjectMap>(
			10);
	private static final String[] EMPTY_COLUMNS = new String[0];
}
