/*
 * Reorders one page or page template within its parent portfolio. It shifts the display_order of
 * the siblings between the old and new positions, then writes the new position onto the moved row.
 * Callers build it with both positions, the moved row's id, the parent's id, a direction and an
 * object type, then call perform. perform either hands it to the default ConnectionManager or runs
 * it on the caller's connection. run calls the subclass's persist first, then issues the shift and
 * reposition updates on that same connection.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Subclasses supply persist, which runs on the same connection just before the two reorder
 * updates.
 */
abstract public class ReorderListTransaction extends DatabaseTransaction {

    /**
     * As the queries below show, moveUp sends the item to a larger display_order and moveDown to a
     * smaller one.
     */
    public enum reorderType {
        moveUp,
        moveDown;

        public String getName() {
            return name();
        }

        public static final reorderType DEFAULT = moveUp;
    }

    /**
     * Chooses the table and parent column the queries touch: prtfl_page_tmplt scoped by
     * prtfl_tmplt_pk1, or prtfl_page scoped by prtfl_pk1.
     */
    public enum objectType {
        portfolioPage,
        portfolioPageTemplate;

        public String getName() {
            return name();
        }

        public static final objectType DEFAULT = portfolioPageTemplate;
    }

    private static final String TRANSACTION_NAME = ReorderListTransaction.class.getName();
    protected abstract void persist(final Connection con) throws ValidationException, PersistenceException;

    /**
     * With oldPos 2 and newPos 5, siblings at 3, 4 and 5 drop to 2, 3 and 4, freeing 5. The row at
     * 2 is outside the range and stays as it is. If oldPos is above newPos, the range is empty and
     * nothing shifts.
     */
    private static final String MOVE_LIST_UP_UPDATE_QUERY_PT =
            "UPDATE prtfl_page_tmplt SET display_order = display_order-1 WHERE display_order > ? AND display_order <= ? AND prtfl_tmplt_pk1= ?";

    /**
     * With oldPos 5 and newPos 2, siblings at 2, 3 and 4 rise to 3, 4 and 5, freeing 2 for the
     * moved row.
     */
    private static final String MOVE_LIST_DOWN_UPDATE_QUERY_PT =
            "UPDATE prtfl_page_tmplt SET display_order = display_order+1 WHERE display_order < ? AND display_order >= ? AND prtfl_tmplt_pk1= ?";

    /**
     * Neither shift query touches the row at oldPos, so the moved row gets its new position only
     * here.
     */
    private static final String REPOSITION_UPDATE_QUERY_PT =
            "UPDATE prtfl_page_tmplt SET display_order = ? WHERE pk1= ?";

    private static final String MOVE_LIST_UP_UPDATE_QUERY_PP =
            "UPDATE prtfl_page SET display_order = display_order-1 WHERE display_order > ? AND display_order <= ? AND prtfl_pk1= ?";

    private static final String MOVE_LIST_DOWN_UPDATE_QUERY_PP =
            "UPDATE prtfl_page SET display_order = display_order+1 WHERE display_order < ? AND display_order >= ? AND prtfl_pk1= ?";

    private static final String REPOSITION_UPDATE_QUERY_PP =
            "UPDATE prtfl_page SET display_order = ? WHERE pk1= ?";

    /**
     * Positions are not range-checked. objType may be null here, but run then throws
     * IllegalArgumentException.
     */
    public ReorderListTransaction(BbPersistenceManager pm, int oldPos, int newPos, Id pageTemptId,
                                  Id portfolioTemptId, reorderType reorderTypeStr, objectType objType) {
        super(TRANSACTION_NAME);
        if (pm == null) {
            throw new java.lang.IllegalArgumentException();
        }
        if (pageTemptId == null) {
            throw new java.lang.IllegalArgumentException();
        }
        if (portfolioTemptId == null) {
            throw new java.lang.IllegalArgumentException();
        }
        if (reorderTypeStr == null) {
            throw new java.lang.IllegalArgumentException();
        }

        _pm = pm;
        _oldPos = oldPos;
        _newPos = newPos;
        _pageTempId = pageTemptId;
        _portfolioTempId = portfolioTemptId;
        _reorderStr = reorderTypeStr;
        _objStr = objType;

    }

    /**
     * Picks the shift and reposition statements for the object type and direction, then calls
     * persist before either update runs.
     */
    public void run(final Connection con) throws PersistenceException, ValidationException {
        String sql1 = null;
        String sql2 = null;
        if (_objStr == objectType.portfolioPageTemplate) {
            switch (_reorderStr) {
                case moveUp:
                    sql1 = MOVE_LIST_UP_UPDATE_QUERY_PT;
                    sql2 = REPOSITION_UPDATE_QUERY_PT;
                    break;
                case moveDown:
                    sql1 = MOVE_LIST_DOWN_UPDATE_QUERY_PT;
                    sql2 = REPOSITION_UPDATE_QUERY_PT;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        } else if (_objStr == objectType.portfolioPage) {
            switch (_reorderStr) {
                case moveUp:
                    sql1 = MOVE_LIST_UP_UPDATE_QUERY_PP;
                    sql2 = REPOSITION_UPDATE_QUERY_PP;
                    break;
                case moveDown:
                    sql1 = MOVE_LIST_DOWN_UPDATE_QUERY_PP;
                    sql2 = REPOSITION_UPDATE_QUERY_PP;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }

        persist(con);

        // The anonymous query classes below capture these, and sql1 and sql2 cannot be captured
        // because they are reassigned.
        final String f_sql1 = sql1;
        final String f_sql2 = sql2;

        try {
            // Checked exceptions thrown by the queries arrive wrapped in
            // PrivilegedActionException, and the catch below unwraps them.
            java.security.AccessController.doPrivileged(
                    new java.security.PrivilegedExceptionAction<Object>() {
                        public Object run() throws Exception {


                            ModificationQuery query = new ModificationQuery() {
                                protected Statement prepareStatement(Connection con) throws java.sql.SQLException {
                                    return con.prepareStatement(f_sql1);
                                }

                                protected void doExecute(Connection con) throws KeyNotFoundException, java.sql.SQLException, PersistenceException {
                                    PreparedStatement stmt = (PreparedStatement) getStatement();
                                    // The first placeholder takes oldPos, the second newPos, and
                                    // the third the parent id that confines the shift to one
                                    // portfolio.
                                    DbUtil.setInteger(stmt, 1, _oldPos);
                                    DbUtil.setInteger(stmt, 2, _newPos);
                                    Bb5Util.setId(stmt, 3, _portfolioTempId);
                                    super.doExecute(con);
                                }

                            };
                            _pm.runDbQuery(query, con);

                            query = new ModificationQuery() {
                                protected Statement prepareStatement(Connection con) throws java.sql.SQLException {
                                    return con.prepareStatement(f_sql2);
                                }

                                protected void doExecute(Connection con) throws KeyNotFoundException, java.sql.SQLException, PersistenceException {
                                    PreparedStatement stmt = (PreparedStatement) getStatement();
                                    // Only the moved row, found by its own id, gets newPos.
                                    DbUtil.setInteger(stmt, 1, _newPos);
                                    Bb5Util.setId(stmt, 2, _pageTempId);
                                    super.doExecute(con);
                                }

                            };
                            _pm.runDbQuery(query, con);

                            return null;
                        }

                    }
            );
        } catch (java.security.PrivilegedActionException e) {
            // Rethrows the underlying cause as a PersistenceException.
            throw new PersistenceException(e.getCause());
        }
    }

    public final void perform(Connection connection)
            throws PersistenceException, ValidationException {
        if (connection == null) {
            // With no connection given, the default ConnectionManager supplies one and performs
            // this transaction.
            ConnectionManager.getDefaultInstance().performTransaction(this);
        } else {
            boolean autoCommit;
            try {
                autoCommit = connection.getAutoCommit();
            } catch (SQLException e) {
                LogServiceFactory.getInstance().logError("", e);
                throw new PersistenceException(e);
            }
            // On an auto-commit connection the manager wraps the steps in one transaction.
            // Otherwise run executes directly, and commit or rollback is left to whoever controls
            // that connection.
            if (autoCommit) {
                ConnectionManager.getDefaultInstance().performTransaction(this, connection);
            } else {
                run(connection);
            }
        }
    }

    private final BbPersistenceManager _pm;
    private final int _oldPos;
    private final int _newPos;
    private final Id _pageTempId;
    private final Id _portfolioTempId;
    private final reorderType _reorderStr;
    private final objectType _objStr;

}
