/*
 * Builds a query that lists one user's evidence areas as EvidenceAreaView wrappers, optionally
 * narrowed by title or description criteria. The constructor requires a set user id and registers
 * the evidence area map under alias e for criteria. prepareStatement selects the list-view
 * columns, keeps only rows owned by the user that are top-level or flagged as submissions, and
 * then appends any criteria with AND. Each row is unmarshalled into an EvidenceArea and wrapped in
 * a new view before it is added to the results.
 */
package blackboard.platform.evidencearea.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * EvidenceAreaPickerSearch is a utility class that is used to retrieve lists of EvidenceAreaView.
 */
public class EvidenceAreaPickerSearch
{

    /**
     * Enumeration of searchable evidence area fields.
     */
   public enum EASearchField
    {
      /**
       * The key given to each definition is what SearchUtil resolves against the map registered
       * for alias e; both fields are compared as strings.
       */
      TITLE(new SearchUtil.SearchFieldDefinition("title", SearchUtil.SearchFieldDefinition.DataType.STRING)),
      DESCRIPTION(new SearchUtil.SearchFieldDefinition("description", SearchUtil.SearchFieldDefinition.DataType.STRING));

      private SearchUtil.SearchFieldDefinition _searchFieldDefinition;

      EASearchField(SearchUtil.SearchFieldDefinition searchFieldDefinition)
      {
        _searchFieldDefinition = searchFieldDefinition;
      }

      public SearchUtil.SearchFieldDefinition getSearchFieldDefinition()
      {
        return _searchFieldDefinition;
      }
    }

    private final SearchQuery _query;

    public SelectQuery getQuery()
    {
        return _query;
    }

    /**
     * Fails at once with IllegalArgumentException when the user id is null or unset, since every
     * query filters on that owner.
     */
    public EvidenceAreaPickerSearch(Id userId)
    {
        _query = new SearchQuery(userId);
    }

    public void addCriteria(EASearchField field, SearchOperator operator, Object value)
    {
        Criteria c = _query.getCriteria();
        // The builder is tied to alias e, so criteria columns carry the same alias as the FROM
        // clause; criteria are rendered only when the statement is prepared.
        SearchUtil.addCriteria(c, c.createBuilder(SearchQuery.EVIDENCE_AREA), field.getSearchFieldDefinition(), operator, value);
    }


    private static class SearchQuery extends UnmarshallSelectQuery
    {
        /**
         * This alias is used in the column list, FROM clause, WHERE clause, criteria builder and
         * unmarshaller; changing it in one place alone would break the SQL.
         */
        public static final String EVIDENCE_AREA = "e";

        private final Id _userId;

        public SearchQuery(Id userId)
        {
            if(userId == null || !userId.isSet())
            {
                throw new IllegalArgumentException();
            }
            _userId = userId;
            DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
            qc.registerMap(EVIDENCE_AREA, EvidenceAreaDbMap.MAP); //criteria columns
        }


        @Override
        protected Statement prepareStatement(Connection con)
                throws SQLException
        {
            int bindIndex = 0;
            // build query
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            String eaColumns = EvidenceAreaDbMap.LIST_VIEW_MAP.getSelectColumnListSql(EVIDENCE_AREA);
            sb.append(eaColumns);
            sb.append(" FROM ");
            sb.append(EvidenceAreaDbMap.LIST_VIEW_MAP.getTableName(EVIDENCE_AREA));

            // A row qualifies when the user owns it and it either has no parent or has a parent
            // with submission_ind Y; for example, a child row with submission_ind N is left out.
            sb.append(" WHERE "+EVIDENCE_AREA+".users_pk1 = ? ");
            sb.append(" AND ("+EVIDENCE_AREA+".parent_pk1 IS NULL ");
            sb.append(" OR ("+EVIDENCE_AREA+".parent_pk1 IS NOT NULL ");
            sb.append(" AND "+EVIDENCE_AREA+".submission_ind = 'Y' )) ");

            // apply criteria
            if (getQuerySupport().containsCriteria()) {
                // The fixed WHERE clause is always present, so criteria are joined with AND.
                sb.append(" AND ");
                sb.append(getQuerySupport().getCriteria().generateSql());
            }

           /*
            * Create PreparedStatement from SQL statement
            */

           PreparedStatement stmt = con.prepareStatement(sb.toString());
            // Bind items to query
           bindIndex++;
           // The owner is always bound at 1, the only fixed placeholder.
           Bb5Util.setId(stmt, bindIndex, _userId);

           // apply criteria binding
           if (getQuerySupport().containsCriteria()) {
               // Criteria placeholders therefore always start at 2.
               getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
            }

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst)
                throws SQLException, PersistenceException
        {
            //single SQL select clause, only 1 unmarshaller
            if (_um == null) {
                _um = createUnmarshaller();
                _um.init(getContainer(), rst);
            }


            //for lightweight object, allow an extra view wrapper
            EvidenceAreaView eaView = new EvidenceAreaView();
            // Results are views rather than raw evidence areas, and each row gets its own new
            // wrapper.
            eaView.setEvidenceArea((EvidenceArea)_um.unmarshall());
            addResult(eaView);
        }


        @Override
        protected DbUnmarshaller createUnmarshaller()
        {
            // Uses the same list-view map and alias as the select column list, so the unmarshaller
            // reads exactly the selected columns.
            return new DbBbObjectMapUnmarshaller(EvidenceAreaDbMap.LIST_VIEW_MAP, EVIDENCE_AREA);

        }
    } // end SearchQuery class

}
