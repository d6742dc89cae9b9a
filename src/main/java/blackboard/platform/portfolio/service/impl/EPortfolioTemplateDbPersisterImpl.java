/*
 * Saves portfolio templates and deletes them together with their dependent data, each inside a
 * database transaction. When a new template has no style yet, a style is first created on the
 * layout whose layout id is "default", and then the template row is written, so both steps share
 * one transaction. A delete by id or by work context runs through a small DatabaseTransaction
 * subclass that calls back into this class. The delete refuses any template with proxy
 * deployments, purges the associations of the template and its children, removes its deployments,
 * deletes the rows and finally deletes the styles of every template it collected. Each overload
 * without a connection passes null to the overload that takes one.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.common.instrument.service.InstrumentEventHandler;
import blackboard.platform.common.instrument.service.InstrumentEventHandlerFactory;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.DeploymentManager;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.PortfolioLayout;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.service.EPortfolioProxySearchQuery;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbLoader;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbLoaderEx;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbPersister;
import blackboard.platform.portfolio.service.EPortfolioTemplateDeployment;
import blackboard.platform.portfolio.service.EPortfolioTemplateDeploymentDbMap;
import blackboard.platform.portfolio.service.PortfolioHasProxiesException;
import blackboard.platform.portfolio.service.PortfolioStyleDbLoader;
import blackboard.platform.portfolio.service.PortfolioStyleDbPersister;
import blackboard.platform.query.Criteria;
import blackboard.platform.rubric.RubricDeletionManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class EPortfolioTemplateDbPersisterImpl
  extends NewBaseDbPersister<Identifiable>
  implements EPortfolioTemplateDbPersister
{
  public EPortfolioTemplateDbPersisterImpl()
  {
    super(false);
  }
  
  @Override
  public void persist(final EPortfolioTemplate portfolioTemplate)
    throws ValidationException, PersistenceException
  {
    persist(portfolioTemplate, null);
  }
  
  @Override
  public void persist(final EPortfolioTemplate portfolioTemplate, Connection con)
    throws ValidationException, PersistenceException
  {
    // The anonymous transaction captures portfolioTemplate, and receives the connection that
    // performTransaction supplies rather than the outer con.
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
    {
      @Override
      public void run(Connection con)
        throws PersistenceException, ValidationException
      {
        // Only inserts can get a generated style; an update whose style id is unset is written as
        // it is.
        if (PersistUtil.willRequireInsert(portfolioTemplate.getId()))
        {
          // New templates without a style get a fresh style using the "default" layout
          Id styleId = portfolioTemplate.getPortfolioStyleId();
          if ((styleId == null) || (!styleId.isSet()))
          {
            PortfolioStyle ps = new PortfolioStyle();
            Id layoutId = null;
            
            // This is a linear scan in which the first layout whose layout id equals "default"
            // wins; the style needs this layout id before it can be stored.
            Collection<PortfolioLayout> layoutList = PortfolioStyleDbLoader.Default.getInstance().getAllPortfolioLayouts(con);
            for (PortfolioLayout layout : layoutList) {
              if ("default".equals(layout.getLayoutId()))
              {
                layoutId = layout.getId();
                break;
              }
            }
            // If no layout matches, the exception aborts the transaction before any style or
            // template is written.
            if ((layoutId == null) || (!layoutId.isSet())) {
              throw new IllegalStateException();
            }
            ps.setPortfolioLayoutId(layoutId);
            
            // The style must be persisted before it is linked, because ps.getId() is only set once
            // the style has been stored.
            PortfolioStyleDbPersister.Default.getInstance().persist(ps, con);
            
            portfolioTemplate.setPortfolioStyleId(ps.getId());
          }
        }
        // A qualified this is needed because doPersist belongs to the enclosing persister, not to
        // the anonymous transaction.
        EPortfolioTemplateDbPersisterImpl.this.doPersist(EPortfolioTemplateDbMap.MAP, portfolioTemplate, con);
      }
    };
    // With a null connection, the manager runs the transaction on a connection of its own;
    // otherwise the work joins the caller's connection.
    if (con == null) {
      ConnectionManager.getDefaultInstance().performTransaction(dt);
    } else {
      ConnectionManager.getDefaultInstance().performTransaction(dt, con);
    }
  }
  
  @Override
  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }
  
  @Override
  public void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    DatabaseTransaction tx = new DeleteByIdTxn(id);
    runTransaction(tx, con);
  }
  
  @Override
  public void deleteByWorkContextId(Id workContextId)
    throws PersistenceException
  {
    deleteByWorkContextId(workContextId, null);
  }
  
  @Override
  public void deleteByWorkContextId(Id workContextId, Connection con)
    throws PersistenceException
  {
    DatabaseTransaction tx = new DeleteByWorkContextIdTxn(workContextId);
    runTransaction(tx, con);
  }
  
  /**
   * Collects each parent template in the context together with its children, deletes every
   * template row whose workContextId matches, and then deletes the collected styles. With no
   * parent templates the list stays null, so the bulk delete still runs and no styles are touched.
   */
  private void deleteInstrumentsByWorkContextId(Id workContextId, Connection con)
    throws PersistenceException
  {
    List<EPortfolioTemplate> eptList = loadParentTemplatesByWorkContextId(workContextId, con);
    List<EPortfolioTemplate> allTemplatesToBeDeleted = null;
    if ((eptList != null) && (eptList.size() > 0))
    {
      allTemplatesToBeDeleted = new ArrayList<>();
      for (EPortfolioTemplate ept : eptList)
      {
        // This throws PortfolioHasProxiesException on the first template that has proxy
        // deployments, which ends the whole transaction.
        List<EPortfolioTemplate> deletedTemplates = deleteInstrumentData(ept, con);
        
        allTemplatesToBeDeleted.addAll(deletedTemplates);
      }
    }
    deleteAllInstrumentsByWorkContextId(workContextId, con);
    
    // Styles are deleted after the template rows that point at them.
    deleteStyleData(allTemplatesToBeDeleted, con);
  }
  
  private void deleteAllInstrumentsByWorkContextId(Id workContextId, Connection con)
    throws PersistenceException
  {
    try
    {
      // The delete uses the workContextId column instead of the primary key; a
      // KeyNotFoundException is ignored, so an empty context is not an error.
      DeleteByIdQuery query = new DeleteByIdQuery(EPortfolioTemplateDbMap.MAP, "workContextId", workContextId);
      super.runQuery(query, con);
    }
    catch (KeyNotFoundException knfe) {}
  }
  
  /**
   * Returns null instead of throwing when the loader reports no parent templates for the context.
   */
  private List<EPortfolioTemplate> loadParentTemplatesByWorkContextId(Id workContextId, Connection con)
    throws PersistenceException
  {
    List<EPortfolioTemplate> result = null;
    try
    {
      result = EPortfolioTemplateDbLoader.Default.getInstance().loadParentByWorkContextId(workContextId, con);
    }
    catch (KeyNotFoundException knfe)
    {
      result = null;
    }
    return result;
  }
  
  /**
   * Deletes a single template: a missing id returns silently, child rows are deleted by parentId
   * before the template's own row, and the styles of the template and its children are deleted
   * last.
   */
  private void deleteInstrumentById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    EPortfolioTemplate pt = null;
    try
    {
      pt = EPortfolioTemplateDbLoader.Default.getInstance().loadById(id, con);
    }
    catch (KeyNotFoundException e)
    {
      return;
    }
    List<EPortfolioTemplate> allTemplatesToBeDeleted = deleteInstrumentData(pt, con);
    
    runQuery(new DeleteByIdQuery(EPortfolioTemplateDbMap.MAP, "parentId", pt.getId()), con);
    
    runQuery(new DeleteByIdQuery(EPortfolioTemplateDbMap.MAP, "id", id), con);
    
    deleteStyleData(allTemplatesToBeDeleted, con);
  }
  
  /**
   * A null or empty list does nothing; a style that is already gone is skipped, so deleting one
   * style never stops the others.
   */
  private void deleteStyleData(List<EPortfolioTemplate> allTemplatesToBeDeleted, Connection con)
    throws PersistenceException
  {
    if ((allTemplatesToBeDeleted != null) && (allTemplatesToBeDeleted.size() > 0))
    {
      PortfolioStyleDbPersister portfolioStyleDbPersister = PortfolioStyleDbPersister.Default.getInstance();
      for (EPortfolioTemplate ept : allTemplatesToBeDeleted) {
        try
        {
          portfolioStyleDbPersister.deleteById(ept.getPortfolioStyleId(), con);
        }
        catch (KeyNotFoundException e) {}
      }
    }
  }
  
  /**
   * Returns the template followed by its children, so the caller can delete their styles later.
   * The proxy check comes before any purge for this template, so a template that is refused loses
   * none of its associations here.
   */
  private List<EPortfolioTemplate> deleteInstrumentData(EPortfolioTemplate pt, Connection con)
    throws PersistenceException
  {
    List<EPortfolioTemplate> allTemplatesToBeDeleted = new ArrayList<>();
    allTemplatesToBeDeleted.add(pt);
    
    EPortfolioProxySearchQuery query = new EPortfolioProxySearchQuery(pt);
    List<EPortfolioTemplate> proxies = EPortfolioTemplateDbLoaderEx.Default.getInstance().loadProxyDeployments(query, con);
    if ((proxies != null) && (!proxies.isEmpty())) {
      throw new PortfolioHasProxiesException(pt.getTitle() + " has proxy deployments and cannot be removed");
    }
    // The children are purged before the parent; a null result adds nothing.
    List<EPortfolioTemplate> childrenTemplates = purgeRelationshipsForChildrenTemplates(pt.getId(), con);
    if (childrenTemplates != null) {
      allTemplatesToBeDeleted.addAll(childrenTemplates);
    }
    purgeRelationships(pt.getId(), con);
    
    DeploymentManager dm = DeploymentManagerFactory.getInstance();
    // Deployments are found by the template's instrument key and removed one at a time through the
    // deployment manager.
    for (Deployment d : EPortfolioTemplateDbLoaderEx.Default.getInstance().getDeployments(pt.getInstrumentKey(), con)) {
      dm.removeDeployment(d.getId());
    }
    return allTemplatesToBeDeleted;
  }
  
  /**
   * Any ValidationException from the transaction is rethrown as a PersistenceException carrying
   * the transaction name, so callers of the delete methods only handle persistence failures.
   */
  private void runTransaction(DatabaseTransaction tx, Connection con)
    throws PersistenceException
  {
    try
    {
      ConnectionManager.getDefaultInstance().performTransaction(tx, con, true);
    }
    catch (ValidationException v)
    {
      throw new PersistenceException("Validation exception in: " + tx.getName(), v);
    }
  }
  
  /**
   * Delete transaction for one template id; its run method only forwards to deleteInstrumentById
   * on the connection the transaction gives it.
   */
  private class DeleteByIdTxn
    extends DatabaseTransaction
  {
    private final Id _id;
    
    public DeleteByIdTxn(Id id)
    {
      super("delete.ept.by.id");
      _id = id;
    }
    
    @Override
    public void run(Connection con)
      throws PersistenceException
    {
      EPortfolioTemplateDbPersisterImpl.this.deleteInstrumentById(_id, con);
    }
  }
  
  /**
   * Delete transaction for every template in one work context; it forwards to
   * deleteInstrumentsByWorkContextId.
   */
  private class DeleteByWorkContextIdTxn
    extends DatabaseTransaction
  {
    private final Id _workContextId;
    
    public DeleteByWorkContextIdTxn(Id workContextId)
    {
      super("delete.ept.by.work.context.id");
      _workContextId = workContextId;
    }
    
    @Override
    public void run(Connection con)
      throws PersistenceException
    {
      EPortfolioTemplateDbPersisterImpl.this.deleteInstrumentsByWorkContextId(_workContextId, con);
    }
  }
  
  /**
   * Purges the associations of each child of the parent and returns the children. This returns
   * null if the loader throws KeyNotFoundException, and may return an empty list.
   */
  private List<EPortfolioTemplate> purgeRelationshipsForChildrenTemplates(Id parentTemplateId, Connection con)
    throws PersistenceException
  {
    List<EPortfolioTemplate> childrenTemplateList = null;
    try
    {
      childrenTemplateList = EPortfolioTemplateDbLoader.Default.getInstance().loadByParentId(parentTemplateId, con);
      if ((childrenTemplateList != null) && (childrenTemplateList.size() > 0)) {
        for (EPortfolioTemplate childTemplate : childrenTemplateList) {
          purgeRelationships(childTemplate.getId(), con);
        }
      }
    }
    catch (KeyNotFoundException knfe) {}
    return childrenTemplateList;
  }
  
  private void purgeRelationships(Id templateId, Connection con)
    throws PersistenceException
  {
    deleteSogAssociations(templateId, con);
    deleteRubricAssociations(templateId, con);
  }
  
  /**
   * Every registered handler is asked to drop its association for this template under the
   * ePortfolio instrument type. Any exception is wrapped in a RuntimeException, which stops the
   * loop and the deletion around it.
   */
  private void deleteSogAssociations(Id templateId, Connection con)
  {
    Collection<InstrumentEventHandler> handlerList = InstrumentEventHandlerFactory.getAll();
    Iterator<InstrumentEventHandler> iter = handlerList.iterator();
    while (iter.hasNext()) {
      try
      {
        iter.next().deleteSogAssociation(templateId, EPortfolioInstrumentType.getInstrumentType(), con);
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    }
  }
  
  private void deleteRubricAssociations(Id templateId, Connection con)
    throws PersistenceException
  {
    RubricDeletionManager.getInstance().deleteBaseAssociationEntityByEntityObjectId(templateId, con);
  }
  
  @Override
  public void updateWorkContextId(Id ptId, Id workContextId)
    throws KeyNotFoundException, PersistenceException
  {
    updateWorkContextId(ptId, workContextId, null);
  }
  
  @Override
  public void updateWorkContextId(Id ptId, Id workContextId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // Updates only the workContextId column of the row whose id equals ptId, without loading the
    // template first.
    GenericUpdateQuery query = new GenericUpdateQuery(EPortfolioTemplateDbMap.MAP);
    query.set("workContextId", workContextId);
    
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", ptId));
    
    super.runQuery(query, con);
  }
  
  @Override
  public void addPortfolioDeployment(Id ePortfolioTemplateId, Id deploymentId)
    throws ValidationException, PersistenceException
  {
    addPortfolioDeployment(ePortfolioTemplateId, deploymentId, null);
  }
  
  @Override
  public void addPortfolioDeployment(Id ePortfolioTemplateId, Id deploymentId, Connection con)
    throws ValidationException, PersistenceException
  {
    // Stores a template-to-deployment link row through the deployment map rather than the template
    // map.
    EPortfolioTemplateDeployment templateDeployment = new EPortfolioTemplateDeployment(ePortfolioTemplateId, deploymentId);
    doPersist(EPortfolioTemplateDeploymentDbMap.MAP, templateDeployment, con);
  }
}
