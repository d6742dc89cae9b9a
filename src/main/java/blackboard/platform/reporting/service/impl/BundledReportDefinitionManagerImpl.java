/*
 * Service layer for bundled report definitions. Each operation is carried out by a fresh
 * BundledReportDefinitionDAO, and the try blocks turn any exception into ReportingException. Loads
 * can include parameters. The available variants also keep only definitions whose report
 * definition is allowed for the bundle's type and work context. Saving persists the definition
 * first and then, when asked, replaces its stored parameters, because parameter rows are keyed by
 * the definition id. replaceAllForBundle deletes a bundle's definitions before saving the new list
 * under that bundle.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.platform.reporting.BundledReportDefinition;
import blackboard.platform.reporting.ParameterValue;
import blackboard.platform.reporting.ReportBundle;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.BundledReportDefinitionManager;
import blackboard.platform.reporting.service.ReportBundleManagerFactory;
import blackboard.platform.reporting.service.ReportDefinitionManagerFactory;

import java.util.ArrayList;
import java.util.List;

public class BundledReportDefinitionManagerImpl implements BundledReportDefinitionManager
{

  /**
   * Loads without the parameters
   * 
   * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#loadById(blackboard.persist.Id)
   */
  public BundledReportDefinition loadById(Id oBundledReportDefId) throws ReportingException
  {
    try
    {
      return BundledReportDefinitionDAO.getInstance().loadById(oBundledReportDefId);
    }
    catch (Exception e)
    {
      // Any failure, including KeyNotFoundException from the DAO, reaches callers as
      // ReportingException.
      throw new ReportingException(e);
    }
  }

  public BundledReportDefinition loadById(Id oBundledReportDefId, boolean loadParams) throws ReportingException
  {
    try
    {
      return BundledReportDefinitionDAO.getInstance().loadById(oBundledReportDefId, loadParams);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#loadByBundleId(blackboard.persist.Id)
   */
  public List<BundledReportDefinition> loadByBundleId(Id oBundleId) throws ReportingException
  {
    try
    {
      return BundledReportDefinitionDAO.getInstance().loadByBundleId(oBundleId);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#loadByBundleId(blackboard.persist.Id, boolean)
   */
  public List<BundledReportDefinition> loadByBundleId(Id oBundleId, boolean loadParams) throws ReportingException
  {
    try
    {
      return BundledReportDefinitionDAO.getInstance().loadByBundleId(oBundleId, loadParams);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#loadyAllAvailableByBundleId(blackboard.persist.Id)
   */
  public List<BundledReportDefinition> loadyAllAvailableByBundleId(Id oBundleId) throws ReportingException
  {
    return loadyAllAvailableByBundleId(oBundleId, false);
  }

  /**
   * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#loadyAllAvailableByBundleId(blackboard.persist.Id, boolean)
   */
  public List<BundledReportDefinition> loadyAllAvailableByBundleId(Id oBundleId, boolean loadParams) throws ReportingException
  {
    List<BundledReportDefinition> list = new ArrayList<BundledReportDefinition>();

    List<BundledReportDefinition> loadList = this.loadByBundleId(oBundleId, loadParams);

    // An empty bundle skips the bundle and availability lookups and returns the empty list.
    if (loadList.size() > 0)
    {
      ReportBundle reportBundle = ReportBundleManagerFactory.getInstance().loadById(oBundleId);
      List<ReportDefinition> reportDefs = ReportDefinitionManagerFactory.getInstance().loadAvailable(reportBundle.getType(),
          reportBundle.getWorkCtxId());

      // The outer loop runs over the available report definitions, so the result follows their
      // order, and the break lets each one add at most one bundled definition. Example: bundled
      // definitions pointing at A, B, A, with available [B, A], give [the B one, the first A one];
      // the second A one is left out.
      for (ReportDefinition reportDef : reportDefs)
      {
        for (BundledReportDefinition bundledRepDef : loadList)
        {
          if (bundledRepDef.getDefinitionId().equals(reportDef.getId()))
          {
            list.add(bundledRepDef);
            break;
          }
        }
      }
    }
    return list;
  }

  /**
   * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#save(blackboard.platform.reporting.BundledReportDefinition)
   */
  public void save(BundledReportDefinition oBundledRepDef) throws ReportingException
  {
    this.save(oBundledRepDef, false);
  }

  /**
   * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#save(blackboard.platform.reporting.BundledReportDefinition,
   *      boolean)
   */
  public void save(BundledReportDefinition oBundledRepDef, boolean bSaveParameters) throws ReportingException
  {
    try
    {
      BundledReportDefinitionDAO.getInstance().persist(oBundledRepDef);

      // Parameters are written after persist because their rows carry oBundledRepDef.getId(). A
      // null parameter list leaves the stored parameters as they are.
      if (bSaveParameters && oBundledRepDef.getParameters() != null)
        this.setParameters(oBundledRepDef.getId(), oBundledRepDef.getParameters());
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#replaceAllForBundle(blackboard.persist.Id,
   *      java.util.List<blackboard.platform.reporting.BundledReportDefinition>)
   */
  public void replaceAllForBundle(Id oReportBundleId, List<BundledReportDefinition> oBundledRepDefs) throws ReportingException
  {
    this.replaceAllForBundle(oReportBundleId, oBundledRepDefs, false);
  }

  /**
   * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#replaceAllForBundle(blackboard.persist.Id,
   *      java.util.List, boolean)
   */
  public void replaceAllForBundle(Id oReportBundleId, List<BundledReportDefinition> oBundledRepDefs, boolean bSaveParamsIn)
      throws ReportingException
  {
    //delete them all
    BundledReportDefinitionDAO.getInstance().deleteAllByBundleId(oReportBundleId);

    //add them all if they exist
    if (oBundledRepDefs.size() > 0)
    {
      // Each definition is moved to the given bundle before it is saved. An empty list leaves the
      // bundle with no definitions after the delete above. The delete call runs outside any try,
      // so its failures are not turned into ReportingException.
      for (BundledReportDefinition bundledRepDef : oBundledRepDefs)
      {
        bundledRepDef.setBundleId(oReportBundleId);
        this.save(bundledRepDef, bSaveParamsIn);
      }
    }
  }

  /**
   * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#deleteById(blackboard.persist.Id)
   */
  public void deleteById(Id oBundledReportDefId) throws ReportingException
  {
    try
    {
      BundledReportDefinitionDAO.getInstance().deleteById(oBundledReportDefId);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Replaces all stored parameters of a bundled report definition.
   * 
   * @param oBundledRepDefId
   * @param paras
   */
  private void setParameters(Id oBundledRepDefId, List<ParameterValue> paras)
  {
    BundledReportDefinitionDAO dao = BundledReportDefinitionDAO.getInstance();
    // Clearing before inserting makes this a replace, because addParameter does no lookup for an
    // existing row.
    dao.deleteAllParameters(oBundledRepDefId);
    for (ParameterValue para : paras)
      dao.addParameter(oBundledRepDefId, para);
  }

}
