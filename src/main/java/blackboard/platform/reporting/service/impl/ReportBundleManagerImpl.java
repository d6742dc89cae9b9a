/*
 * Guards create, read, update and delete operations on report bundles. Each public method first
 * checks a reporting entitlement, then delegates to the ReportBundleDAO singleton. Any exception
 * the DAO call throws is wrapped in a ReportingException, so callers handle one exception type for
 * data access failures. The entitlement check sits before the try block, so whatever it throws
 * passes through unwrapped.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistUtil;
import blackboard.platform.reporting.ReportBundle;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.ReportingEntitlement;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportBundleManager;

import java.util.List;

/**
 * This class implements the ReportBundleManager interface.
 *
 */
public class ReportBundleManagerImpl implements ReportBundleManager
{

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportBundleManager#loadById(blackboard.persist.Id)
   */
  @Override
  public ReportBundle loadById(Id id) throws ReportingException
  {
    //entitlement check
    ReportingEntitlement.ViewReportBundles.checkEntitlement();

    //now try to do work ...
    try
    {
      // Runtime exceptions from the DAO are wrapped here as well as checked ones, because the
      // catch takes every Exception.
      return ReportBundleDAO.getInstance().loadById(id);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportBundleManager#loadByTypeAndWorkCtxId(blackboard.platform.reporting.ReportType, blackboard.persist.Id)
   */
  @Override
  public List<ReportBundle> loadByTypeAndWorkCtxId(ReportType type, Id workCtxId) throws ReportingException
  {
    //entitlement check
    ReportingEntitlement.ViewReportBundles.checkEntitlement();

    //now try to do work ...
    try
    {
      // Both the type and the work context id narrow the result to bundles matching that single
      // type.
      return ReportBundleDAO.getInstance().loadByTypeAndWorkCtxId(type, workCtxId);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /* 
   * (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportBundleManager#loadAvailableForAssociation(blackboard.platform.reporting.service.ReportBundleManager.AssociationSearch)
   */
  @Override
  public List<ReportBundle> loadAvailableForAssociation(AssociationSearch search)
      throws ReportingException
  {
    //entitlement check
    ReportingEntitlement.ViewReportBundles.checkEntitlement();

    //now try to do work ...
    try
    {
      // The search object supplies a collection of relevant types rather than one type, so bundles
      // of any of those types within its work context are returned.
      return ReportBundleDAO.getInstance().loadByTypesAndWorkCtxId(search.getRelevantTypes(), search.getWorkCtxId());
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportBundleManager#save(blackboard.platform.reporting.ReportBundle)
   */
  @Override
  public void save(ReportBundle reportBundle) throws ReportingException
  {
    //entitlement check
    if (PersistUtil.willRequireInsert(reportBundle.getId()))
    {
      // An id that still needs an insert marks a new bundle, so saving it counts as creating and
      // needs the create entitlement.
      ReportingEntitlement.CreateReportBundles.checkEntitlement();
    }
    else
    {
      // An id already persisted means the save is an update, which needs the modify entitlement
      // instead.
      ReportingEntitlement.ModifyReportBundles.checkEntitlement();
    }
    
    //now try to do work ...
    try
    {
      // The same persist call serves both new and existing bundles; only the entitlement checked
      // above differs between the two cases.
      ReportBundleDAO.getInstance().persist(reportBundle);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportBundleManager#deleteById(blackboard.persist.Id)
   */
  @Override
  public void deleteById(Id id) throws ReportingException
  {
    //entitlement check
    ReportingEntitlement.DeleteReportBundles.checkEntitlement();

    //now try to do work ...
    try
    {
      ReportBundleDAO.getInstance().deleteById(id);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

}
