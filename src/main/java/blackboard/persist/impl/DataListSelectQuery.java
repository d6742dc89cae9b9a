package blackboard.persist.impl;

import blackboard.db.DbUtil;
import blackboard.persist.DataList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Query which returns its results as a DataList backed by the resultset.
 *
 */
public abstract class DataListSelectQuery extends Query
{
    public DataListSelectQuery(DbObjectMapUnmarshaller unmarshaller)
    {
        super();

        setUnmarshaller(unmarshaller);
    }

    /**
     * Get the resultset for this query.
     *
     * @return the resultset
     */
    public ResultSet getRst()
    {
        return _rst;
    }

    /**
     * Get the unmarshaller used to process the resultset
     */
    public DbObjectMapUnmarshaller getUnmarshaller()
    {
        return _unmarshaller;
    }

    /**
     * Set the unmarshaller used to process the resultset
     */
    public void setUnmarshaller(DbObjectMapUnmarshaller unmarshaller)
    {
        if (unmarshaller == null) {
            throw new IllegalArgumentException("DbObjectMapUnmarshaller cannot be null");
        }
        _unmarshaller = unmarshaller;
    }

    /**
     * Gets the datalist results of this query
     *
     * @return the datalist, or null if the query has not been executed
     */
    public DataList getResults()
    {
        return _datalist;
    }

    /**
     * Once a datalist exists it still reads from the open result set, so closing is skipped and
     * left to the datalist's own cleanup.
     */
    @Override
    public void close()
    {
        // don't close the resultset if the datalist has been created.
        // it needs the resultset to process the rows.
        if (_datalist == null) {
            DbUtil.closeResultSet(_rst);
            super.close();
        }
    }

    @Override
    protected void doExecute(Connection con)
            throws SQLException
    {
        // Relies on the statement handle being a PreparedStatement already prepared with its
        // parameters.
        PreparedStatement pstmt = (PreparedStatement)getStatementHandle();
        _rst = pstmt.executeQuery();

        // The list wraps this query and reads rows lazily from the open result set.
        _datalist = new ResultSetDataList<Object>(this);
    }

    protected ResultSet _rst = null;
    protected ResultSetDataList<Object> _datalist = null;
    protected DbObjectMapUnmarshaller _unmarshaller = null;
}
