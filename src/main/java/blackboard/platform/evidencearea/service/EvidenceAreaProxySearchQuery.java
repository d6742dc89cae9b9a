/*
 * Finds evidence area templates whose deployments sit in a work context other than a given one, as
 * an unmarshalling select query. It has two modes: from a template, it matches templates sharing
 * that template's instrument key and excludes the template's own work context; from a work context
 * id, it matches templates in that context whose deployments lie elsewhere. The wrapper only
 * builds the inner query and hands it out through getQuery. On execution the query builds its SQL,
 * binds the mode's two parameters, and turns each row into an EvidenceAreaTemplate.
 */
package blackboard.platform.evidencearea.service;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.deployment.service.impl.DeploymentMappingFactory;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaTemplateDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EvidenceAreaProxySearchQuery {
    /**
     * These aliases must stay equal to the literal t, a and d used in the hand-written ON and
     * WHERE clauses of prepareStatement.
     */
    public static final String TEMPLATE_ALIAS = "t";
    public static final String TEMPLATE_DEPLOYMENT_ALIAS = "a";
    public static final String DEPLOYMENT_ALIAS = "d";

    private final SearchQuery _query;

    /**
     * Template mode: the template must carry a set id, or SearchQuery throws
     * IllegalArgumentException.
     */
    public EvidenceAreaProxySearchQuery(EvidenceAreaTemplate template) {
        _query = new SearchQuery(template);
    }

    /**
     * Work context mode: a null or unset id is rejected with IllegalArgumentException.
     */
    public EvidenceAreaProxySearchQuery(Id workContextId) {
        _query = new SearchQuery(workContextId);
    }

    public SelectQuery getQuery() {
        return _query;
    }

    /**
     * Exactly one of _template and _workContextId is non-null, and prepareStatement chooses its
     * WHERE clause and bindings from that.
     */
    private static class SearchQuery extends UnmarshallSelectQuery {
        private EvidenceAreaTemplate _template;
        private Id _workContextId;

        public SearchQuery(EvidenceAreaTemplate template) {
            if ((template == null) || (!template.getId().isSet())) {
                throw new IllegalArgumentException();
            }

            _template = template;
        }

        public SearchQuery(Id workContextId) {
            if ((workContextId == null) || (!workContextId.isSet())) {
                throw new IllegalArgumentException();
            }

            _workContextId = workContextId;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");

            final String templateColumns = EvidenceAreaTemplateDbMap.MAP.getSelectColumnListSql(TEMPLATE_ALIAS);
            sb.append(templateColumns);

            sb.append(" FROM ");
            sb.append(EvidenceAreaTemplateDbMap.MAP.getTableName(TEMPLATE_ALIAS));

            sb.append(" INNER JOIN ");
            sb.append(EvidenceAreaTemplateDeploymentDbMap.MAP.getTableName(TEMPLATE_DEPLOYMENT_ALIAS));
            // Templates with no deployment row drop out, since both joins are inner joins; there
            // is no DISTINCT, so a template with several qualifying deployments comes back once
            // per deployment.
            sb.append(" ON t.pk1 = a.evdnc_tmplt_pk1 ");

            sb.append(" INNER JOIN ");
            sb.append(DeploymentMappingFactory.getPersisterMap().getTableName(DEPLOYMENT_ALIAS));
            sb.append(" ON a.deployment_pk1 = d.pk1 ");
            // This first placeholder is always bound to a work context id, so deployments inside
            // the excluded context never match.
            sb.append(" AND d.work_ctx_pk1 != ? ");

            if (_template != null) {
                sb.append("WHERE t.instrument_key = ? ");
            }
            else {
                sb.append("WHERE t.work_ctx_pk1 = ? ");
            }

            // Binding follows placeholder order: index 1 is the excluded work context, index 2 is
            // the WHERE value. In template mode, for example, 1 gets the template's work context
            // id and 2 gets its instrument key; in work context mode, the same id fills both.
            int bindIndex = 0;
            PreparedStatement stmt = con.prepareStatement(sb.toString());
            if (_template != null) {
                ++bindIndex;
                Bb5Util.setId(stmt, bindIndex, _template.getWorkContextId());
                ++bindIndex;
                DbUtil.setString(stmt, bindIndex, _template.getInstrumentKey());
            }
            else {
                ++bindIndex;
                Bb5Util.setId(stmt, bindIndex, _workContextId);
                ++bindIndex;
                Bb5Util.setId(stmt, bindIndex, _workContextId);
            }

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException, PersistenceException {
            // The unmarshaller needs the result set to initialise, so it is created on the first
            // row and reused for every later row.
            if (_um == null) {
                _um = createUnmarshaller();
                _um.init(getContainer(), rst);
            }

            EvidenceAreaTemplate ea = (EvidenceAreaTemplate) _um.unmarshall();
            addResult(ea);
        }


        @Override
        protected DbUnmarshaller createUnmarshaller() {
            // Only the template columns under alias t are read back; joined deployment columns are
            // ignored.
            return new DbBbObjectMapUnmarshaller(EvidenceAreaTemplateDbMap.MAP, TEMPLATE_ALIAS);
        }
    }
}
