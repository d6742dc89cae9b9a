/*
 * Builds SQL fragments that work out which context a row's work-context key belongs to, then reads
 * the answer back. getJoinSql left-joins the work space, operating unit, program, course and
 * educational experience tables under the aliases ws, ou, pg, cr and ee. getContextColumnSql
 * selects from those aliases a single colon-separated context_string column, so both fragments
 * must go into the same query. concatColumns writes that concatenation in the current database's
 * dialect, and getContextInformation parses each row's string into a ContextInformation.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.impl.UnmarshallSelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DB engine support class for context queries.
 *
 */
public abstract class ContextDiscoveryQuery extends UnmarshallSelectQuery {

    /**
     * Alias given to the context column in the SQL; getContextInformation reads the value back
     * under this name.
     */
    public static final String CONTEXT_STRING = "context_string";

    public static enum ContextType {
        OPERATING_UNIT,
        PROGRAM,
        COURSE,
        EDUCATIONAL_EXPERIENCE,
        OPERATING_UNIT_WORK_SPACE,
        PROGRAM_WORK_SPACE,
        COURSE_WORK_SPACE,
        EDUCATIONAL_EXPERIENCE_WORK_SPACE;
    }

    public static enum HierarchyType {
        CURRENT,
        CHILD,
        CHILD_PROXY,
        ALL;
    }

    public static final class ContextInformation {

        private int _pk1;
        private int _workCtxPk1;
        private String _title;
        private ContextType _contextType;
        private HierarchyType _hierarchyType;

        /**
         * Splits with a limit of five so colons inside the title stay in the last piece:
         * "12:34:COURSE:CHILD:Intro: Part 1" gives pk1 12, work context 34, COURSE, CHILD and
         * title "Intro: Part 1". A null or blank string leaves both numbers 0 and the rest null.
         * Fewer than five parts, a non-number or an unknown enum name throws.
         */
        private ContextInformation(String contextString) {
            if (contextString != null && (contextString = contextString.trim()).length() > 0) {
                String[] values = contextString.split(":", 5);
                _pk1 = Integer.valueOf(values[0]);
                _workCtxPk1 = Integer.valueOf(values[1]);
                _contextType = ContextType.valueOf(values[2]);
                _hierarchyType = HierarchyType.valueOf(values[3]);
                _title = values[4];
            }
        }

        public ContextType getContextType() {
            return this._contextType;
        }

        public HierarchyType getHierarchyType() {
            return this._hierarchyType;
        }

        public int getPk1() {
            return this._pk1;
        }

        public String getTitle() {
            return this._title;
        }

        public int getWorkCtxPk1() {
            return this._workCtxPk1;
        }
    }

    private final String _contextPkColumn;

    public ContextDiscoveryQuery(final String contextPkColumn) {
        this._contextPkColumn = contextPkColumn;
    }

    /**
     * For CURRENT returns a bare NULL with no alias, and ContextQuery overrides that case.
     * Otherwise builds a nested CASE: when a work space row joined, a work-space type is picked by
     * which parent table joined and the values come from ws; otherwise the values come from the
     * first of ou, pg, cr, ee that joined.
     */
    public String getContextColumnSql(HierarchyType hierarchyType) {
        final StringBuilder sb = new StringBuilder();
        if (hierarchyType == HierarchyType.CURRENT) {
            sb.append(" NULL ");
        }
        else {
            // WHEN branches are tried in order, so when several parent tables join, operating unit
            // wins over program, program over course, and course over educational experience.
            sb.append(" CASE WHEN ws.pk1 IS NOT NULL THEN CASE WHEN ou.pk1 IS NOT NULL THEN ");
            sb.append(concatColumns("ws.pk1", "ws.work_ctx_pk1", "ws.name", ContextType.OPERATING_UNIT_WORK_SPACE.name(), hierarchyType));
            sb.append(" WHEN pg.pk1 IS NOT NULL THEN ");
            sb.append(concatColumns("ws.pk1", "ws.work_ctx_pk1", "ws.name", ContextType.PROGRAM_WORK_SPACE.name(), hierarchyType));
            sb.append(" WHEN cr.pk1 IS NOT NULL THEN ");
            sb.append(concatColumns("ws.pk1", "ws.work_ctx_pk1", "ws.name", ContextType.COURSE_WORK_SPACE.name(), hierarchyType));
            sb.append(" WHEN ee.pk1 IS NOT NULL THEN ");
            sb.append(concatColumns("ws.pk1", "ws.work_ctx_pk1", "ws.name", ContextType.EDUCATIONAL_EXPERIENCE_WORK_SPACE.name(), hierarchyType));
            sb.append(" ELSE NULL END ELSE CASE WHEN ou.pk1 IS NOT NULL THEN ");
            sb.append(concatColumns("ou.pk1", "ou.work_ctx_pk1", "ou.title", ContextType.OPERATING_UNIT.name(), hierarchyType));
            sb.append(" WHEN pg.pk1 IS NOT NULL THEN ");
            sb.append(concatColumns("pg.pk1", "pg.work_ctx_pk1", "pg.title", ContextType.PROGRAM.name(), hierarchyType));
            sb.append(" WHEN cr.pk1 IS NOT NULL THEN ");
            sb.append(concatColumns("cr.pk1", "cr.work_ctx_pk1", "cr.title", ContextType.COURSE.name(), hierarchyType));
            sb.append(" WHEN ee.pk1 IS NOT NULL THEN ");
            sb.append(concatColumns("ee.pk1", "ee.work_ctx_pk1", "ee.title", ContextType.EDUCATIONAL_EXPERIENCE.name(), hierarchyType));
            sb.append(" ELSE NULL END END ");
            sb.append(CONTEXT_STRING);
            sb.append(" ");
        }
        return sb.toString();
    }

    public String getJoinSql() {
        return getJoinSql(_contextPkColumn);
    }

    /**
     * All joins are LEFT OUTER, so rows matching no context table are kept and their context
     * column is NULL. Each context table joins either on its own work_ctx_pk1 or through the
     * joined work space's parent key, which is how the CASE learns a work space's parent type.
     */
    public static String getJoinSql(final String contextPkColumn) {
        final StringBuilder sb = new StringBuilder();
        sb.append(" LEFT OUTER JOIN clp_work_space ws ON ws.work_ctx_pk1 = ");
        sb.append(contextPkColumn);
        sb.append(" LEFT OUTER JOIN clp_operating_unit ou ON ou.work_ctx_pk1 = ");
        sb.append(contextPkColumn);
        sb.append(" OR ws.clp_operating_unit_pk1 = ou.pk1 ");
        sb.append(" LEFT OUTER JOIN clp_program pg ON pg.work_ctx_pk1 = ");
        sb.append(contextPkColumn);
        sb.append(" OR ws.clp_program_pk1 = pg.pk1 ");
        sb.append(" LEFT OUTER JOIN clp_course cr ON cr.work_ctx_pk1 = ");
        sb.append(contextPkColumn);
        sb.append(" OR ws.clp_course_pk1 = cr.pk1 ");
        sb.append("LEFT OUTER JOIN clp_ee ee ON ee.work_ctx_pk1 = ");
        sb.append(contextPkColumn);
        sb.append(" OR ws.clp_ee_pk1 = ee.pk1 ");
        return sb.toString();
    }

    /**
     * Returns null when the column is SQL NULL, which happens when no context table matched the
     * row.
     */
    public ContextInformation getContextInformation(ResultSet rs) throws SQLException {
        final String contextStr = rs.getString(CONTEXT_STRING);
        if (contextStr != null) {
            return new ContextInformation(contextStr);
        }
        return null;
    }

    /**
     * Returns an expression yielding pk:workContext:type:hierarchy:title. SQL Server concatenates
     * with + and needs CONVERT to NVARCHAR so the keys are not added as numbers; other databases
     * use ||. For course columns and CHILD the non-SQL Server result is cr.pk1 || ':' ||
     * cr.work_ctx_pk1 || ':COURSE' || ':CHILD:' || cr.title.
     */
    protected final String concatColumns(String pkColumn, String workContextPkColumn, String titleColumn, String type, HierarchyType hierarchyType) {
        final StringBuilder sb = new StringBuilder();
        if (_bbDatabase.isSqlServer()) {
            sb.append("CONVERT(NVARCHAR, ");
            sb.append(pkColumn);
            sb.append(") + N':' + CONVERT(NVARCHAR, ");
            sb.append(workContextPkColumn);
            sb.append(") + N':");
            sb.append(type);
            sb.append("' + N':");
            sb.append(hierarchyType.toString());
            sb.append(":' + ");
            sb.append(titleColumn);
        }
        else {
            sb.append(pkColumn);
            sb.append(" || ':' || ");
            sb.append(workContextPkColumn);
            sb.append(" || ':");
            sb.append(type);
            sb.append("' || ':");
            sb.append(hierarchyType.toString());
            sb.append(":' || ");
            sb.append(titleColumn);
        }
        return sb.toString();
    }
}
