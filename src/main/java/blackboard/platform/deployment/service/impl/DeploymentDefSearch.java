/*
 * Holds one select query on the deployment loader map, created in the private constructor and
 * reached through getNewInstance. Callers add criteria with addSearchParameter and pass the
 * instance to DeploymentDbLoaderImpl.loadBySearch, which adds collection key and context filters
 * to the same query object.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.SearchOperator;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;

public final class DeploymentDefSearch
{
    private final SimpleSelectQuery _query;
    
    private DeploymentDefSearch() {
        this._query = this.createQuery();
    }
    
    public static DeploymentDefSearch getNewInstance() {
        return new DeploymentDefSearch();
    }
    
    public SimpleSelectQuery getQuery() {
        return this._query;
    }
    
    private SimpleSelectQuery createQuery() {
        final SimpleSelectQuery query = new SimpleSelectQuery(DeploymentMappingFactory.getLoaderMap());
        return query;
    }
    
    public void addSearchParameter(final SearchKey key, final Object value, final SearchOperator op) {
        final SearchKey searchKey = key;
        final Object searchValue = value;
        final SearchOperator searchOperator = op;
        final Criteria c = this._query.getCriteria();
        // The operator receives the criteria, the key's attribute name and the value wrapped as a
        // one-element array. Each call adds another condition to the same query.
        c.add(searchOperator.buildCriteria(c, searchKey.getAttributeKey(), new Object[] { searchValue }));
    }
    
    public enum SearchKey
    {
        Name("name"), 
        Description("description");
        
        private String _attributeKey;
        
        private SearchKey(final String attributeKey) {
            this._attributeKey = attributeKey;
        }
        
        /**
         * Returns the constant's name, for example Name, whereas getAttributeKey returns the
         * property key name.
         */
        public String getName() {
            return this.name();
        }
        
        public String getAttributeKey() {
            return this._attributeKey;
        }
    }
}
