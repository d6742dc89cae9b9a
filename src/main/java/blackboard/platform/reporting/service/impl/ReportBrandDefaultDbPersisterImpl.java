package blackboard.platform.reporting.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.reporting.ReportBrandDefault;
import blackboard.platform.reporting.service.ReportBrandDefaultDbPersister;

import java.sql.Connection;

/**
 * Writes ReportBrandDefault rows to report_brand_default through the shared static map.
 */
public class ReportBrandDefaultDbPersisterImpl
  extends NewBaseDbPersister<ReportBrandDefault> implements ReportBrandDefaultDbPersister
{

  public ReportBrandDefaultDbPersisterImpl() {
    super(false);
  }
  /**
   * Persists the ReportBrandDefault to the Database using the default connection from the pool.
   * <BR/> 
   * 
   * @param oReportBrandDefault the instance of the ReportBrandDefault to persist.
   */
  public void persist(ReportBrandDefault oReportBrandDefault)
    throws ValidationException, PersistenceException      
  {
    // A null connection lets the base persister choose the connection, matching the
    // single-argument contract.
    persist(oReportBrandDefault, null);
  }

  /**
   * Persists the ReportBrandDefault to the Database using the given connection.
   * <BR/> 
   * 
   * @param oReportBrandDefault the instance of the ReportBrandDefault to persist.
   * @param oCon the connection to the Database.
   */
  public void persist(ReportBrandDefault oReportBrandDefault, Connection oCon) 
    throws ValidationException, PersistenceException   
  {
    DbObjectMap aDbObjectMap = ReportBrandDefaultMappingFactory.getMap();
    // This is the same map instance the loader uses. A column or property change in
    // ReportBrandDefaultMappingFactory therefore affects reads and writes alike.
    super.doPersist(aDbObjectMap, oReportBrandDefault, oCon);
  }

}
