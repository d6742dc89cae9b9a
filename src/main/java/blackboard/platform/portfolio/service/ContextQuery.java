/*
 * Lists the top-level rows (parent_pk1 IS NULL) of a mapped entity table relative to one work
 * context, with a deployment count and a context string per row. The constructor checks its ids
 * and title and registers the map under the template alias. prepareStatement then builds one of
 * three query shapes chosen by the hierarchy type and binds parameters in the order their
 * placeholders appear. createUnmarshaller turns each row back into an object with the same map and
 * alias.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.query.BindIndex;
import blackboard.platform.workctx.WorkContext;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ContextQuery extends ContextDiscoveryQuery {

    protected Id _userId;
    protected Id _workContextId;
    /**
     * When false, buildQueryPreface adds a join on clp_work_ctx_user holding a placeholder, and
     * prepareStatement binds _userId to it first.
     */
    protected boolean _isSystemViewEntitled;
    protected Id _contextId;
    protected String _contextTitle;
    protected ContextType _contextType;
    protected HierarchyType _hierarchyType;

    /**
     * SQL alias of the entity table; the map registration, the unmarshaller and all generated SQL
     * use it.
     */
    protected String _templateAlias;
    protected DbObjectMap _map;
    protected static final String DEPLOYMENT_ALIAS = "d";
    protected static final String DEPLOYMENT_COUNT = "deployment_count";
    protected static final String WORK_CONTEXT_USER_ALIAS = "w";
    protected static final String WORK_CONTEXT_XREF_ALIAS = "x";

    /**
     * Maps Deployment onto the deployment table; here it supplies only the table name for the
     * CURRENT query's join.
     */
    private static final DbObjectMap DEPLOYMENT_MAP;

    static {
        DEPLOYMENT_MAP = new ReflectionObjectMap(Deployment.class, "deployment");
        DEPLOYMENT_MAP.addMapping(new DbIdMapping("contextId", WorkContext.DATA_TYPE, "work_ctx_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        DEPLOYMENT_MAP.addMapping(new DbStringMapping("deploymentCollectionKey", "collection_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        DEPLOYMENT_MAP.addMapping(new DbIdMapping("id", Deployment.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    }

    /**
     * Throws IllegalArgumentException for a null or unset work context, context or user id, or an
     * empty title. contextType and hierarchyType are not checked: a null hierarchyType throws
     * NullPointerException at the switch in prepareStatement, and a null contextType does so when
     * the CURRENT context column is built.
     */
    public ContextQuery(Id contextId, String contextTitle, ContextType contextType, Id workContextId, Id userId, String templateAlias, DbObjectMap map, boolean isSystemViewEntitled, HierarchyType hierarchyType) {
        // The super call must come first, so the context key column is passed before the checks
        // run; it makes getJoinSql() join on the entity's own work context.
        super(templateAlias + ".work_ctx_pk1");
        if (workContextId == null || !workContextId.isSet()) {
            throw new IllegalArgumentException("workContextId");
        }
        if (contextId == null || !contextId.isSet()) {
            throw new IllegalArgumentException("contextId");
        }
        if (StringUtil.isEmpty(contextTitle)) {
            throw new IllegalArgumentException("contexttTitle");
        }
        if (userId == null || !userId.isSet()) {
            throw new IllegalArgumentException("userId");
        }
        this._workContextId = workContextId;
        this._contextId = contextId;
        this._contextTitle = contextTitle;
        this._contextType = contextType;
        this._hierarchyType = hierarchyType;
        this._userId = userId;
        this._templateAlias = templateAlias;
        this._map = map;
        this._isSystemViewEntitled = isSystemViewEntitled;

        DbMappingQueryContext qc = this.getQuerySupport().getDbMappingQueryContext();
        qc.registerMap(_templateAlias, _map);
    }

    @Override
    protected DbUnmarshaller createUnmarshaller() {
        return new DbBbObjectMapUnmarshaller(_map, _templateAlias);
    }

    /**
     * Emits SELECT, the mapped columns, COUNT(d.pk1) as deployment_count, the context column and
     * FROM the entity table, so each caller must later join a table aliased d. COUNT skips the
     * NULLs a left join leaves, so an entity with no deployment counts 0. The optional user join
     * holds the statement's first placeholder.
     */
    private String buildQueryPreface(final String templateColumns, final HierarchyType hierarchyType, final boolean isSystemViewEntitled) {
        final StringBuilder queryPreface = new StringBuilder();

        queryPreface.append("SELECT ");

        queryPreface.append(templateColumns);

        queryPreface.append(", COUNT(");
        queryPreface.append(DEPLOYMENT_ALIAS);
        queryPreface.append(".pk1) AS ");
        queryPreface.append(DEPLOYMENT_COUNT);

        queryPreface.append("\n, ");
        queryPreface.append(getContextColumnSql(hierarchyType));

        queryPreface.append("\n FROM ");
        queryPreface.append(_map.getTableName(_templateAlias) + "\n");

        if (!isSystemViewEntitled) {
            queryPreface.append("\nLEFT OUTER JOIN ");
            queryPreface.append(" clp_work_ctx_user ");

            queryPreface.append(WORK_CONTEXT_USER_ALIAS);

            queryPreface.append(" ON ");
            queryPreface.append(_templateAlias);
            queryPreface.append(".work_ctx_pk1 = ");
            queryPreface.append(WORK_CONTEXT_USER_ALIAS);
            queryPreface.append(".work_ctx_pk1 AND ");
            queryPreface.append(WORK_CONTEXT_USER_ALIAS);
            queryPreface.append(".user_pk1 = ? ");
        }

        return queryPreface.toString();
    }

    @Override
    public String getContextColumnSql(HierarchyType hierarchyType) {
        // For CURRENT the context is already known, so the column is a constant built from the
        // constructor values instead of a CASE over joined tables. Single quotes in the title are
        // doubled to form a SQL literal: for pk1 12, work context 34, COURSE and title Bob's
        // Course, other databases get 12 || ':' || 34 || ':COURSE' || ':CURRENT:' || 'Bob''s
        // Course'. Both ids must be PkId or the casts throw.
        if (hierarchyType == HierarchyType.CURRENT) {
            final StringBuilder buf = new StringBuilder();
            buf.append(" ");
            buf.append(concatColumns(
                String.valueOf(((PkId) _contextId).getPk1()),
                String.valueOf(((PkId) _workContextId).getPk1()),
                "'" + (_contextTitle == null ? "" : _contextTitle.replaceAll(Pattern.quote("'"), Matcher.quoteReplacement("''")))  + "'",
                _contextType.toString(),
                HierarchyType.CURRENT));
            buf.append(" AS ");
            buf.append(CONTEXT_STRING);
            buf.append("\n");
            return buf.toString();
        }
        return super.getContextColumnSql(hierarchyType);
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException {
        final String templateColumns = _map.getSelectColumnListSql(_templateAlias);
        // Columns the CASE in getContextColumnSql reads from ws, ou, pg, cr and ee; CHILD and
        // CHILD_PROXY add them to GROUP BY because that column is not aggregated. CURRENT leaves
        // them out because its context column is constant.
        final String contextGroupByAugment = "ws.pk1, ou.pk1, pg.pk1, ws.work_ctx_pk1, ws.name, ou.work_ctx_pk1, pg.work_ctx_pk1, ou.title, cr.pk1, ee.pk1, ee.title, pg.title, cr.work_ctx_pk1, cr.title, ws.pk1, ou.pk1, pg.pk1, cr.pk1, ee.work_ctx_pk1";
        final StringBuilder groupByClause = new StringBuilder();
        groupByClause.append(" GROUP BY ");
        // Drops the last space-separated word of each comma-separated item, so an aliased select
        // list becomes plain expressions: "t.pk1 pk1, t.title title" becomes "t.pk1, t.title".
        // Grouping by every selected entity column gives one row per entity with its count.
        groupByClause.append(templateColumns.replaceAll("([^,]+) ([^,]+)(,?)", "$1$3"));
        final StringBuilder sb = new StringBuilder();

        switch (_hierarchyType) {
            case CURRENT:
                // Get entities deployed to this context or belonging to it.
                sb.append(buildQueryPreface(templateColumns, HierarchyType.CURRENT, _isSystemViewEntitled));
                // Counts deployments of the entity into this work context, and the WHERE keeps
                // entities deployed here or whose own work context is this one. No context tables
                // are joined, because the context column is constant.
                sb.append(" LEFT OUTER JOIN ");
                sb.append(DEPLOYMENT_MAP.getTableName(DEPLOYMENT_ALIAS));
                sb.append(" ON ");
                sb.append(DEPLOYMENT_ALIAS);
                sb.append(".");
                sb.append("collection_key");
                sb.append(" = ");
                sb.append(_templateAlias);
                sb.append(".");
                sb.append("instrument_key");
                sb.append("   AND ");
                sb.append(DEPLOYMENT_ALIAS);
                sb.append(".");
                sb.append("work_ctx_pk1");
                sb.append(" = ? ");

                sb.append("WHERE ( ");
                sb.append(DEPLOYMENT_ALIAS);
                sb.append(".pk1 IS NOT NULL OR " + _templateAlias + ".work_ctx_pk1 = ?) ");
                sb.append("AND (" + _templateAlias + ".parent_pk1 IS NULL )");

                if (getQuerySupport().containsCriteria()) {
                    sb.append(" AND ");
                    sb.append(getQuerySupport().getCriteria().generateSql());
                }

                sb.append(groupByClause);
                break;

            case CHILD:
                // Get entities belonging to descendant contexts of this context.
                sb.append(buildQueryPreface(templateColumns, HierarchyType.CHILD, _isSystemViewEntitled));
                // Keeps entities whose work context is a descendant of this one in x_work_ctx_vw;
                // ancestor_pk1 gets a placeholder here and again in the WHERE. Deployments are
                // counted only within each entity's own work context.
                sb.append(" INNER JOIN x_work_ctx_vw x\n");
                sb.append("   ON x.ancestor_pk1 = ? AND \n");
                sb.append(_templateAlias);
                sb.append(".work_ctx_pk1 = ");
                sb.append(WORK_CONTEXT_XREF_ALIAS);
                sb.append(".descendant_pk1\n");

                sb.append(" LEFT OUTER JOIN deployment d\n");
                sb.append("   ON d.collection_key = " + _templateAlias + ".instrument_key AND\n");
                sb.append("d.work_ctx_pk1 = " + _templateAlias + ".work_ctx_pk1\n");

                sb.append(" " + getJoinSql() + "\n");

                sb.append(" WHERE x.ancestor_pk1 = ?\n");
                sb.append("AND " + _templateAlias + ".parent_pk1 IS NULL\n");

                if (getQuerySupport().containsCriteria()) {
                    sb.append(" AND ");
                    sb.append(getQuerySupport().getCriteria().generateSql());
                }

                sb.append(groupByClause + "\n");
                sb.append(", " + contextGroupByAugment + "\n");

                break;

            case CHILD_PROXY:
                // Get entities deployed to descendant contexts of this context.
                sb.append(buildQueryPreface(templateColumns, HierarchyType.CHILD_PROXY, _isSystemViewEntitled));
                // Inner join, so only entities with at least one deployment appear, grouped by
                // entity and by the deployment's context columns. The context tables join on
                // d.work_ctx_pk1, so the context string names the context deployed to, not the
                // entity's own.
                sb.append("  INNER JOIN deployment d\n");
                sb.append("    ON d.collection_key = " + _templateAlias +".instrument_key ");

                // Deployments in the entity's own context are excluded below.
                sb.append("  INNER JOIN x_work_ctx_vw x\n");
                sb.append("    ON x.ancestor_pk1 = ? AND\n");
                sb.append("x.descendant_pk1 = d.work_ctx_pk1\n");

                sb.append(getJoinSql("d.work_ctx_pk1") + "\n");

                sb.append("  WHERE " + _templateAlias + ".parent_pk1 IS NULL AND d.work_ctx_pk1 <> " + _templateAlias + ".work_ctx_pk1\n");

                if (getQuerySupport().containsCriteria()) {
                    sb.append(" AND ");
                    sb.append(getQuerySupport().getCriteria().generateSql());
                }

                sb.append(groupByClause + "\n");
                sb.append(", " + contextGroupByAugment + "\n");
                break;

            default:
                throw new IllegalStateException("Invalid hierarchyType: " + _hierarchyType);
        }

        // Placeholders are bound in the order they occur in the SQL, starting at JDBC index 1: the
        // user id when the user join is present, then the work context once per placeholder, then
        // the criteria from the next free index. Adding a placeholder above means updating the
        // matching case here.
        final PreparedStatement stmt = con.prepareStatement(sb.toString());
        int bindIndex = 0;
        switch (_hierarchyType) {
            case CURRENT:
                if (!_isSystemViewEntitled) {
                    Bb5Util.setId(stmt, ++bindIndex, _userId);
                }
                // First for d.work_ctx_pk1 in the deployment join, then for the entity's own work
                // context in the WHERE.
                Bb5Util.setId(stmt, ++bindIndex, _workContextId);
                Bb5Util.setId(stmt, ++bindIndex, _workContextId);

                if (this.getQuerySupport().containsCriteria()) {
                    this.getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
                }
                break;

            case CHILD:
                if (!_isSystemViewEntitled) {
                    Bb5Util.setId(stmt, ++bindIndex, _userId);
                }
                Bb5Util.setId(stmt, ++bindIndex, _workContextId);
                Bb5Util.setId(stmt, ++bindIndex, _workContextId);

                if (getQuerySupport().containsCriteria()) {
                    getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
                }
                break;

            case CHILD_PROXY:
                if (!_isSystemViewEntitled) {
                    Bb5Util.setId(stmt, ++bindIndex, _userId);
                }
                // CHILD_PROXY has a single work-context placeholder, in the x_work_ctx_vw join.
                Bb5Util.setId(stmt, ++bindIndex, _workContextId);

                if (getQuerySupport().containsCriteria()) {
                    getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
                }
                break;
            default:
                throw new IllegalStateException("Invalid hierarchyType: " + _hierarchyType);
        }

        return stmt;
    }
}
