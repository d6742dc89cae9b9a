/*
 * Builds a query over list definitions that callers narrow by name or description. A general
 * instance wraps a criteria-based join query over the list definition view, while a work-context
 * instance wraps LoadAvailableQuery, which writes its own SQL. addSearchParameter feeds both paths
 * at once: it adds a criterion to the query's criteria and also records a raw where fragment with
 * its bound values, which only LoadAvailableQuery reads when it prepares its statement. Callers
 * take an instance from a factory method, add parameters, then run getQuery().
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ListDefinitionSearch
{
    /**
     * Alias used for the view in the join query and inside every hand-written SQL fragment, so all
     * of them must agree on it.
     */
    private static final String LIST_DEF_VIEW_ALIAS = "outter_l";
    
    private SelectQuery _query;
    private String _whereClause;
    /**
     * Values for the ? placeholders in _whereClause, kept in the order the placeholders appear
     * there.
     */
    private final List<String> _whereParameters = new ArrayList<String>();
    
    /**
     * Each key pairs the attribute used in criteria with the enum constant's own name, which
     * addSearchParameter writes as the column in raw SQL.
     */
    public enum SearchKey
    {
        Name("name"),
        Description("description");
        
        private String _attributeKey;
        
        SearchKey(String attributeKey)
        {
            _attributeKey = attributeKey;
        }
        
        public String getName()
        {
            return name();
        }
        
        public String getAttributeKey()
        {
            return _attributeKey;
        }
    }
    
    /**
     * A null or unset work context selects the general join query; otherwise the context is kept
     * for the hand-written availability SQL.
     */
    private ListDefinitionSearch(Id workContextId)
    {
        if(null != workContextId && workContextId.isSet())
        {
            _query = new LoadAvailableQuery(workContextId);
        }
        else
        {
            _query = createQuery();
        }
    }
    
    public static ListDefinitionSearch getGeneralSearchInstance()
    {
        return new ListDefinitionSearch(null);
    }
    
    public static ListDefinitionSearch getLoadAvailableSearchInstance(Id workContextId)
    {
        return new ListDefinitionSearch(workContextId);
    }
    
    public SelectQuery getQuery()
    {
        return _query;
    }
    
    private SimpleJoinQuery createQuery()
    {
        SimpleJoinQuery query = new SimpleJoinQuery(ListDefRecordViewDbMap.MAP, LIST_DEF_VIEW_ALIAS);
        query.setSingleObject(true);
        
        return query;
    }
    
    /**
     * Criteria accumulate on the query, but each call clears earlier raw parameters and replaces
     * _whereClause, so only the last key and operator reach the SQL of LoadAvailableQuery.
     * Example: Name with Contains and abc gives ' where outter_l.Name like ?' bound to '%abc%'.
     */
    public void addSearchParameter(SearchKey key, Object value, SearchOperator op)
    {
        Criteria c = _query.getCriteria();
        c.add(op.buildCriteria(c, key.getAttributeKey(), new Object[] { value }));
        
        // The value is bound as a statement parameter
        String strValue = (String) value;
        _whereParameters.clear();
        _whereClause = " where " + LIST_DEF_VIEW_ALIAS + "." +  key;
        switch (op)
        {
            case Contains:
                _whereClause += " like ?";
                _whereParameters.add("%" + strValue + "%");
                break;
            case StartsWith:
                _whereClause += " like ?";
                _whereParameters.add(strValue + "%");
                break;
            case Equals:
                _whereClause += " = ?";
                _whereParameters.add(strValue);
                break;
            // NotBlank binds no value, so the statement has one placeholder fewer than with the
            // other operators.
            case NotBlank: _whereClause += " is not null AND ltrim(rtrim(" + LIST_DEF_VIEW_ALIAS + "." + key + ")) <> ''";
                break;
        }
    }
    
    /**
     * Adds only a criterion; the SQL of LoadAvailableQuery does not read criteria and applies its
     * own available_ind test instead.
     */
    public void addFilterByAvailabilityParameter() {
        Criteria c = _query.getCriteria();
        c.add(c.equal("isAvailable", Boolean.TRUE));
    }
    
    /**
     * Supplies its own SQL, a left join through work-context mappings and ancestor links, and
     * unmarshals rows with the same view map and alias as the general query.
     */
    private class LoadAvailableQuery extends UnmarshallSelectQuery
    {
        private final Id _workContextId;
        
        private LoadAvailableQuery(Id workContextId)
        {
            _workContextId = workContextId;
        }
        
        @Override
        protected DbUnmarshaller createUnmarshaller()
        {
                return new DbBbObjectMapUnmarshaller(ListDefRecordViewDbMap.MAP,LIST_DEF_VIEW_ALIAS);
        }
        
        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {
            StringBuilder selectClause = new StringBuilder();
            StringBuilder localWhereClause = new StringBuilder();

            if (null != _workContextId && _workContextId.isSet())
            {
                selectClause.append("select %s ");
                selectClause.append("FROM list_definition_vw outter_l ");
                selectClause.append("       LEFT OUTER JOIN work_ctx_list_def wcld ON outter_l.pk1 = wcld.list_definition_pk1 ");
                // This join condition holds the first placeholder, ahead of any in the where
                // clause, and it drops joined rows where the given context is itself the ancestor.
                selectClause.append("       LEFT OUTER JOIN x_work_ctx_vw x ON wcld.work_ctx_pk1 = x.ancestor_pk1 AND x.ancestor_pk1 <> ? ");

                // A definition qualifies when marked 'A', when marked 'S' and mapped directly to
                // this context, or when marked 'C' and mapped either to this context or to one of
                // its ancestors through x_work_ctx_vw.
                localWhereClause.append(" outter_l.available_ind = 'Y' AND ");
                localWhereClause.append("  ((outter_l.context_avail_ind = 'A') OR ");
                localWhereClause.append("   (outter_l.context_avail_ind = 'S' AND wcld.work_ctx_pk1 = ?) OR ");
                localWhereClause.append("   (outter_l.context_avail_ind = 'C' AND (wcld.work_ctx_pk1 = ? OR x.descendant_pk1 = ?))) ");
            }
            else
            {
                selectClause.append("select %s from list_definition_vw outter_l  ");
                localWhereClause.append("outter_l.available_ind = 'Y' and outter_l.context_avail_ind = 'A' ");
            }

            String sql = String.format(selectClause.toString(),ListDefRecordViewDbMap.MAP.getSelectColumnListSql(LIST_DEF_VIEW_ALIAS));
            // The where keyword comes only from _whereClause, so a search parameter must be added
            // before this statement is prepared.
            sql += _whereClause + " AND " + localWhereClause.toString();

            PreparedStatement stmt = con.prepareStatement(sql);

            // Binding order mirrors placeholder order: the join id, then the search values, then
            // three ids for the availability test. Example: with Contains, index 1 is the id, 2 is
            // '%abc%' and 3 to 5 are the id; with NotBlank the three ids move to indexes 2 to 4.
            int index = 1;
            if(null != _workContextId && _workContextId.isSet())
            {
                Bb5Util.setId(stmt, index++, _workContextId);
            }

            for (String parameter : _whereParameters)
            {
                stmt.setString(index++, parameter);
            }

            if(null != _workContextId && _workContextId.isSet())
            {
                Bb5Util.setId(stmt, index++, _workContextId);
                Bb5Util.setId(stmt, index++, _workContextId);
                Bb5Util.setId(stmt, index++, _workContextId);
            }

            return stmt;
        }
    }

}
