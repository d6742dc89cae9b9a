/*
 * Provides the service layer for portfolio templates: it checks the caller's entitlement and then
 * delegates to the template loaders and the persister. It also acts as the InstrumentManager for
 * the ePortfolio instrument type, looking up templates by instrument key, response id or user.
 * Most methods turn a checked PersistenceException into a RuntimeException; loadByInstrumentKey
 * and loadByResponseId instead return null on any failure. The isXxxEntitled methods only report
 * entitlements, while loadById, deleteById, persist and search enforce them before doing any work.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.deployment.service.InstrumentManager;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.service.EPortfolioInstrumentSearchQuery;
import blackboard.platform.portfolio.service.EPortfolioProxySearchQuery;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbLoader;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbLoaderEx;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbPersister;
import blackboard.platform.portfolio.service.EPortfolioTemplateDeployment;
import blackboard.platform.portfolio.service.EPortfolioTemplateManagerEx;
import blackboard.platform.portfolio.service.EPortfolioTemplateSearch;
import blackboard.platform.portfolio.service.EPortfolioTemplateView;
import blackboard.platform.security.AccessException;

import java.sql.Connection;
import java.util.List;

public class EPortfolioTemplateManagerImpl
  implements InstrumentManager, EPortfolioTemplateManagerEx
{
  @Override
  public EPortfolioTemplate loadById(Id id)
    throws AccessException, KeyNotFoundException
  {
    // The entitlement is checked before the load. A missing id is rethrown as a
    // KeyNotFoundException, and other persistence failures become unchecked.
    Entitlement.GENERIC_VIEW.checkEntitlement();
    try
    {
      EPortfolioTemplate instrument = EPortfolioTemplateDbLoader.Default.getInstance().loadById(id);
      
      return instrument;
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
  
  @Override
  public void deleteById(Id id)
    throws PersistenceException
  {
    // The persister is called without a connection, so the delete runs in a transaction of its
    // own.
    Entitlement.DELETE.checkEntitlement();
    EPortfolioTemplateDbPersister.Default.getInstance().deleteById(id);
  }
  
  @Override
  public void persist(EPortfolioTemplate eat)
    throws AccessException, ValidationException
  {
    // The required entitlement depends on the id: a template whose id still needs an insert needs
    // CREATE, while one that is already stored needs MODIFY.
    if (PersistUtil.willRequireInsert(eat.getId())) {
      Entitlement.CREATE.checkEntitlement();
    } else {
      Entitlement.MODIFY.checkEntitlement();
    }
    try
    {
      // A ValidationException passes through unchanged, and only persistence failures are wrapped.
      EPortfolioTemplateDbPersister.Default.getInstance().persist(eat);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public List<EPortfolioTemplateView> search(EPortfolioTemplateSearch query)
    throws AccessException
  {
    Entitlement.GENERIC_VIEW.checkEntitlement();
    try
    {
      List<EPortfolioTemplateView> views = EPortfolioTemplateDbLoaderEx.Default.getInstance().search(query);
      
      return views;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public boolean isViewDeploymentEntitled()
  {
    // This returns true without consulting any entitlement.
    return true;
  }
  
  @Override
  public boolean isCopyEntitled()
  {
    return Entitlement.COPY.isEntitled();
  }
  
  @Override
  public boolean isCreateEntitled()
  {
    return Entitlement.CREATE.isEntitled();
  }
  
  @Override
  public boolean isDeploymentViewEntitled()
  {
    return Entitlement.DEPLOYMENT_VIEW.isEntitled();
  }
  
  @Override
  public boolean isDeploymentCreateEntitled()
  {
    return Entitlement.DEPLOYMENT_CREATE.isEntitled();
  }
  
  @Override
  public boolean isDeleteEntitled()
  {
    return Entitlement.DELETE.isEntitled();
  }
  
  @Override
  public boolean isModifyEntitled()
  {
    return Entitlement.MODIFY.isEntitled();
  }
  
  @Override
  public boolean isModifyEntitled(Id contextId)
  {
    // This variant checks MODIFY against the given context instead of in general.
    return Entitlement.MODIFY.isEntitled(contextId);
  }
  
  @Override
  public boolean isMoveEntitled()
  {
    return Entitlement.MOVE.isEntitled();
  }
  
  @Override
  public boolean isViewEntitled()
  {
    return Entitlement.VIEW.isEntitled();
  }
  
  @Override
  public boolean isSystemViewEntitled()
  {
    return Entitlement.SYSTEM_VIEW.isEntitled();
  }
  
  @Override
  public String getViewEntitlement()
  {
    // The two getters return entitlement uids for callers to check, and perform no check
    // themselves.
    return Entitlement.VIEW.getUid();
  }
  
  @Override
  public String getView360ReportEntitlement()
  {
    return Entitlement.VIEW_360_REPORT.getUid();
  }
  
  @Override
  public boolean isView360ReportEntitled()
  {
    return Entitlement.VIEW_360_REPORT.isEntitled();
  }
  
  @Override
  public Instrument loadByInstrumentKey(String key, Connection con)
  {
    try
    {
      // This performs no entitlement check. A missing key and a database failure both give null,
      // so the caller cannot tell them apart.
      Instrument instrument = EPortfolioTemplateDbLoaderEx.Default.getInstance().loadByInstrumentKey(key, con);
      
      return instrument;
    }
    catch (KeyNotFoundException knfe) {}catch (PersistenceException pe) {}
    return null;
  }
  
  @Override
  public InstrumentType getInstrumentType()
  {
    return EPortfolioInstrumentType.getInstrumentType();
  }
  
  @Override
  public boolean canHandle(InstrumentType type)
  {
    // Instrument types are matched by key, not by identity; a null type causes a
    // NullPointerException.
    return type.getKey().equals(EPortfolioInstrumentType.getInstrumentType().getKey());
  }
  
  @Override
  public List<Instrument> loadByUserId(Id userId, InstrumentManager.SearchField filter, SearchOperator searchOperator, String searchText)
  {
    List<Instrument> instrumentList = null;
    try
    {
      EPortfolioInstrumentSearchQuery query = new EPortfolioInstrumentSearchQuery(userId);
      // With no filter, no criteria are added and searchOperator and searchText are ignored, so
      // every instrument for the user is returned.
      if (filter != null) {
        query.addCriteria(filter, searchOperator, searchText);
      }
      EPortfolioTemplateDbLoaderEx loader = EPortfolioTemplateDbLoaderEx.Default.getInstance();
      
      instrumentList = loader.searchInstrument(query);
    }
    catch (KeyNotFoundException e)
    {
      throw new RuntimeException("Error loading portfolio template by user", e);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException("Error loading portfolio template by user", e);
    }
    return instrumentList;
  }
  
  @Override
  public EPortfolioTemplate loadByResponseId(Id id)
    throws AccessException
  {
    try
    {
      // This performs no entitlement check, and returns null when there is no template for the
      // response or the load fails.
      EPortfolioTemplate instrument = EPortfolioTemplateDbLoaderEx.Default.getInstance().loadByResponseId(id);
      
      return instrument;
    }
    catch (KeyNotFoundException knfe) {}catch (PersistenceException pe) {}
    return null;
  }
  
  @Override
  public boolean hasDeployments(EPortfolioTemplate template)
  {
    // The template must be non-null and already stored, with its id set; otherwise the method
    // throws IllegalArgumentException.
    if ((template == null) || (!template.getId().isSet())) {
      throw new IllegalArgumentException();
    }
    try
    {
      List<EPortfolioTemplateDeployment> deployments = EPortfolioTemplateDbLoaderEx.Default.getInstance().loadDeploymentsById(template.getId());
      
      // The result is true only when at least one template-deployment link exists.
      return (deployments != null) && (!deployments.isEmpty());
    }
    catch (KeyNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public boolean hasProxyDeployments(EPortfolioTemplate template)
    throws PersistenceException
  {
    if ((template == null) || (!template.getId().isSet())) {
      throw new IllegalArgumentException();
    }
    try
    {
      EPortfolioProxySearchQuery query = new EPortfolioProxySearchQuery(template);
      // This uses the loader overload without a connection; the overload below takes the caller's
      // connection.
      List<EPortfolioTemplate> deployments = EPortfolioTemplateDbLoaderEx.Default.getInstance().loadProxyDeployments(query);
      
      return (deployments != null) && (!deployments.isEmpty());
    }
    catch (KeyNotFoundException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public boolean hasProxyDeployments(Id workContextId, Connection con)
    throws PersistenceException
  {
    // The same precondition as above applies, but here the search is for proxies across a whole
    // work context.
    if ((workContextId == null) || (!workContextId.isSet())) {
      throw new IllegalArgumentException();
    }
    try
    {
      EPortfolioProxySearchQuery query = new EPortfolioProxySearchQuery(workContextId);
      List<EPortfolioTemplate> deployments = EPortfolioTemplateDbLoaderEx.Default.getInstance().loadProxyDeployments(query, con);
      
      return (deployments != null) && (!deployments.isEmpty());
    }
    catch (KeyNotFoundException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public void addPortfolioDeployment(Id templateId, Id deploymentId, Connection con)
  {
    try
    {
      // Both checked exceptions become RuntimeException, because this interface method declares
      // none.
      EPortfolioTemplateDbPersister.Default.getInstance().addPortfolioDeployment(templateId, deploymentId, con);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }
  }
}
