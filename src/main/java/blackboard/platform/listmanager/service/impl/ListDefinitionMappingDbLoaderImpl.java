/*
 * Loads ListDefinitionMapping rows, which link a list definition to a deployment, using the shared
 * ListDefinitionMappingDbMapFactory map, either by deployment id or through a count query that
 * tells whether a list definition is referenced by any deployment in status 'CR'. The count query
 * is a private SelectQuery that stores its answer in a field, which hasUnstartedDeployments reads
 * after running it.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DefaultIdentifiableDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.listmanager.ListDefinitionMapping;
import blackboard.platform.listmanager.service.ListDefinitionMappingDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ListDefinitionMappingDbLoaderImpl
        extends
            DefaultIdentifiableDbLoader<ListDefinitionMapping> implements ListDefinitionMappingDbLoader {

    /**
     * Create a new loader and use the default instance of the ListDefinitionMapping map
     */
    public ListDefinitionMappingDbLoaderImpl() {
        super(ListDefinitionMappingDbMapFactory.getMap());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public
            List<ListDefinitionMapping>
            loadByDeploymentId(Id deploymentId, Connection con) throws KeyNotFoundException,
                PersistenceException {

        // Selects mapping rows under the alias "ldm", filtered on the mapped deploymentId
        // property.
        SimpleSelectQuery query = new SimpleSelectQuery(ListDefinitionMappingDbMapFactory.getMap(), "ldm");

        query.addWhere("deploymentId", deploymentId);

        return super.loadList(query, con);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public
            List<ListDefinitionMapping>
            loadByDeploymentId(Id deploymentId) throws KeyNotFoundException, PersistenceException {
        // Delegates with a null connection.
        return loadByDeploymentId(deploymentId, null);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasUnstartedDeployments(Id listDefinitionId) throws PersistenceException {
    	// The query object holds the answer after it has run, so it is read back from the same
    	// instance.
    	UnstartedDeploymentsQuery unstartedDeploymentsQuery = new UnstartedDeploymentsQuery(listDefinitionId);
    	_pm.runDbQuery(unstartedDeploymentsQuery, null);
    	return unstartedDeploymentsQuery.hasUnstartedDeployments();
    }
    
    private static class UnstartedDeploymentsQuery extends SelectQuery {
    	/**
    	 * count(*) with no GROUP BY always yields one row, so processRow runs once; for example
    	 * two matching deployments give 2 and thus true, none gives 0 and thus false.
    	 */
    	private static final String SQL = "SELECT count(*) count FROM deployment_list_def dld INNER JOIN deployment d ON dld.deployment_pk1 = d.pk1 WHERE (dld.list_definition_pk1 = ?) AND (d.status = 'CR')";
    	
    	private final Id _listDefId;
    	/**
    	 * Stays false until a row is processed.
    	 */
    	private boolean _hasUnstartedDeployments;
    	
		private UnstartedDeploymentsQuery(Id listDefId) {
			_listDefId = listDefId;
		}
		
		@Override
		protected Statement prepareStatement(Connection con) throws SQLException {
	        PreparedStatement stmt = con.prepareStatement(SQL);
	
	        // Binds the list definition id to the only placeholder in the SQL.
	        Bb5Util.setId(stmt, 1, _listDefId);
	
	        return stmt;
		}
	
		@Override
		protected void processRow(ResultSet rst) throws SQLException
		{
			int count = rst.getInt("count");
			if (count > 0) {
				_hasUnstartedDeployments = true;
			} else {
				_hasUnstartedDeployments = false;
			}
		}
		
		protected boolean hasUnstartedDeployments() {
			return _hasUnstartedDeployments;
		}
    }
}
