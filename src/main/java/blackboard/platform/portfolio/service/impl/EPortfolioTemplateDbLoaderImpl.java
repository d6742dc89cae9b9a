/*
 * Loads portfolio templates and rows linked to them through the persistence framework. Each public
 * query has a short form that passes a null connection to a long form taking a Connection. The
 * long form builds a select or join query over a mapping and runs it. That mapping is MAP from
 * EPortfolioTemplateDbMap, the template-deployment link mapping, the deployment loader mapping, or
 * the response mapping built here. Templates come back through the base loadObject or loadList,
 * and other result types through a QueryLoader typed for them with this loader passed in. The
 * queries treat a template whose parentId is null as a parent, and templates whose parentId holds
 * its id as that parent's children.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.BbObjectDef;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.service.impl.DeploymentMappingFactory;
import blackboard.platform.deployment.service.impl.ResponseImpl;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.service.EPortfolioInstrumentSearchQuery;
import blackboard.platform.portfolio.service.EPortfolioProxySearchQuery;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbLoaderEx;
import blackboard.platform.portfolio.service.EPortfolioTemplateDeployment;
import blackboard.platform.portfolio.service.EPortfolioTemplateDeploymentDbMap;
import blackboard.platform.portfolio.service.EPortfolioTemplateSearch;
import blackboard.platform.portfolio.service.EPortfolioTemplateView;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.List;

public class EPortfolioTemplateDbLoaderImpl extends NewBaseDbLoader<EPortfolioTemplate> implements
                                                                                       EPortfolioTemplateDbLoaderEx
{
  public EPortfolioTemplate loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, (Connection) null);
  }

  /**
   * Filters on the id property, which MAP binds to column pk1, and loads one template with all
   * columns of the full mapping.
   */
  public EPortfolioTemplate loadById(Id id, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EPortfolioTemplateDbMap.MAP);
    Criteria c = query.getCriteria();
    c.add(c.equal("id", id));
    return loadObject(query, connection);
  }

  public EPortfolioTemplate loadByInstrumentKey(String key) throws KeyNotFoundException, PersistenceException
  {
    return loadByInstrumentKey(key, (Connection) null);
  }

  public EPortfolioTemplate loadByInstrumentKey(String key, Connection connection) 
  throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EPortfolioTemplateDbMap.MAP);
    Criteria c = query.getCriteria();
    // The null-parentId condition keeps only the parent for this key; loadFamilyByInstrumentKey
    // shows children can carry the same key, so without it the query could match the whole family.
    c.add(c.and(c.equal("instrumentKey", key), c
                                                                             .isNull("parentId")));
    return loadObject(query, connection);
  }

  public List<EPortfolioTemplate> loadByParentId(Id parentId) throws KeyNotFoundException, PersistenceException
  {
    return loadByParentId(parentId, (Connection) null);
  }

  public List<EPortfolioTemplate> loadByParentId(Id parentId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EPortfolioTemplateDbMap.MAP);
    // Only children come back: the parent's own parent_pk1 is null, so it never equals its own id.
    query.addWhere("parentId", parentId);
    return super.loadList(query, connection);
  }

  public List<EPortfolioTemplate> loadParentByWorkContextId(Id workContextId) 
         throws KeyNotFoundException, PersistenceException
  {
    return loadParentByWorkContextId(workContextId, (Connection) null);
  }

  public List<EPortfolioTemplate> loadParentByWorkContextId(Id workContextId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EPortfolioTemplateDbMap.MAP);
    // The two conditions are combined, so a work context yields only its parent templates, not
    // their children.
    query.addWhere("workContextId", workContextId);
    query.addNullWhere("parentId");
    return super.loadList(query, connection);
  }

  public List<EPortfolioTemplate> loadFamilyByInstrumentKey(String key) throws KeyNotFoundException, PersistenceException
  {
    return loadFamilyByInstrumentKey(key, (Connection) null);
  }

  public List<EPortfolioTemplate> loadFamilyByInstrumentKey(String key, Connection connection) 
  throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EPortfolioTemplateDbMap.MAP);
    Criteria c = query.getCriteria();
    // With no parentId condition the parent and every child holding this key are returned, unlike
    // loadByInstrumentKey.
    c.add(c.equal("instrumentKey", key));
    return loadList(query, connection);
  }

  public List<EPortfolioTemplateDeployment> loadDeploymentsById(Id templateId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadDeploymentsById(templateId, (Connection) null);
  }

  public List<EPortfolioTemplate> loadProxyDeployments(EPortfolioProxySearchQuery query)
      throws KeyNotFoundException, PersistenceException
  {
    return loadProxyDeployments(query, (Connection) null);
  }

  public List<EPortfolioTemplate> loadProxyDeployments(EPortfolioProxySearchQuery query,
                                                       Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    // The search object carries a ready-built query; this method just runs it and maps each row to
    // a template.
    return loadList(query.getQuery(), connection);
  }

  public List<EPortfolioTemplateDeployment> loadDeploymentsById(Id templateId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    // These are link rows, not templates, so a QueryLoader typed for EPortfolioTemplateDeployment
    // runs the query on behalf of this loader.
    SimpleSelectQuery query = new SimpleSelectQuery(EPortfolioTemplateDeploymentDbMap.MAP);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("portfolioTemplateId", templateId));
    return new QueryLoader<EPortfolioTemplateDeployment>().loadList(this, query, connection);
  }

  /**
   * Mapping for deployment_response rows, used only by loadByResponseId; it maps only the id and
   * deploymentId columns, the two the join needs.
   */
  private static DbObjectMap RESPONSE_MAP = null;

  public EPortfolioTemplate loadByResponseId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadByResponseId(id, (Connection) null);
  }

  public EPortfolioTemplate loadByResponseId(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // Walks from response to template: template e joins link table d on d.portfolioTemplateId =
    // e.id, then response r joins d on r.deploymentId = d.deploymentId.
    SimpleJoinQuery query = new SimpleJoinQuery(EPortfolioTemplateDbMap.MAP, "e");
    query.setSingleObject(true);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, EPortfolioTemplateDeploymentDbMap.MAP, "d",
                  "portfolioTemplateId", "id",
                  false);
    Criteria c = query.addJoin(SimpleJoinQuery.JoinType.Inner, RESPONSE_MAP, "r",
                               "deploymentId", "d", ResponseDef.DEPLOYMENT_PK1,
                               false).getCriteria();
    // The builder is bound to alias r, so id here means the response's pk1, not the template's id.
    c.add(c.createBuilder("r").equal("id", id));
    return loadObject(query, con);
  }

  /**
   * Holds the property name used on the response side of the join; it must equal the deploymentId
   * property mapped in RESPONSE_MAP below.
   */
  private interface ResponseDef extends BbObjectDef
  {
    public static final String DEPLOYMENT_PK1 = "deploymentId";
  }

  /**
   * Static initializers run in textual order, so the null assignment above runs first and this
   * block then replaces it with the filled map before any method can use it.
   */
  static
  {
    RESPONSE_MAP = new ReflectionObjectMap(ResponseImpl.class, "deployment_response");
    RESPONSE_MAP.addMapping(new DbIdMapping("id", ResponseImpl.DATA_TYPE, "pk1",
        DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    RESPONSE_MAP.addMapping(new DbIdMapping("deploymentId", Deployment.DATA_TYPE,
                                            "deployment_pk1", DbMapping.Use.INPUT,
                                            DbMapping.Use.INPUT, false));
  }

  @SuppressWarnings("unchecked")
  public List<EPortfolioTemplate> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll((Connection) null);
  }

  @SuppressWarnings("unchecked")
  public List<EPortfolioTemplate> loadAll(Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    // No criteria are added, so every template row is returned, parents and children alike.
    SimpleSelectQuery query = new SimpleSelectQuery(EPortfolioTemplateDbMap.MAP);
    return loadList(query, connection);
  }

  public List<EPortfolioTemplateView> search(EPortfolioTemplateSearch query, Connection c)
      throws KeyNotFoundException, PersistenceException
  {
    // Rows are turned into view objects, not templates, so a QueryLoader typed for
    // EPortfolioTemplateView runs the caller's query.
    return new QueryLoader<EPortfolioTemplateView>().loadList(this, query.getQuery(), c);
  }

  public List<EPortfolioTemplateView> search(EPortfolioTemplateSearch query)
      throws KeyNotFoundException, PersistenceException
  {
    return search(query, (Connection) null);
  }

  public List<Instrument> searchInstrument(EPortfolioInstrumentSearchQuery query)
      throws KeyNotFoundException, PersistenceException
  {
    return searchInstrument(query, (Connection) null);
  }

  public List<Instrument> searchInstrument(EPortfolioInstrumentSearchQuery query, Connection c)
      throws KeyNotFoundException, PersistenceException
  {
    return new QueryLoader<Instrument>().loadList(this, query.getQuery(), c);
  }

  /**
   * Lists deployment records, not templates, by matching the instrument key against
   * deploymentCollectionKey in the deployment loader mapping.
   */
  public List<Deployment> getDeployments(String instrumentKey, Connection c)
      throws PersistenceException
  {
    SimpleSelectQuery ssq = new SimpleSelectQuery(DeploymentMappingFactory.getLoaderMap());
    // Named c2 because c already holds the connection parameter.
    Criteria c2 = ssq.getCriteria();
    c2.add(c2.equal("deploymentCollectionKey", instrumentKey));
    return new QueryLoader<Deployment>().loadList(this, ssq, c);
  }

  public List<Deployment> getDeployments(String instrumentKey) throws PersistenceException
  {
    return getDeployments(instrumentKey, null);
  }
  
  /**
   * Reports whether the portfolio itself or any of its children has a deployment in the given
   * context. Template pt joins link rows ptd, which join deployments dep on dep.id =
   * ptd.deploymentId. There is no Connection parameter; loadList always gets null, and the full
   * matching list is loaded only to test whether it is empty.
   */
  public boolean doesProxyExist(Id portfolioId, Id proxyWorkContext)
  throws PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(EPortfolioTemplateDbMap.MAP, "pt");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, 
                  EPortfolioTemplateDeploymentDbMap.MAP, 
                  "ptd", "portfolioTemplateId", 
                  "id", false);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, 
                  DeploymentMappingFactory.getLoaderMap(), 
                  "dep", 
                  "id", 
                  "ptd", "deploymentId", false);
    Criteria c = query.getCriteria();
    // The OR covers both cases: a child copy whose parentId is the portfolio, or the portfolio row
    // itself.
    c.add(c.createBuilder("pt").or(
        c.createBuilder("pt").equal("parentId", portfolioId),
        c.createBuilder("pt").equal("id", portfolioId)));
    // This filter is on the deployment's context, not the template's workContextId.
    c.add(c.createBuilder("dep").equal("contextId", proxyWorkContext));
    List <EPortfolioTemplate> ptList = loadList(query, null);
    return !ptList.isEmpty();
  }

  public EPortfolioTemplate loadByDeploymentId(Id deploymentId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Finds the template linked to a deployment by joining link table b on b.portfolioTemplateId =
    // a.id. The deploymentId filter below names a property that the template mapping MAP does not
    // contain.
    SimpleJoinQuery query = new SimpleJoinQuery(EPortfolioTemplateDbMap.MAP, "a");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, EPortfolioTemplateDeploymentDbMap.MAP, "b", "portfolioTemplateId",
                  "id", false);
    query.setSingleObject(true);
    Criteria criteria = query.getCriteria();
    CriterionBuilder cb = criteria.createBuilder();
    criteria.add(cb.equal("deploymentId", deploymentId));    
    return super.loadObject(query, con);
  }
}
