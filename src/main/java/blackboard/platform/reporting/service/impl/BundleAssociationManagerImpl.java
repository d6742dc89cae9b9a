/*
 * Each method makes a new BundleAssociationDAO, runs one load, persist or delete, and turns any
 * exception into the unchecked ReportingException with the original as cause. The shorter
 * overloads pass false for both flags, and no method reads those flags. Only
 * DeploymentBundleAssociation is handled: loads by element query its deploymentId property and
 * saves of other kinds are refused.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.reporting.BundleAssociation;
import blackboard.platform.reporting.DeploymentBundleAssociation;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.BundleAssociationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Associations of report bundles with the elements they run for (deployments), kept in
 * report_bundle_assoc. Only the association row is stored: the bundle itself is saved through
 * ReportBundleManager, so the load and save flags have nothing more to load or save.
 */
public class BundleAssociationManagerImpl implements BundleAssociationManager
{
  /**
   * Mapped on DeploymentBundleAssociation; no instance is kept in a field, each method builds its
   * own.
   */
  private static class BundleAssociationDAO extends SimpleDAO<DeploymentBundleAssociation>
  {
    BundleAssociationDAO()
    {
      super(DeploymentBundleAssociation.class);
    }

    List<DeploymentBundleAssociation> loadByDeploymentId(Id deploymentId)
    {
      // A select over the class's mapping with one equality criterion on the deploymentId
      // property, run through the same DAO support.
      SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
      Criteria criteria = query.getCriteria();
      criteria.add(criteria.equal("deploymentId", deploymentId));
      return getDAOSupport().loadList(query);
    }
  }

  public BundleAssociation loadById(Id associationId) throws ReportingException
  {
    return loadById(associationId, false, false);
  }

  public BundleAssociation loadById(Id associationId, boolean loadAssociated, boolean loadDeleted)
      throws ReportingException
  {
    try
    {
      // The flags are not read: only the association row is loaded, whatever they say.
      return new BundleAssociationDAO().loadById(associationId);
    }
    catch (Exception e)
    {
      // Catches every exception, runtime ones included, so callers only ever see
      // ReportingException here.
      throw new ReportingException(e);
    }
  }

  public List<BundleAssociation> loadAllByAssociatedElementId(Id elementId) throws ReportingException
  {
    return loadAllByAssociatedElementId(elementId, false, false);
  }

  public List<BundleAssociation> loadAllByAssociatedElementId(Id elementId, boolean loadAssociated, boolean loadDeleted)
      throws ReportingException
  {
    try
    {
      // Copied into a new list to widen the element type to BundleAssociation, which a List of the
      // subtype cannot be cast to.
      return new ArrayList<BundleAssociation>(new BundleAssociationDAO().loadByDeploymentId(elementId));
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public void save(BundleAssociation bundleAssociation) throws ReportingException
  {
    save(bundleAssociation, false, false);
  }

  public void save(BundleAssociation bundleAssociation, boolean saveAssociatedBundle, boolean saveAssociatedAssets)
      throws ReportingException
  {
    // Checked before any DAO is made; null fails here too, since instanceof is false for null.
    if (!(bundleAssociation instanceof DeploymentBundleAssociation))
    {
      throw new ReportingException("Unrecognized bundle association provided.");
    }
    try
    {
      // The two flags have no effect on what is stored; only this row is persisted.
      new BundleAssociationDAO().persist((DeploymentBundleAssociation) bundleAssociation);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public void deleteById(Id associationId) throws ReportingException
  {
    try
    {
      new BundleAssociationDAO().deleteById(associationId);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }
}
