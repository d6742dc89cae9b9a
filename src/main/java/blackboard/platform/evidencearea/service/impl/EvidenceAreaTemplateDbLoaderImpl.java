/*
 * Loads evidence area templates, plus their deployments, search views, instruments and response
 * pairs, by building queries on the template table map and running them through NewBaseDbLoader.
 * Most methods come in pairs: the overload without a Connection passes null to the overload that
 * holds the query. Results of types other than EvidenceAreaTemplate go through a QueryLoader that
 * is handed this loader. Response lookups join a small table map built in a static block.
 * Portfolio lookups join the portfolio page link and page template maps.
 */
package blackboard.platform.evidencearea.service.impl;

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
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EvidenceAreaInstrumentSearchQuery;
import blackboard.platform.evidencearea.service.EvidenceAreaProxySearchQuery;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoaderEx;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDeployment;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDeploymentDbMap;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateResponse;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateView;
import blackboard.platform.portfolio.service.InstrumentResponseQuery;
import blackboard.platform.portfolio.service.InstrumentResponseView;
import blackboard.platform.portfolio.service.impl.PortfolioPageEvidenceAreaTemplateDbMap;
import blackboard.platform.portfolio.service.impl.PortfolioPageTemplateDbMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the {@link EvidenceAreaTemplateDbLoaderEx} interface.
 * 
 */
public class EvidenceAreaTemplateDbLoaderImpl extends NewBaseDbLoader<EvidenceAreaTemplate>
  implements EvidenceAreaTemplateDbLoaderEx
{
  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#loadById(blackboard.persist.Id)
   */
  @Override
  public EvidenceAreaTemplate loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return this.loadById(id, null);
  }

  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public EvidenceAreaTemplate loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EvidenceAreaTemplateDbMap.MAP);

    Criteria c = query.getCriteria();
    // Matches the primary key, so loadObject expects at most one row.
    c.add(c.equal("id", id));

    return loadObject(query, con);
  }
  
  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#loadByInstrumentKey(java.lang.String)
   */
  @Override
  public EvidenceAreaTemplate loadByInstrumentKey(String instrumentKey) throws KeyNotFoundException, PersistenceException
  {
    return this.loadByInstrumentKey(instrumentKey, null);
  }
  
  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#loadByInstrumentKey(java.lang.String, java.sql.Connection)
   */
  @Override
  public EvidenceAreaTemplate loadByInstrumentKey(String instrumentKey, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EvidenceAreaTemplateDbMap.MAP);

    Criteria c = query.getCriteria();
    // The null-parent condition keeps only top-level templates. loadFamilyByInstrumentKey drops
    // that condition to return every row that carries the key.
    c.add(
      c.and(
        c.equal("instrumentKey", instrumentKey),
        c.isNull("parentId")
        ));

    return loadObject(query, con);
  }

  @Override
  public List<EvidenceAreaTemplate> loadByParentId(Id parentId)
      throws KeyNotFoundException, PersistenceException {
    return this.loadByParentId(parentId, null);
  }

  @Override
  public List<EvidenceAreaTemplate> loadByParentId(Id parentId, Connection con)
      throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(EvidenceAreaTemplateDbMap.MAP);
    // Returns the child templates whose parentId equals the given id.
    query.addWhere("parentId", parentId);
    
    return super.loadList(query, con);
  }
  
  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#loadParentByWorkContextId(blackboard.persist.Id)
   */
  @Override
  public List<EvidenceAreaTemplate> loadParentByWorkContextId(Id workContextId)
      throws KeyNotFoundException, PersistenceException {
    return this.loadParentByWorkContextId(workContextId, null);
  }

  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#loadParentByWorkContextId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public List<EvidenceAreaTemplate> loadParentByWorkContextId(Id workContextId, Connection con)
      throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(EvidenceAreaTemplateDbMap.MAP);
    query.addWhere("workContextId", workContextId);
    // Combined with the work context filter, this keeps only top-level templates of that context.
    query.addNullWhere("parentId");
    
    return super.loadList(query, con);
  }

  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#loadFamilyByInstrumentKey(java.lang.String)
   */
  @Override
  public List<EvidenceAreaTemplate> loadFamilyByInstrumentKey(String key)
      throws KeyNotFoundException, PersistenceException {
    return this.loadFamilyByInstrumentKey(key, null);
  }

  @Override
  public List<EvidenceAreaTemplate> loadFamilyByInstrumentKey(String key, Connection con)
      throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(EvidenceAreaTemplateDbMap.MAP);
    Criteria c = query.getCriteria();
    // There is no parentId condition here, so parent and child templates with the key are returned
    // together.
    c.add(c.equal("instrumentKey", key));
    
    return this.loadList(query, con);
  }

  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#loadAll()
   */
  @Override
  public List<EvidenceAreaTemplate> loadAll() throws KeyNotFoundException,
      PersistenceException {
    return this.loadAll(null);
  }

  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#loadAll(java.sql.Connection)
   */
  @Override
  public List<EvidenceAreaTemplate> loadAll(Connection con)
      throws KeyNotFoundException, PersistenceException {
    // With no criteria set, this loads every template row.
    SimpleSelectQuery query = new SimpleSelectQuery(EvidenceAreaTemplateDbMap.MAP);
    
    return this.loadList(query, con);
  }

  @Override
  public List<EvidenceAreaTemplate> loadProxyDeployments(EvidenceAreaProxySearchQuery query)
      throws KeyNotFoundException, PersistenceException {
    return this.loadProxyDeployments(query, null);
  }

  @Override
  public List<EvidenceAreaTemplate> loadProxyDeployments(EvidenceAreaProxySearchQuery query, Connection con) 
      throws KeyNotFoundException, PersistenceException {
    // The search object supplies the complete query; this method only runs it.
    return this.loadList(query.getQuery(), con);
  }

  @Override
  public List<EvidenceAreaTemplateDeployment> loadDeploymentsById(Id templateId)
      throws KeyNotFoundException, PersistenceException {
    return this.loadDeploymentsById(templateId, null);
  }

  @Override
  public List<EvidenceAreaTemplateDeployment> loadDeploymentsById(Id templateId, Connection con)
      throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(EvidenceAreaTemplateDeploymentDbMap.MAP);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("evidenceAreaTemplateId", templateId));
    // A QueryLoader is used because the rows map to EvidenceAreaTemplateDeployment, not the type
    // this loader is declared for. This loader is passed in to execute the query.
    return new QueryLoader<EvidenceAreaTemplateDeployment>().loadList(this, query, con);
  }

  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#search(blackboard.platform.evidencearea.service.EvidenceAreaTemplateSearch, java.sql.Connection)
   */
  @Override
  public List<EvidenceAreaTemplateView> search(EvidenceAreaTemplateSearch query, Connection con)
      throws KeyNotFoundException, PersistenceException {
    // Same pattern as the deployment lookup: the search object builds the query and the
    // QueryLoader maps the rows to views.
    return new QueryLoader<EvidenceAreaTemplateView>().loadList(this, query.getQuery(), con); 
  }

  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#search(blackboard.platform.evidencearea.service.EvidenceAreaTemplateSearch)
   */
  @Override
  public List<EvidenceAreaTemplateView> search(EvidenceAreaTemplateSearch query)
      throws KeyNotFoundException, PersistenceException {
    return this.search(query, null);
  }

  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#searchInstrument(blackboard.platform.evidencearea.service.EvidenceAreaInstrumentSearchQuery)
   */
  @Override
  public List<Instrument> searchInstrument(EvidenceAreaInstrumentSearchQuery query)
      throws KeyNotFoundException, PersistenceException {
    return this.searchInstrument(query, null);
  }

  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#searchInstrument(blackboard.platform.evidencearea.service.EvidenceAreaInstrumentSearchQuery, java.sql.Connection)
   */
  @Override
  public List<Instrument> searchInstrument(EvidenceAreaInstrumentSearchQuery query, Connection con)
      throws KeyNotFoundException, PersistenceException {
    // Rows map to Instrument, so they also go through a QueryLoader.
    return new QueryLoader<Instrument>().loadList(this, query.getQuery(), con);
  }

  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#loadByResponseId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public EvidenceAreaTemplate loadByResponseId(Id id, Connection con) 
      throws KeyNotFoundException, PersistenceException {
    SimpleJoinQuery query = new SimpleJoinQuery(EvidenceAreaTemplateDbMap.MAP, "e");
    query.setSingleObject(true);
    // Joins the deployment link d where d.evidenceAreaTemplateId = e.id.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaTemplateDeploymentDbMap.MAP, "d", 
        "evidenceAreaTemplateId", 
        "id", false);
    
    // Joins response r where r.deploymentId = d.deploymentId. The path runs from a response id to
    // its deployment and then to the template linked to that deployment. The criteria come from
    // the value this addJoin returns.
    Criteria c =
        query.addJoin(SimpleJoinQuery.JoinType.Inner, RESPONSE_MAP, "r", ResponseDef.DEPLOYMENT_PK1, "d", 
            "deploymentId", false).getCriteria();
    
    c.add(c.createBuilder("r").equal(ResponseDef.ID, id));
    return this.loadObject(query, con);
  }
  
  @Override
  public EvidenceAreaTemplate loadByResponseId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return this.loadByResponseId(id, null);
  }
  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#doesProxyExist(blackboard.persist.Id, blackboard.persist.Id)
   */
  @Override
  public boolean doesProxyExist(Id evidenceAreaTemplateId, Id proxyWorkContext)
      throws PersistenceException {
    SimpleJoinQuery query = new SimpleJoinQuery(EvidenceAreaTemplateDbMap.MAP, "eat");
    // Joins the link rows, eatd.evidenceAreaTemplateId = eat.id, then the deployments, dep.id =
    // eatd.deploymentId.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaTemplateDeploymentDbMap.MAP, "eatd", 
        "evidenceAreaTemplateId", "id", false);
    
    query.addJoin(SimpleJoinQuery.JoinType.Inner, DeploymentMappingFactory.getLoaderMap(), "dep", "id", 
        "eatd", "deploymentId", false);
    
    Criteria c = query.getCriteria();
    // Matches the template itself or any template whose parent it is. Together with the context
    // filter, true means the template or one of its children is deployed in the given work
    // context.
    c.add(c.createBuilder("eat").or(
        c.createBuilder("eat").equal("parentId", evidenceAreaTemplateId),
        c.createBuilder("eat").equal("id", evidenceAreaTemplateId)
    ));
    c.add(c.createBuilder("dep").equal("contextId", proxyWorkContext));
    // Loads the matching rows only to test whether any exist.
    List<EvidenceAreaTemplate> ptList = this.loadList(query, null);
    
    return !ptList.isEmpty();
  }

  @Override
  public List<EvidenceAreaTemplateResponse> loadDeployedEvidenceAreaChildTemplates(Id parentDeploymentId, Id userId,
      Connection con) throws PersistenceException 
  {
    EvidenceAreaInstrumentResponseQuery query = new EvidenceAreaInstrumentResponseQuery(userId, parentDeploymentId);
    // Fetches the user's responses under the child deployments of the given parent deployment.
    List<InstrumentResponseView> views = (new QueryLoader<InstrumentResponseView>()).loadList(this, query, con);
    
    List<EvidenceAreaTemplateResponse> templateResponses = new ArrayList<EvidenceAreaTemplateResponse>();
    
    for (InstrumentResponseView view : views)
    {
      // Runs one more template query for each view, then pairs the loaded template with that
      // view's response id.
      templateResponses.add(new EvidenceAreaTemplateResponse(
          this.loadById(view.getEvidenceAreaTemplateId()), view.getResponseId()));
    }
    
    return templateResponses;
  }

  @Override
  public EvidenceAreaTemplate loadByDeploymentId(Id deploymentId) throws KeyNotFoundException, PersistenceException
  {
    return this.loadByDeploymentId(deploymentId, null);
  }

  @Override
  public EvidenceAreaTemplate loadByDeploymentId(Id deploymentId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(EvidenceAreaTemplateDbMap.MAP, "a");
    // Joins the deployment link b where b.evidenceAreaTemplateId = a.id. The filter below is on
    // deploymentId, a field of that link map.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaTemplateDeploymentDbMap.MAP, "b",
        "evidenceAreaTemplateId", "id", false);
    query.setSingleObject(true);
    
    Criteria criteria = query.getCriteria();
    CriterionBuilder cb = criteria.createBuilder();
    // The builder is created without an alias, unlike the aliased builders elsewhere in this
    // class.
    criteria.add(cb.equal("deploymentId", deploymentId));
    
    return super.loadObject(query, con);
  }

  /**
   * Narrows the evidence-area response query for one user to deployments whose parentDeploymentId
   * is the given id. It depends on alias d from the base query.
   */
  private static class EvidenceAreaInstrumentResponseQuery extends InstrumentResponseQuery
  {
    public EvidenceAreaInstrumentResponseQuery(Id userId, Id deploymentId)
    {
      super(QueryType.EVIDENCE_AREA, userId);
      
      CriterionBuilder builder = this.getCriteria().createBuilder("d");
      this.getCriteria().add(builder.equal("parentDeploymentId", deploymentId));
    }
  }
  
  /**
   * The map is built in the static block below with only the two columns that the response join
   * needs.
   */
  private static DbObjectMap RESPONSE_MAP = null;
  static
  {
    // Maps deployment_response: pk1 becomes the response id and deployment_pk1 becomes its
    // deployment id.
    RESPONSE_MAP = new ReflectionObjectMap(ResponseImpl.class, "deployment_response");
    RESPONSE_MAP.addMapping(
        new DbIdMapping(ResponseDef.ID, ResponseImpl.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    RESPONSE_MAP.addMapping(
        new DbIdMapping(ResponseDef.DEPLOYMENT_PK1, Deployment.DATA_TYPE, "deployment_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
  
  /**
   * Property names for RESPONSE_MAP. ID is taken from BbObjectDef.
   */
  private interface ResponseDef extends BbObjectDef
  {
    static final String DEPLOYMENT_PK1 = "deploymentId";
  }

  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#loadByParentPortfolioTemplateId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public List<EvidenceAreaTemplate> loadByParentPortfolioTemplateId(Id ptId, Connection con)
      throws KeyNotFoundException, PersistenceException 
  {
    // transformRow keeps only the template at position 0 of each row, so the joined objects are
    // never returned.
    SimpleJoinQuery query = new SimpleJoinQuery(EvidenceAreaTemplateDbMap.MAP, "eat"){
      @Override
      protected Object transformRow(List<Object> row)
      {
        EvidenceAreaTemplate obj = (EvidenceAreaTemplate)row.get(0);

        return obj;
      }
    };
    // Path: map.evidenceAreaTemplateId = eat.id, then pg.id = map.portfolioPageTemplateId, then a
    // filter on pg.portfolioTemplateId. This selects templates placed on any page of the given
    // portfolio template.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageEvidenceAreaTemplateDbMap.MAP, "map", 
        "evidenceAreaTemplateId", 
        "id", false);
    
    query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageTemplateDbMap.MAP, "pg", 
        "id", "map", 
        "portfolioPageTemplateId", false);
    
    Criteria c = query.getCriteria();
    c.add(c.createBuilder("pg").equal("portfolioTemplateId", ptId));
    
    return super.loadList(query, con);
  }

  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader#loadByParentPortfolioPageTemplateId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public List<EvidenceAreaTemplate> loadByParentPortfolioPageTemplateId(Id pageTemplateId, Connection con)
      throws PersistenceException {
    SimpleJoinQuery query = new SimpleJoinQuery(EvidenceAreaTemplateDbMap.MAP, "eat");
    // Only the page link table is needed here, because the filter is on the page template id that
    // the link row itself holds.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageEvidenceAreaTemplateDbMap.MAP, "eemap", 
        "evidenceAreaTemplateId", 
        "id", false);
    
    Criteria c = query.getCriteria();
    c.add(c.createBuilder("eemap").equal("portfolioPageTemplateId", pageTemplateId));
    query.setSingleObject(true);
    return super.loadList(query, con);
  }
}
