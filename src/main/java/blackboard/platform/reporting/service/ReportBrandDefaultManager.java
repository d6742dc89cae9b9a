/*
 * Declares lookup and saving of a work context's ReportBrandDefault, with a nested Factory that
 * hands out one shared implementation.
 */
package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.reporting.ReportBrandDefault;
import blackboard.platform.reporting.service.impl.ReportBrandDefaultManagerImpl;

/**
 * Used to manage ReportBrandDefault data objects.
 */
public interface ReportBrandDefaultManager
{
	public ReportBrandDefault retrieveReportBrandDefaultFor(Id workCtxId);
	
	public void saveBrandDefault(ReportBrandDefault brandDefault);
	
  public final static class Factory
  {
    /**
     * Created once when Factory is initialized; every getInstance call returns this same object,
     * so all callers share it.
     */
    private static final ReportBrandDefaultManager aReportBrandDefaultManager =
      new ReportBrandDefaultManagerImpl();
    
    public static ReportBrandDefaultManager getInstance()
    {
      return aReportBrandDefaultManager;
    }
  }
}
