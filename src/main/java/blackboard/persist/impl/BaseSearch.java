/*
 * Counts the rows matched by the paged select query held in _query. getTotalCount initialises that
 * query against the default database container and passes its count SQL and bind values to
 * getCount. getCount runs them through the private LoadCountQuery and reads the result as an int.
 */
package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * Utility class for {@see blackboard.persist.Search}.  Contains common functions for
 * executing an actual query based on a {@see PagedUnmarshallSelectQuery}.
 */
public abstract class BaseSearch
{
    /**
     * Must be non-null before getTotalCount runs, because it is used there without a check.
     */
    protected PagedUnmarshallSelectQuery _query;

    /**
     * Gets the total count of objects that match the search
     *
     * @return The total count
     */
    public int getTotalCount()
    {
        BbDatabase database = DatabaseContainer.getDefaultInstance().getBbDatabase();
        // init must run before getPageCountSQL and getBindList are read, since both come from the
        // initialised query.
        _query.init(database, DatabaseContainer.getDefaultInstance());

        return getCount(_query.getPageCountSQL(), _query.getBindList());
    }

    @SuppressWarnings("unchecked")
    protected int getCount(String queryStr, List<Object> bindList)
    {
        SelectQuery query = new LoadCountQuery(queryStr, bindList);
        try {
            PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);

            Integer count = (Integer)query.getResult();
            // A null result counts as 0 instead of failing when it is unboxed.
            int CountInt = count == null ? 0 : count;
            return CountInt;
        } catch (PersistenceException e) {
            // The checked PersistenceException is rethrown unchecked, so neither getCount nor
            // getTotalCount declares it.
            throw new PersistenceRuntimeException(e);
        }
    }

    private static class LoadCountQuery
            extends SelectQuery
    {
        public LoadCountQuery(String queryStr, List<Object> bindList)
        {
            _query = queryStr;
            _bindList = bindList;
        }

        @Override
        protected void processRow(ResultSet rst)
                throws SQLException
        {
            // Only the first column is read, and an SQL NULL there comes back from getInt as 0.
            addResult(rst.getInt(1));
        }

        @Override
        protected Statement prepareStatement(Connection con)
                throws SQLException
        {
            PreparedStatement stmt = con.prepareStatement(_query);
            bindParameters(stmt);
            return stmt;
        }

        protected void bindParameters(PreparedStatement stmt)
                throws SQLException
        {
            // bind arguments
            int i = 1;
            // Placeholders are filled in list order from JDBC index 1, so the list must follow the
            // order of the ? markers; for example, [id, date] binds the id to 1 and the date to 2.
            for (Object o : _bindList) {
                if (o instanceof Id) {
                    Bb5Util.setId(stmt,
                                  i, (Id)o);
                } else if (o instanceof Date) {
                    DbUtil.setTimestamp(stmt, i, new Timestamp(((Date)o).getTime()));
                } else if (o instanceof String) {
                    // Strings are bound with setNString, and the Oracle flag from _bbDatabase is
                    // passed along.
                    DbUtil.setNString(stmt, i, (String)o, _bbDatabase.isOracle());
                } else {
                    stmt.setObject(i,
                                   o);
                }
                i++;
            }
        }

        String _query;
        List<Object> _bindList;
    }
}
