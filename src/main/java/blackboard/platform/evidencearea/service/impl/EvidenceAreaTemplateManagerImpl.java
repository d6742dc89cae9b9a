package blackboard.platform.evidencearea.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.SearchOperator;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.deployment.service.InstrumentManager;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.EvidenceAreaTemplateContent;
import blackboard.platform.evidencearea.service.EvidenceAreaInstrumentSearchQuery;
import blackboard.platform.evidencearea.service.EvidenceAreaProxySearchQuery;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoaderEx;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbPersister;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDeployment;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerEx;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateResponse;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateView;
import blackboard.platform.security.AccessException;

import java.sql.Connection;
import java.util.List;

/**
 * Implements both the evidence area template manager and the deployment instrument manager, so
 * this one class both checks entitlements and answers instrument lookups for the deployment
 * framework.
 */
public class EvidenceAreaTemplateManagerImpl implements EvidenceAreaTemplateManagerEx, InstrumentManager
{

  /* (non-Javadoc)
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateManager#loadById(blackboard.persist.Id)
   */
  public EvidenceAreaTemplate loadById(Id id) throws AccessException,
      KeyNotFoundException
  {
    // No entitlement is checked here, unlike persist, search and deleteById.
    try
    {
      return EvidenceAreaTemplateDbLoader.Default.getInstance().loadById(id);
    }
    catch (KeyNotFoundException e)
    {
	      // A missing key is rethrown as the declared checked exception; every other persistence
	      // failure is wrapped as unchecked.
	      throw e;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  public EvidenceAreaTemplate loadByResponseId(Id id) throws AccessException,
  KeyNotFoundException
  {
	  // Same contract as loadById: a missing response key surfaces as KeyNotFoundException and
	  // other persistence errors become RuntimeException.
	  try
	  {
	      return EvidenceAreaTemplateDbLoader.Default.getInstance().loadByResponseId(id);
	  }
	  catch (KeyNotFoundException e)
	  {
	      throw e;
	  }
	  catch (PersistenceException e)
	  {
	      throw new RuntimeException(e);
	  }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateManager#deleteById(blackboard.persist.Id)
   */
  @Override
  public void deleteById(Id id) throws PersistenceException
  {
    // The DELETE entitlement is checked before the persister runs, so an unentitled caller never
    // reaches the database.
    EvidenceAreaTemplateManagerEx.Entitlement.DELETE.checkEntitlement();
    
    EvidenceAreaTemplateDbPersister.Default.getInstance().deleteById(id);
  }
  

  /* (non-Javadoc)
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateManager#persist(blackboard.platform.evidencearea.EvidenceAreaTemplate)
   */
  public void persist(EvidenceAreaTemplate eat)
      throws AccessException, ValidationException
  {
    // An id that still needs an insert means a new template, which needs CREATE; an existing one
    // needs MODIFY instead.
    if ( PersistUtil.willRequireInsert(eat.getId()) )
    {
      EvidenceAreaTemplateManagerEx.Entitlement.CREATE.checkEntitlement();
    }
    else
    {
      EvidenceAreaTemplateManagerEx.Entitlement.MODIFY.checkEntitlement();
    }
    
    try
    {
      EvidenceAreaTemplateDbPersister.Default.getInstance().persist(eat);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateManager#search(blackboard.platform.evidencearea.service.EvidenceAreaTemplateSearch)
   */
  public List<EvidenceAreaTemplateView> search(EvidenceAreaTemplateSearch query)
      throws AccessException
  {
    // Searching needs GENERIC_VIEW, not VIEW; getViewEntitlement reports the VIEW uid.
    EvidenceAreaTemplateManagerEx.Entitlement.GENERIC_VIEW.checkEntitlement();
    
    try
    {
      return EvidenceAreaTemplateDbLoaderEx.Default.getInstance().search(query);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerEx#getViewEntitlement()
   */
  @Override
  public String getViewEntitlement()
  {
    return EvidenceAreaTemplateManagerEx.Entitlement.VIEW.getUid();
  }
  
  /**
   * Indicates whether the user has permission to copy evidence areas.
   * @return
   */
  @Override
  public boolean isCopyEntitled()
  {
    return EvidenceAreaTemplateManagerEx.Entitlement.COPY.isEntitled();
  }
  
  /**
   * Indicates whether the user has permission to create evidence areas.
   * @return
   */
  @Override
  public boolean isCreateEntitled()
  {
    return EvidenceAreaTemplateManagerEx.Entitlement.CREATE.isEntitled();
  }
  
  /**
   * Indicates whether the user has permission to view deployed evidence areas.
   * @return
   */
  @Override
  public boolean isDeploymentViewEntitled()
  {
    return EvidenceAreaTemplateManagerEx.Entitlement.DEPLOYMENT_VIEW.isEntitled();
  }
  
  /**
   * Indicates whether the user has permission to create deployed evidence areas.
   * 
   * @return
   *  <code>true</code> if the user has permission to create deployed evidence
   *  areas
   *  <code>false</code> otherwise
   */
  @Override
  public boolean isDeploymentCreateEntitled()
  {
    return EvidenceAreaTemplateManagerEx.Entitlement.DEPLOYMENT_CREATE.isEntitled();
  }
  
  /**
   * Indicates whether the user has permission to delete evidence areas.
   * 
   * @return
   *  <code>true</code> if the user has permission to delete evidence areas
   *  <code>false</code> otherwise
   */
  @Override
  public boolean isDeleteEntitled()
  {
    return EvidenceAreaTemplateManagerEx.Entitlement.DELETE.isEntitled();
  }
  
  /**
   * Indicates whether the user has permission to modify any evidence area
   * or deployed evidence area.
   * 
   * @return
   * <code>true</code> if the user has permission to modify any evidence area
   * or deployed evidence area
   * <code>false</code> otherwise
   */
  @Override
  public boolean isModifyEntitled()
  {
    return EvidenceAreaTemplateManagerEx.Entitlement.MODIFY.isEntitled();
  }
  
  /** 
   * Indicates whether the user has permission to modify the specified
   * context's evidence area or deployed evidence areas.
   * 
   * @return <code>true</code> if the user has the
   *         necessary permission to modify the specified context's evidence 
   *         area or deployed evidence areas 
   * <br>             
   *         <code>false</code> otherwise
   */
  @Override
  public boolean isModifyEntitled(Id contextId)
  {
    return EvidenceAreaTemplateManagerEx.Entitlement.MODIFY.isEntitled(contextId);
  }  
  
   /**
   * Indicates whether the user has permisions for the move action.
   * 
   * @return
   *  <code>true</code> if the user has permission to move the resource;
   *  <code>false</code> otherwise
   */
  @Override
  public boolean isMoveEntitled()
  {
    return EvidenceAreaTemplateManagerEx.Entitlement.MOVE.isEntitled();
  }
  
 /**
   * Indicates whether the user has permission to view any evidence area
   * or deployed evidence area.
   * 
   * @return
   *  <code>true</code> if the user has permission to view evidence areas
   *  or deployed evidence areas
   *  <code>false</code> otherwise
   */
  @Override
  public boolean isViewEntitled()
  {
    return EvidenceAreaTemplateManagerEx.Entitlement.VIEW.isEntitled();
  }
  
  /**
   * Indicates whether the user has permission to view any system evidence area
   * in the system container.
   * 
   * @return
   * <code>true</code> if the user has permission to view the system evidence area
   * <code>false</code> otherwise
   */
  @Override
  public boolean isSystemViewEntitled()
  {
    return EvidenceAreaTemplateManagerEx.Entitlement.SYSTEM_VIEW.isEntitled();
  }
  
  @Override
  public String getView360ReportEntitlement()
  {
    return Entitlement.VIEW_360_REPORT.getUid();
  }
  
  /**
   * Indicates whether the user has permission to view the 360 report.
   * 
   * @return
   *     <code>true</code> if the user has the 360 report view permission
   *     <code>false</code> otherwise
   */
  @Override
  public boolean isView360ReportEntitled()
  {
    return Entitlement.VIEW_360_REPORT.isEntitled();
  }

  @Override
  public Instrument loadByInstrumentKey(String appKey, Connection con)
  {
    // Instrument lookup never throws: both a missing key and any other persistence failure give
    // null, so callers must check for null.
    try {
      return EvidenceAreaTemplateDbLoaderEx.Default.getInstance().loadByInstrumentKey(appKey, con);
    } catch ( KeyNotFoundException knfe ) {
      return null;
    } catch ( PersistenceException pe ) {
      return null;
    }
  }

  @Override
  public List<Instrument> loadByUserId(Id userId, SearchField searchField, SearchOperator searchOperator, String searchText)
  {
    List<Instrument> instrumentList = null;
    try {
      EvidenceAreaInstrumentSearchQuery query = new EvidenceAreaInstrumentSearchQuery(userId);
      // With no searchField the query is filtered by user only, and searchOperator and searchText
      // are ignored.
      if(searchField != null){
        query.addCriteria(searchField, searchOperator, searchText);
      }
      EvidenceAreaTemplateDbLoaderEx loader = EvidenceAreaTemplateDbLoaderEx.Default.getInstance();
      instrumentList = loader.searchInstrument(query);
    } catch ( KeyNotFoundException e ) {
      throw new RuntimeException("Error loading portfolio template by user", e);
    } catch ( PersistenceException e ) {
      throw new RuntimeException("Error loading portfolio template by user", e);
    }
    
    return instrumentList;
  }

  @Override
  public List<Instrument> loadByUserIdAndInstantEvaInd(Id userId, SearchField searchField, SearchOperator searchOperator, String searchText)
  {
    List<Instrument> instrumentList = null;
    try {
      EvidenceAreaInstrumentSearchQuery query = new EvidenceAreaInstrumentSearchQuery(userId);
      if(searchField != null){
        query.addCriteria(searchField, searchOperator, searchText);
      }
      // The InstantEvalInd = false filter is added with or without a search field.
      //Getting the searchFilter and SearchOperator
      SearchField searchFi = SearchField.valueOf( SearchField.InstantEvalInd.getName() );
      SearchOperator searchOp = SearchOperator.valueOf( SearchOperator.Equals.name() );
      query.addCriteria(searchFi, searchOp, false);
      EvidenceAreaTemplateDbLoaderEx loader = EvidenceAreaTemplateDbLoaderEx.Default.getInstance();
      instrumentList = loader.searchInstrument(query);
    } catch ( KeyNotFoundException e ) {
      throw new RuntimeException("Error loading portfolio template by user", e);
    } catch ( PersistenceException e ) {
      throw new RuntimeException("Error loading portfolio template by user", e);
    }
    
    return instrumentList;
  }
  @Override
  public InstrumentType getInstrumentType()
  {
    return EvidenceAreaInstrumentType.getInstrumentType();
  }

  @Override
  public boolean canHandle(InstrumentType it)
  {
    // Instrument types are matched by key, not by object identity; a null argument throws
    // NullPointerException.
    return it.getKey().equals(EvidenceAreaInstrumentType.getInstrumentType().getKey());
  }
  
  /**
   * Returns whether an EvidenceAreaTemplate has deployments 
   * 
   * @param evidenceAreaTemplate the EvidenceAreaTemplate
   */
  @Override
  public boolean hasDeployments(EvidenceAreaTemplate evidenceAreaTemplate)
  {
    // A null template or one with an unset id is rejected before any query, because the deployment
    // lookup needs a stored id.
    if ( evidenceAreaTemplate == null || !evidenceAreaTemplate.getId().isSet() ) 
    {
      throw new IllegalArgumentException();
    }
    
    List<EvidenceAreaTemplateDeployment> deployments;
    try {
      deployments = EvidenceAreaTemplateDbLoaderEx.Default.getInstance()
                                                          .loadDeploymentsById(evidenceAreaTemplate.getId());
      // A null list from the loader is treated the same as an empty one, meaning no deployments.
      if(deployments == null || deployments.isEmpty()){
        return false;
      }
      else{
        return true;
      }
      
    } catch ( KeyNotFoundException e ) {
      throw new RuntimeException(e);
    } catch ( PersistenceException e ) {
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public boolean hasProxyDeployments(EvidenceAreaTemplate evidenceAreaTemplate) throws PersistenceException 
  {
    // Same precondition as hasDeployments: the template must already have a stored id.
    if ( evidenceAreaTemplate == null || !evidenceAreaTemplate.getId().isSet() ) 
    {
      throw new IllegalArgumentException();
    }
    
    List<EvidenceAreaTemplate> deployments;
    try {
      // Unlike the Connection overload, this query is built from the whole template and runs
      // without a caller-supplied connection.
      EvidenceAreaProxySearchQuery query = new EvidenceAreaProxySearchQuery(evidenceAreaTemplate);
      deployments = EvidenceAreaTemplateDbLoaderEx.Default.getInstance()
                                                          .loadProxyDeployments(query);
      if(deployments == null || deployments.isEmpty()){
        return false;
      }
      else{
        return true;
      }
      
    } catch ( KeyNotFoundException e ) {
      // Only KeyNotFoundException is wrapped; other persistence errors pass through as the
      // declared PersistenceException.
      throw new RuntimeException(e);
    } 
  }
  
  @Override
  public boolean hasProxyDeployments(Id workContextId, Connection con) throws PersistenceException 
  {
    // The work context id must be non-null and set, or IllegalArgumentException is thrown before
    // the query runs.
    if ( workContextId == null || !workContextId.isSet() ) 
    {
      throw new IllegalArgumentException();
    }
    
    List<EvidenceAreaTemplate> deployments;
    try {
      EvidenceAreaProxySearchQuery query = new EvidenceAreaProxySearchQuery(workContextId);
      deployments = EvidenceAreaTemplateDbLoaderEx.Default.getInstance()
                                                          .loadProxyDeployments(query, con);
      if(deployments == null || deployments.isEmpty()){
        return false;
      }
      else{
        return true;
      }
      
    } catch ( KeyNotFoundException e ) {
      throw new RuntimeException(e);
    } 
  }

  /**
   * Adds a deployment to an evidence area template
   * 
   * @param templateId the templateId
   * @param deploymentId the deploymentId
   * @param con the Connection
   */
  @Override
  public void addEvidenceAreaDeployment(Id templateId, Id deploymentId, Connection con)
  {
    try 
    {
      EvidenceAreaTemplateDbPersister persister = EvidenceAreaTemplateDbPersister.Default.getInstance();
      // No entitlement is checked here; the link is written on the given connection, so the
      // caller's transaction decides whether it commits.
      persister.addEvidenceAreaDeployment(templateId, deploymentId, con);
    } 
    catch ( PersistenceException e ) 
    {
      throw new RuntimeException(e);
    } catch ( ValidationException e ) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Loads a list of evidence area templates associated with a given portfolio template
   * object
   * 
   * @param ptId the portfolio template Id
   * @param con the Connection
   *
   */
  @Override
  public List<EvidenceAreaTemplate> loadByParentPortfolioTemplateId(Id ptId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    return EvidenceAreaTemplateDbLoader.Default.getInstance()
                                               .loadByParentPortfolioTemplateId(ptId, con);
  }
  
  /**
   * Loads the evidence area templates associated with the given parent
   * portfolio page template.
   * @param pageTemplateId
   * @param con
   * @return
   * @throws PersistenceException
   */
  @Override
  public List<EvidenceAreaTemplate> loadByParentPortfolioPageTemplateId(Id pageTemplateId, Connection con)
    throws PersistenceException 
  {
    return EvidenceAreaTemplateDbLoader.Default.getInstance()
                                               .loadByParentPortfolioPageTemplateId(pageTemplateId, con);
  }
  
  /**
   * Loads the content part of a EvidenceAreaTemplate based on its id.
   *
   * @param contentId the id of the <code>EvidenceAreaTemplateContent</code>
   * @return The <code>EvidenceAreaTemplateContent</code> with the given id.
   */
  @Override
  public EvidenceAreaTemplateContent loadContentById(Id contentId) 
  {
    try
    {
      return EvidenceAreaTemplateContentDAO.getInstance().loadById(contentId);
    }
    catch (KeyNotFoundException e)
    {
      // A missing content id becomes an unchecked PersistenceRuntimeException, so callers get no
      // checked error to handle.
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * Gets EvidenceAreaTemplateContent list by parent evidence area template Id.
   *
   * @param templateId the id of the <code>EvidenceAreaTemplate</code>
   * @return The <code>List<EvidenceAreaTemplateContent></code> evidence area content
   *         associated with it.
   */
  @Override
  public List<EvidenceAreaTemplateContent> loadContentByTemplateId(Id templateId)
  {
    return EvidenceAreaTemplateContentDAO.getInstance().getByTemplateId(templateId);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerEx#saveContent(blackboard.platform.evidencearea.EvidenceAreaTemplateContent)
   */
  @Override
  public void saveContent(EvidenceAreaTemplateContent contentArtifact)
  {
    EvidenceAreaTemplateContentDAO.getInstance().persist(contentArtifact);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerEx#removeContentById(blackboard.persist.Id)
   */
  @Override
  public void removeContentById(Id contentArtifactId)
  {
	    
	  EvidenceAreaTemplateContentDAO.getInstance().deleteById(contentArtifactId);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerEx#saveContent(java.util.List)
   */
  @Override
  public void saveContent(final List<EvidenceAreaTemplateContent> contentList)
  {
    String txName = "EvidenceAreaTemplateManagerImpl.saveContent(List<EvidenceAreaTemplateContent>)";
    
    try
    {
      // All items are saved in one transaction, so either every item and its order is stored or
      // none is.
      ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction(txName)
      {
        @Override
        public void run(Connection con)
        {
          // Display order is rewritten from list position, counting from 1: the third element gets
          // order 3. An empty list saves nothing.
          for(int i = 0; i < contentList.size(); i++)
          {
            EvidenceAreaTemplateContent content = contentList.get(i);
            content.setDisplayOrder(i+1);
            // This calls the single-item saveContent. It gets its DAO from getInstance rather than
            // using the transaction's connection parameter.
            saveContent(content);
          }
        }
      }, true);
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    catch(ValidationException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
    * Gets all the evidence area deployments created copying evidence areas from the 
    * given portfolio deployment.
    * 
    * <p>This service assumes that the caller is already entitled to copy these 
    * objects 
    * 
    *  @param parentDeploymentId  the portfolio deployment Id of interest
    *  @return a list with all child evidence areas.
    */
  @Override
  public List<EvidenceAreaTemplateResponse> loadDeployedEvidenceAreaChildTemplates(Id parentDeploymentId, Id userId, Connection con)
  {
    try
    {
      // No entitlement is checked; per the doc comment the caller must already be entitled to
      // copy.
      return EvidenceAreaTemplateDbLoaderEx.Default.getInstance().loadDeployedEvidenceAreaChildTemplates(parentDeploymentId, userId, con);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
    
  }

  /**
    * Gets the evidence area associated with the given deployed evidence area
    * 
    *  @param deploymentId  the deployed evidence area Id of interest
    *  @return the evidence area template.
    */
  @Override
  public EvidenceAreaTemplate loadByDeploymentId(Id deploymentId) throws AccessException, KeyNotFoundException
  {
    try
    {
      EvidenceAreaTemplate eatTemplate = EvidenceAreaTemplateDbLoader.Default.getInstance().loadByDeploymentId(deploymentId);
      return eatTemplate;
    }
    catch (KeyNotFoundException knfe)
    {
      // A missing deployment is rethrown unchanged; other persistence errors are wrapped as
      // unchecked.
      throw knfe;
    } 
    catch (PersistenceException pe) 
    {
      throw new RuntimeException(pe);
    }
  }
  
  
}
