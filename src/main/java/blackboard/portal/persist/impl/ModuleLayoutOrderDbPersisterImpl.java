/*
 * Rewrites the module arrangement of one layout from a ModuleLayoutOrder, which holds module ids
 * per column in position order. The two-argument persist runs three query types on one connection:
 * BeginProcessingQuery, then PerItemProcessingQuery once per module, then EndProcessingQuery. Each
 * query is initialized, executed and closed before the next one starts. The overload without a
 * connection opens its own connection with auto-commit off, so all the steps commit or roll back
 * together.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.portal.data.ModuleLayoutOrder;
import blackboard.portal.persist.ModuleLayoutOrderDbPersister;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ModuleLayoutOrderDbPersisterImpl 
    extends NewBaseDbPersister<ModuleLayoutOrder>
    implements ModuleLayoutOrderDbPersister
{

    public void persist(ModuleLayoutOrder target) throws ValidationException,
        PersistenceException {
        
        Connection con = null;
        try
        {
            con = _bbDatabase.getConnectionManager().getConnection();
            // Auto-commit is off so that the mark, per-module save and delete steps become visible
            // together or not at all.
            con.setAutoCommit(false);

            persist(target, con);
            // The commit happens only after every step has succeeded.
            con.commit();
        }
        catch (Exception exc)
        {
            // Any failure rolls back the whole reorder. A ValidationException is rethrown
            // unchanged and every other exception is wrapped in a PersistenceException.
            DbUtil.rollbackConnection(con);

            if (exc instanceof ValidationException)
                throw (ValidationException) exc;
            else
                throw new PersistenceException("Problem persisting ModuleLayoutOrder", exc);
        }
        finally
        {
            // The connection this method obtained is released whether the reorder succeeded or
            // failed.
            _bbDatabase.getConnectionManager().releaseConnection(con);
        }
    }

    /**
     * This method does not commit, so the caller owns the connection and the transaction.
     */
    public void persist(ModuleLayoutOrder target, Connection con) throws PersistenceException {
        try
        {
            // Mark all current rows of the layout (negative positions), re-save each module
            // in its new place, then drop the rows that are still marked.
            Query beginQ = new BeginProcessingQuery(target.getLayoutId());
            // Each query needs the database and container before it can execute, and is closed
            // once it has run.
            beginQ.init(_bbDatabase, _pm.getContainer());
            beginQ.executeQuery(con);
            beginQ.close();
            
            // i is the column number and j is the position within that column. For example, if
            // column 1 holds [A, B], then A is saved at column 1, position 0 and B at column 1,
            // position 1.
            for(int i=0; i < target.getNumberColumns(); i++)
            {
                List<Id> modIds = target.getColumn(i);
                for(int j=0; j< modIds.size(); j++)
                {
                    // The constructor takes the column before the position, which is the same
                    // order as i and j here.
                    Query itemQ = new PerItemProcessingQuery(target.getLayoutId(), modIds.get(j), i, j);
                    itemQ.init(_bbDatabase, _pm.getContainer());
                    itemQ.executeQuery(con);
                    itemQ.close();
                }
            }

            Query endQ = new EndProcessingQuery(target.getLayoutId());
            endQ.init(_bbDatabase, _pm.getContainer());
            endQ.executeQuery(con);
            endQ.close();
        }
        catch(ConnectionNotAvailableException cnae)
        {
            throw new PersistenceException("A problem occurred while persisting.", cnae);
        }
        catch(SQLException sqle)
        {
            throw new PersistenceException("A problem occurred while persisting.", sqle);
        }
    }

    private static class BeginProcessingQuery extends ModificationQuery
    {
        private final Id _layoutId;

        public BeginProcessingQuery(Id layoutId)
        {
            _layoutId = layoutId;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException {

            // Using -(position+1) maps position 0 to -1 and position 3 to -4, so every existing
            // row becomes strictly negative. Plain negation would leave position 0 unmarked. The
            // position>=0 condition leaves rows that are already negative unchanged.
            PreparedStatement stmt = con.prepareStatement
                ("update module_layout set position=-(position+1) where position>=0 and layout_pk1=?");

            Bb5Util.setId(stmt, 1, _layoutId);
            return stmt;
        }
    }


    /**
     * executes the existing stored procedure save_module_layout to put modules in proper place
     */
    private static class PerItemProcessingQuery extends StoredProcedureQuery
    {
        private final Id _layoutId;
        private final Id _moduleId;
        private final int _position;
        private final int _columnNumber;

        public PerItemProcessingQuery(Id layoutId, Id moduleId, int col, int pos)
        {
            // The parameter names are registered in call order, and getColumnPosition later looks
            // up each one's index when binding.
            super("save_module_layout");
            addInputParameter("layout_pk1");
            addInputParameter("module_pk1");
            addInputParameter("column_number");
            addInputParameter("position");

            _layoutId = layoutId;
            _moduleId = moduleId;
            _columnNumber = col;
            _position = pos;
        }

        @Override
        protected void marshallParams(CallableStatement stmt) throws SQLException
        {
            // Each value is bound by its registered name, not by a fixed index.
            Bb5Util.setId(stmt, getColumnPosition("layout_pk1"), _layoutId);
            Bb5Util.setId(stmt, getColumnPosition("module_pk1"), _moduleId);
            DbUtil.setInteger(stmt, getColumnPosition("column_number"), _columnNumber);
            DbUtil.setInteger(stmt, getColumnPosition("position"), _position);
        }
    }


    private static class EndProcessingQuery extends ModificationQuery
    {
        private final Id _layoutId;

        public EndProcessingQuery(Id layoutId)
        {
            _layoutId = layoutId;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {
            // Rows still negative here belong to modules that were marked but not saved again in
            // the loop. They are removed from the layout.
            PreparedStatement stmt = con.prepareStatement("delete from module_layout where position<0 and layout_pk1=?");
            Bb5Util.setId(stmt, 1, _layoutId);
            return stmt;

        }
    }

}
