/*
 * Stores, updates and deletes evidence area templates, using the full column map from
 * EvidenceAreaTemplateDbMap. Each public method has an overload without a Connection that passes
 * null on to the Connection form. Both kinds of delete run inside a named DatabaseTransaction
 * whose run method calls back into the private helpers. Before template rows go, those helpers
 * refuse any template that has proxy deployments, clear SOG and rubric associations for the
 * template and its children, and remove the deployments found by instrument key. Only then are the
 * child rows, and after them the template rows, deleted.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.common.instrument.service.InstrumentEventHandler;
import blackboard.platform.common.instrument.service.InstrumentEventHandlerFactory;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.DeploymentManager;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EaHasProxiesException;
import blackboard.platform.evidencearea.service.EvidenceAreaProxySearchQuery;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoaderEx;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbPersister;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDeployment;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDeploymentDbMap;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbLoaderEx;
import blackboard.platform.query.Criteria;
import blackboard.platform.rubric.RubricDeletionManager;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class EvidenceAreaTemplateDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements
  EvidenceAreaTemplateDbPersister
{
  
  /**
   * Default Constructor
   */
  public EvidenceAreaTemplateDbPersisterImpl()
  {
    super(false);
  }
  
  
  /**
   * @see EvidenceAreaTemplateDbPersister#persist(EvidenceAreaTemplate)
   */
  @Override
  public void persist(EvidenceAreaTemplate evidenceAreaTemplate)
    throws ValidationException, PersistenceException
  {
    persist(evidenceAreaTemplate, null);
  }

  /**
   * @see EvidenceAreaTemplateDbPersister#persist(EvidenceAreaTemplate, Connection)
   */
  @Override
  public void persist(EvidenceAreaTemplate evidenceAreaTemplate, Connection con)
  throws ValidationException, PersistenceException
  {
    // Writes every column in MAP for this object, not just the ones that changed.
    doPersist(EvidenceAreaTemplateDbMap.MAP, evidenceAreaTemplate, con);
  }
  
  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbPersister#updateWorkContextId(blackboard.persist.Id, blackboard.persist.Id)
   */
  @Override
  public void updateWorkContextId(Id eatId, Id workContextId) throws KeyNotFoundException,
      PersistenceException
  {
    updateWorkContextId(eatId, workContextId, null);
  }
  
  /**
   * @see EvidenceAreaTemplateDbPersister#updateWorkContextId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public void updateWorkContextId(Id eatId, Id workContextId, Connection con) 
    throws KeyNotFoundException, PersistenceException
  {
    // Builds an update from MAP that sets only the work context column, restricted to the row
    // whose id equals eatId.
    GenericUpdateQuery query = new GenericUpdateQuery(EvidenceAreaTemplateDbMap.MAP);
    query.set("workContextId", workContextId);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", eatId));
    super.runQuery(query, con);
  }

  /**
   * @see EvidenceAreaTemplateDbPersister#addEvidenceAreaDeployment(blackboard.persist.Id, blackboard.persist.Id)
   */
  @Override
  public void addEvidenceAreaDeployment(Id eaTemplateId, Id deploymentId) 
    throws PersistenceException, ValidationException
  {
    addEvidenceAreaDeployment(eaTemplateId, deploymentId, null);
  }
  
  /**
   * @see EvidenceAreaTemplateDbPersister#addEvidenceAreaDeployment(Id, Id, java.sql.Connection)
   */
  @Override
  public void addEvidenceAreaDeployment(Id eaTemplateId, Id deploymentId, Connection con)
    throws PersistenceException, ValidationException
  {
    // Stores a template–deployment link as its own row, using the deployment map rather than the
    // template map.
    EvidenceAreaTemplateDeployment templateDeployment = new EvidenceAreaTemplateDeployment(
      eaTemplateId, deploymentId);
    doPersist(EvidenceAreaTemplateDeploymentDbMap.MAP, templateDeployment, con);
  }
  
  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbPersister#deleteById(blackboard.persist.Id)
   */
  @Override
  public void deleteById(Id id) 
    throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }
  
  /**
   * @see EvidenceAreaTemplateDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public void deleteById(Id id, Connection con) 
    throws KeyNotFoundException, PersistenceException
  {
    // Wraps the cascade in a transaction object, so every step below runs on the connection the
    // transaction manager hands to run().
    DatabaseTransaction tx = new DeleteByIdTxn(id);
    runTransaction(tx, con);
  }

  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbPersister#deleteByWorkContextId(blackboard.persist.Id)
   */
  @Override
  public void deleteByWorkContextId(Id workContextId)
    throws PersistenceException
  {
    deleteByWorkContextId(workContextId, null);
  }
  
  /**
   * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbPersister#deleteByWorkContextId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public void deleteByWorkContextId(Id workContextId, Connection con)
    throws PersistenceException
  {
    // Same pattern as deleteById, but the transaction clears every template in the work context.
    DatabaseTransaction tx = new DeleteByWorkContextIdTxn(workContextId);
    runTransaction(tx, con);
  }

  /**
   * @param workContextId
   * @param con
   */
  private void deleteInstrumentsByWorkContextId(Id workContextId, Connection con)
      throws PersistenceException
    {
    // Gets null when the loader reports no matching key, hence the null check before the loop.
    List<EvidenceAreaTemplate> eatList = 
      loadParentTemplatesByWorkContextId(workContextId, con);
    if (eatList != null && eatList.size() > 0)
    {
      // Only parent templates are loaded; each call to deleteInstrumentData also purges
      // associations for that parent's children.
      for (EvidenceAreaTemplate eat : eatList)
      {
        deleteInstrumentData(eat, con);
      }
    }
    // One delete by the work context column follows the per-template cleanup.
    deleteAllInstrumentsByWorkContextId(workContextId, con);
  }
  
  /**
   * @param workContextId
   * @param con
   * @throws PersistenceException
   */
  private void deleteAllInstrumentsByWorkContextId(Id workContextId, Connection con)
    throws PersistenceException
  {
    try
    {
      DeleteByIdQuery query = 
        new DeleteByIdQuery(
          EvidenceAreaTemplateDbMap.MAP, "workContextId", workContextId);
      // A KeyNotFoundException from this delete is treated as nothing left to remove, so an empty
      // work context does not fail the transaction.
      super.runQuery(query, con);
    }
    catch (KeyNotFoundException knfe)
    {
      // ignore.
    }
  }
  
  /**
   * @param workContextId
   * @param con
   * @return
   * @throws PersistenceException
   */
  private List<EvidenceAreaTemplate> loadParentTemplatesByWorkContextId(Id workContextId,
      Connection con) throws PersistenceException
  {
    List<EvidenceAreaTemplate> result = null;
    try
    {
      result = 
        EvidenceAreaTemplateDbLoader.Default.getInstance().loadParentByWorkContextId(workContextId, con);
    }
    catch (KeyNotFoundException knfe)
    {
      result = null;
    }
    return result;
  }

  /**
   * @param id
   * @param con
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   */
  private void deleteInstrumentById(Id id,
      Connection con) throws KeyNotFoundException, PersistenceException
  {
    // A missing template makes the whole delete a silent no-op rather than an error.
    EvidenceAreaTemplate eat = null;
    try
    {
      eat = 
        EvidenceAreaTemplateDbLoader.Default.getInstance().loadById(id, con);
    }
    catch (KeyNotFoundException e)
    {
      return;
    }
    
    // The cleanup must run before the row deletes, because it loads child templates by parent id
    // and would find none once their rows were gone. For a template with children A and B, it
    // purges A, then B, then the template itself and removes its deployments; then the rows of A
    // and B are deleted, and last the template's own row.
    deleteInstrumentData(eat, con);
    // Delete the EA Template and its children.
    super.runQuery(new DeleteByIdQuery(EvidenceAreaTemplateDbMap.MAP, "parentId", eat
      .getId()), con);
    // Deletes the template's own row only after its children's rows are gone.
    super.runQuery(new DeleteByIdQuery(EvidenceAreaTemplateDbMap.MAP, "id", id), con);
  }
  
  /**
   * @param eat
   * @param con
   */
  private void deleteInstrumentData(EvidenceAreaTemplate eat, Connection con) throws PersistenceException
  {
    // If the eat is a deployment template, then ensure it does not
    // have any proxy deployments.
    EvidenceAreaProxySearchQuery query = new EvidenceAreaProxySearchQuery(eat);
    // The proxy check runs before any purge, so a template with proxies throws
    // EaHasProxiesException with nothing yet removed for that template.
    List<EvidenceAreaTemplate> proxies = 
      EvidenceAreaTemplateDbLoaderEx.Default.getInstance().loadProxyDeployments(query, con);
    if (proxies != null && !proxies.isEmpty())
    {
      throw new EaHasProxiesException(eat.getTitle() + " has proxy deployments and cannot be removed");
    }
    
    // Children are purged before the parent, though both go through the same purgeRelationships
    // steps.
    purgeRelationshipsForChildrenTemplates(eat.getId(), con);
    purgeRelationships(eat.getId(), con);
    
    DeploymentManager dm = DeploymentManagerFactory.getInstance();
    // Deployments are found by the template's instrument key, not by its id, and each is removed
    // through DeploymentManager one at a time.
    for (Deployment d : EPortfolioTemplateDbLoaderEx.Default.getInstance().getDeployments(eat.getInstrumentKey(), con))
    {
      dm.removeDeployment(d.getId());
    }
  }
  
  /**
   * @param tx
   * @param con
   * @throws PersistenceException 
   */
  private void runTransaction(DatabaseTransaction tx,
    Connection con) throws PersistenceException
  {
    try
    {
      // The connection passed in, possibly null from the short overloads, goes straight to the
      // transaction manager together with the transaction.
      ConnectionManager
        .getDefaultInstance().performTransaction(tx, con, true);
    }
    catch (ValidationException v)
    {
      // ValidationException is not part of the delete signatures, so it is rethrown as a
      // PersistenceException that names the transaction, for example "delete.eat.by.id".
      throw new PersistenceException("Validation exception in: " + tx.getName(), v);
    }
  }
  
  /**
   * DeleteByIdTxn
   *
   */
  private class DeleteByIdTxn extends DatabaseTransaction
  {
    private final Id _id;
    public DeleteByIdTxn(Id id)
    {
      // The name string is what runTransaction puts into its wrapped error message.
      super("delete.eat.by.id");
      _id = id;
    }
    
    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteInstrumentById(_id, con);
    }
  }
  
  /**
   * DeleteByWorkContextIdTxn.
   *
   */
  private class DeleteByWorkContextIdTxn extends DatabaseTransaction
  {
    private final Id _workContextId;
    public DeleteByWorkContextIdTxn(Id workContextId)
    {
      super("delete.eat.by.work.context.id");
      _workContextId = workContextId;
    }
    
    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteInstrumentsByWorkContextId(_workContextId, con);
    }
  }
  
  /**
   * @param parentTemplateId
   * @param con
   */
  private void purgeRelationshipsForChildrenTemplates(Id parentTemplateId, Connection con) 
    throws PersistenceException
  {
    try
    {
      // A KeyNotFoundException from this load means the template has no children, so the purge is
      // skipped.
      List<EvidenceAreaTemplate> childrenTemplateList = 
        EvidenceAreaTemplateDbLoader.Default.getInstance().loadByParentId(parentTemplateId, con);
      if (childrenTemplateList != null && childrenTemplateList.size() > 0)
      {
        for(EvidenceAreaTemplate childTemplate : childrenTemplateList)
        {
          purgeRelationships(childTemplate.getId(), con);
        }
      }
    }
    catch (KeyNotFoundException knfe)
    {
      // ignore.
    }
  }
  
  /**
   * @param templateId
   * @param con
   */
  private void purgeRelationships(Id templateId, Connection con)
    throws PersistenceException
  {
    // SOG associations are removed before rubric associations.
    deleteSogAssociations(templateId, con);
    deleteRubricAssociations(templateId, con);
  }
  
  /**
   * @param templateId
   * @param con
   */
  private void deleteSogAssociations(Id templateId, Connection con)
  {
    // Every registered InstrumentEventHandler is asked to drop the SOG association for this
    // template, with the evidence area instrument type.
    Collection<InstrumentEventHandler> handlerList = InstrumentEventHandlerFactory.getAll();
    for (Iterator<InstrumentEventHandler> iter = handlerList.iterator(); iter.hasNext();)
    {
      try
      {
        iter.next().deleteSogAssociation(templateId, EvidenceAreaInstrumentType.getInstrumentType(), con);
      } 
      catch (Exception e)
      {
        // Any handler failure is rethrown unchecked, so the handlers after it in the loop are not
        // called and the error leaves the transaction's run().
        throw new RuntimeException(e);
      }
    }
  }
  
  /**
   * @param templateId
   * @param con
   */
  private void deleteRubricAssociations(Id templateId, Connection con) throws PersistenceException
  {
      // Delegates to RubricDeletionManager on the same connection, so this step runs inside the
      // caller's transaction.
      RubricDeletionManager.getInstance().deleteBaseAssociationEntityByEntityObjectId(templateId, con); 
  }
}
