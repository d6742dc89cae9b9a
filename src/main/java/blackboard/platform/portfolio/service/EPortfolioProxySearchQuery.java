/*
 * Builds a select query for ePortfolio templates that are linked, through a template-deployment
 * table, to deployments in a different work context. It can be built from a template or from a
 * work context id. From a template, it matches templates sharing that template's instrument key
 * and excludes deployments in the template's own work context. From a work context id, it matches
 * templates of that context and excludes deployments in the same context. Callers run the private
 * SearchQuery returned by getQuery, and each row becomes an EPortfolioTemplate.
 */
package blackboard.platform.portfolio.service;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.deployment.service.impl.DeploymentMappingFactory;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.service.impl.EPortfolioTemplateDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EPortfolioProxySearchQuery
{
   /**
    * Aliases for the generated SQL; the join conditions hard-code t, a and d, so these values must
    * stay in step with those literals.
    */
   public static final String TEMPLATE_ALIAS = "t";
   public static final String TEMPLATE_DEPLOYMENT_ALIAS = "a";
   public static final String DEPLOYMENT_ALIAS = "d";

   private final SearchQuery _query;

   /**
    * Constructor
    * 
    * @param template Template
    */
   public EPortfolioProxySearchQuery(EPortfolioTemplate template)
   {
      _query = new SearchQuery(template);
   }
   
   /**
    * Constructor
    * 
    * @param workContextId Work context Id
    */
   public EPortfolioProxySearchQuery(Id workContextId)
   {
      _query = new SearchQuery(workContextId);
   }

   /**
    * Get the SelectQuery that matches criteria that has been added through
    * this SearchQuery.
    * 
    * @return select query
    */
   public SelectQuery getQuery()
   {
      return _query;
   }

   /**
    * Private Search Query to generate the PreparedStatement
    */
   private static class SearchQuery extends UnmarshallSelectQuery
   {
	   /**
	    * Each constructor sets exactly one of these and leaves the other null; prepareStatement
	    * tests _template for null to pick the WHERE clause and the bind values.
	    */
	   private EPortfolioTemplate _template;
	   private Id _workContextId;
	   
      /**
       * Constructor
       * 
       * @param template Template
       */
      public SearchQuery(EPortfolioTemplate template)
      {
    	// Rejects a null template, or one whose id is not set, with IllegalArgumentException.
    	if(template == null || !template.getId().isSet())
    	{
    		throw new IllegalArgumentException();
    	}
    	
    	_template = template;
      }
      
      /**
       * Constructor
       * 
       * @param workContextId Work context Id
       */
      public SearchQuery(Id workContextId)
      {
    	if(workContextId == null || !workContextId.isSet())
    	{
    		throw new IllegalArgumentException();
    	}
    	
    	_workContextId = workContextId;
      }

      @Override
      protected Statement prepareStatement(Connection con) throws SQLException
      {
         StringBuilder sb = new StringBuilder();
         // No DISTINCT is used, so a template linked to several qualifying deployments is returned
         // once per deployment.
         sb.append("SELECT ");
         String templateColumns = EPortfolioTemplateDbMap.MAP.getSelectColumnListSql(TEMPLATE_ALIAS);
         sb.append(templateColumns);
         sb.append(" FROM ");
         sb.append(EPortfolioTemplateDbMap.MAP.getTableName(TEMPLATE_ALIAS));
         sb.append(" INNER JOIN ");
         sb.append(EPortfolioTemplateDeploymentDbMap.MAP.getTableName(TEMPLATE_DEPLOYMENT_ALIAS));
         sb.append(" ON t.pk1 = a.prtfl_tmplt_pk1 ");
         sb.append(" INNER JOIN ");
         sb.append(DeploymentMappingFactory.getPersisterMap().getTableName(DEPLOYMENT_ALIAS));
         sb.append(" ON a.deployment_pk1 = d.pk1 ");
         // This placeholder sits in the join condition and is always bound first; the WHERE
         // placeholder that follows is bound second.
         sb.append(" AND d.work_ctx_pk1 != ? ");
         if(_template != null)
         {
        	 sb.append("WHERE t.instrument_key = ? ");
         }
         else
         {
        	 sb.append("WHERE t.work_ctx_pk1 = ? ");
         }
         
         int bindIndex = 0;
         
         PreparedStatement stmt = con.prepareStatement(sb.toString());
         // For a template, the join excludes the template's own work context and the WHERE matches
         // its instrument key. For a work context id, the same id fills both, so templates of that
         // context are kept only when deployed to other contexts.
         if(_template != null)
         {
             Bb5Util.setId(stmt, ++bindIndex, _template.getWorkContextId());
             DbUtil.setString(stmt, ++bindIndex, _template.getInstrumentKey());
         }
         else
         {
             Bb5Util.setId(stmt, ++bindIndex, _workContextId);
             Bb5Util.setId(stmt, ++bindIndex, _workContextId);
         }
         return stmt;
      }

      @Override
      protected void processRow(ResultSet rst) throws SQLException, PersistenceException
      {
         // The unmarshaller is created and initialised from the first row's result set, then
         // reused.
         if (_um == null)
         {
            _um = createUnmarshaller();
            _um.init(getContainer(), rst);
         }

         EPortfolioTemplate ePortfolio = (EPortfolioTemplate)_um.unmarshall();

         addResult(ePortfolio);
      }

      @Override
      protected DbUnmarshaller createUnmarshaller()
      {
         return new DbBbObjectMapUnmarshaller(EPortfolioTemplateDbMap.MAP, TEMPLATE_ALIAS);
      }
   }
}
