/*
 * Builds and runs a SELECT DISTINCT over evidence area template rows and returns each row as an
 * Instrument. The constructor registers the template map under alias t so that criteria added
 * through addCriteria render against it. addCriteria first translates InstrumentManager fields to
 * this class's field definitions. When prepareStatement runs, callers without system-view
 * entitlement see only templates in a work context they belong to or marked public, and every
 * caller sees only rows with no parent. Criteria SQL is appended last and bound after the fixed
 * parameters, so the order of placeholders and the order of binds must stay in step.
 */
package blackboard.platform.evidencearea.service;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.service.InstrumentManager;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaTemplateDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EvidenceAreaInstrumentSearchQuery {

    /**
     * Enumeration of searchable evidence area fields.
     */
    public enum SearchField
    {
     /**
      * The string given to each definition is the field key SearchUtil resolves when building
      * criteria; all three fields, the indicator included, are compared as strings.
      */
     NAME(new SearchUtil.SearchFieldDefinition("title", SearchUtil.SearchFieldDefinition.DataType.STRING)),
     DESCRIPTION(new SearchUtil.SearchFieldDefinition("description", SearchUtil.SearchFieldDefinition.DataType.STRING)),
     INSTANT_EVAL_IND(new SearchUtil.SearchFieldDefinition("instantEvalInd", SearchUtil.SearchFieldDefinition.DataType.STRING));

     private SearchUtil.SearchFieldDefinition _searchFieldDefinition;

     SearchField(SearchUtil.SearchFieldDefinition searchFieldDefinition)
     {
       _searchFieldDefinition = searchFieldDefinition;
     }

     public SearchUtil.SearchFieldDefinition getSearchFieldDefinition()
     {
       return _searchFieldDefinition;
     }
    }

    /**
     * Alias for the template table, shared by the column list, FROM clause, join, criteria
     * registration and unmarshaller, so every use must agree.
     */
    public static final String TEMPLATE_ALIAS = "t";
    /**
     * Alias for the work context membership table, which is joined only for callers without
     * system-view entitlement.
     */
    public static final String WORK_CONTEXT_USER_ALIAS = "w";

    private final SearchQuery _query;

    /**
     * The user id is used only by the membership filter; it is not bound when the caller has
     * system-view entitlement.
     */
    public EvidenceAreaInstrumentSearchQuery(Id userId)
    {
        _query = new SearchQuery(userId);
    }

    public SelectQuery getQuery()
    {
        return _query;
    }


    public void addCriteria(InstrumentManager.SearchField field, SearchOperator operation, Object value)
    {
      // Cast enums from outside facing API to this class' enums

      SearchField localFieldName = SearchField.NAME;

      // Any field other than the three matched here keeps the NAME default set above, so it is
      // searched as title.
      if(field.equals(InstrumentManager.SearchField.Name)){
        localFieldName = SearchField.NAME;
      }else if(field.equals(InstrumentManager.SearchField.Description)){
        localFieldName = SearchField.DESCRIPTION;
      }else if(field.equals(InstrumentManager.SearchField.InstantEvalInd)){
        localFieldName = SearchField.INSTANT_EVAL_IND;
      }

      SearchOperator localSearchOperator = operation;

      Criteria c = _query.getCriteria();
      // Criteria collect on the query's own Criteria object and are rendered and bound only in
      // prepareStatement, so they must be added before the query runs.
      SearchUtil.addCriteria(c, c.createBuilder(), localFieldName.getSearchFieldDefinition(), localSearchOperator, value);

    }


    private static class SearchQuery extends UnmarshallSelectQuery
    {
        private final Id _userId;

        /**
         *
         * @param userId Manage other entitlement within SQL
         */
        public SearchQuery(Id userId)
        {
            _userId = userId;
            // Registering the list map under alias t lets criteria columns come out qualified with
            // t, matching the FROM clause.
            DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
            qc.registerMap(TEMPLATE_ALIAS, EvidenceAreaTemplateDbMap.LIST_MAP);
        }

        /**
         Need 5 pieces of info:
         1. returnable artifact columns
         2. artifact table(s)
         3. user work context table(s) (if necessary)
         4. criteria columns (if necessary)
         5. business logic
         */
        @Override
        protected Statement prepareStatement(Connection con)
                throws SQLException
        {
            // JDBC parameters start at 1; the counter is incremented before each use, so the first
            // bind lands on 1.
            int bindIndex = 0;

            // build query
            StringBuilder sb = new StringBuilder();
            // DISTINCT is needed because the outer join can yield one row per matching membership
            // row; for example, a public template whose work context has three members would
            // otherwise appear three times.
            sb.append("SELECT DISTINCT ");
            String templateColumns = EvidenceAreaTemplateDbMap.LIST_MAP.getSelectColumnListSql(TEMPLATE_ALIAS);//must have a distinct select
            sb.append(templateColumns);
            sb.append(" FROM ");
            sb.append(EvidenceAreaTemplateDbMap.LIST_MAP.getTableName(TEMPLATE_ALIAS));

            // Without system-view entitlement a template is returned when the caller belongs to
            // its work context or it is public; the left join keeps templates with no membership
            // rows so the public test can still pass.
            if(!EvidenceAreaTemplateManagerExFactory.getInstance().isSystemViewEntitled()) {
                sb.append(" LEFT OUTER JOIN ");
                sb.append(" clp_work_ctx_user ");
                sb.append(WORK_CONTEXT_USER_ALIAS);
                sb.append(" ON " + TEMPLATE_ALIAS + ".work_ctx_pk1 = " + WORK_CONTEXT_USER_ALIAS + ".work_ctx_pk1 ");
                sb.append("WHERE (" + WORK_CONTEXT_USER_ALIAS + ".user_pk1 = ? ");
                sb.append("OR " + TEMPLATE_ALIAS + ".public_ind = ?) ");
                sb.append(" AND (" + TEMPLATE_ALIAS + ".parent_pk1 is null ) ");
            }
            else {
                // Both branches end in a WHERE clause, so criteria can always be appended with
                // AND.
                sb.append(" WHERE (" + TEMPLATE_ALIAS + ".parent_pk1 is null ) ");
            }

            // apply criteria
            if (getQuerySupport().containsCriteria()) {
                sb.append(" AND ");
                sb.append(getQuerySupport().getCriteria().generateSql());
            }

           /*
            * Create PreparedStatement from SQL statement
            */

           PreparedStatement stmt = con.prepareStatement(sb.toString());
            // Bind items to query
           if(!EvidenceAreaTemplateManagerExFactory.getInstance().isSystemViewEntitled()) {
               // These binds fill the user and public placeholders in the order they appear in the
               // SQL; this entitlement check must give the same answer as the one used to build
               // the SQL, or the placeholders and binds will not line up.
               bindIndex++;
               Bb5Util.setId(stmt, bindIndex, _userId);
               bindIndex++;
               DbUtil.setChar(stmt, bindIndex, 'Y');
           }
           // apply criteria binding
           if (getQuerySupport().containsCriteria()) {
               // Criteria binding starts after the fixed parameters: at 3 when the user and public
               // flag were bound, or at 1 for a system-view caller.
               getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
            }

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst)
                throws SQLException, PersistenceException
        {

            // The unmarshaller is created once from the first row and reused for every later row
            // of the same result set.
            if (_um == null) {
                _um = createUnmarshaller();
                _um.init(getContainer(), rst);
            }

            // Each row is unmarshalled as an EvidenceAreaTemplate and added to the results as an
            // Instrument.
            Instrument evidenceArea = (EvidenceAreaTemplate)_um.unmarshall();
            addResult(evidenceArea);
        }

        @Override
        protected DbUnmarshaller createUnmarshaller()
        {
            // Reads columns through the list map with alias t, matching the column list built in
            // prepareStatement.
            return new DbBbObjectMapUnmarshaller(EvidenceAreaTemplateDbMap.LIST_MAP, TEMPLATE_ALIAS);
        }
    } // end SearchQuery class

}
