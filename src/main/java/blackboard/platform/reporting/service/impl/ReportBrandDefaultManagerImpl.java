package blackboard.platform.reporting.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.reporting.ReportBrandDefault;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportBrandDefaultDbLoader;
import blackboard.platform.reporting.service.ReportBrandDefaultDbPersister;
import blackboard.platform.reporting.service.ReportBrandDefaultManager;

/**
 * Hides persistence failures from callers by rethrowing them as unchecked exceptions.
 */
public class ReportBrandDefaultManagerImpl implements ReportBrandDefaultManager {

  public ReportBrandDefaultManagerImpl() {}

  /**
   * Retrieves the instance of ReportBrandDefault associated with the specified WorkContext.
   * @param w_ctxId the Id instance of the WorkContext associate with the default ReportBrand.
   * @return the instance of the default ReportBrand, or null if none is found.
   * @throws RuntimeException wrapping a PersistenceException that occurs while loading.
   */
  public ReportBrandDefault retrieveReportBrandDefaultFor(Id w_ctxId) {
    // Stays null and is returned as-is when the work context has no default row.
    ReportBrandDefault aReportBrandDefault = null;
    try {
      // A missing row arrives as KeyNotFoundException and becomes a null result. Callers must
      // therefore check for null rather than catch an exception.
      aReportBrandDefault = 
        ReportBrandDefaultDbLoader.Default.getInstance().loadByWorkContextId(w_ctxId);
    } catch (KeyNotFoundException e) {
      // no default for this work context; return null
    } catch (PersistenceException e) {
      // Any other load failure is wrapped unchecked as RuntimeException. saveBrandDefault uses
      // ReportingException instead.
      throw new RuntimeException(e);
    }
    return aReportBrandDefault;    
  }

  /**
   * Saves an instance of ReportBrandDefault.
   * @param aReportBrandDefault the instance of the ReportBrandDefault to persist.
   * @throws ReportingException when a ValidationException or PersistenceException occurs during the save 
   *  operation.  These exceptions are wrapped by ReportingExceptions and rethrown.
   */
  public void saveBrandDefault(ReportBrandDefault aReportBrandDefault) 
  {
    // Both checked failures are wrapped in ReportingException, so this method declares no checked
    // exceptions.
    try {
      // save the ReportBrandDefault.
      ReportBrandDefaultDbPersister.Default.getInstance().persist(aReportBrandDefault);
    } catch (PersistenceException  e) {
      throw new ReportingException(e);
    } catch (ValidationException e) {
      throw new ReportingException(e);
    }
    
  }
  
}
