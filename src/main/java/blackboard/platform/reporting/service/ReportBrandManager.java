/*
 * Declares queries, a name-uniqueness check, saving and removal of ReportBrand objects, keyed by
 * brand id or work context id.
 */
package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.reporting.service.impl.ReportBrandManagerImpl;

import java.util.List;

public interface ReportBrandManager
{
	public boolean isReportBrandNameUnique(final String name);
	
	public ReportBrand retrieveReportBrandFor(Id id);
	
	public List<ReportBrand> retrieveAllReportBrands();
	
	public List<ReportBrand> retrieveReportBrandsForSystem();
	
	public List<ReportBrand> retrieveReportBrandsFor(Id workCtxId);
	
	public void save(ReportBrand reportBrand);
	
	public void remove(Id id);
	
  public final static class Factory
  {
    /**
     * Built once at class initialization and returned by every getInstance call, so all callers
     * share one ReportBrandManagerImpl.
     */
    private static final ReportBrandManager aReportBrandManager =
      new ReportBrandManagerImpl();
    
    public static ReportBrandManager getInstance()
    {
      return aReportBrandManager;
    }
  }
}
