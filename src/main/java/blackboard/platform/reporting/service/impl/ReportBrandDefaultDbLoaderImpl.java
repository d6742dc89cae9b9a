package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.reporting.ReportBrandDefault;
import blackboard.platform.reporting.service.ReportBrandDefaultDbLoader;

import java.sql.Connection;

/**
 * Reads the single report_brand_default row for a work context, using the shared map from
 * ReportBrandDefaultMappingFactory.
 */
public class ReportBrandDefaultDbLoaderImpl
  extends NewBaseDbLoader<ReportBrandDefault> implements ReportBrandDefaultDbLoader{
  
  /**
   * Load the ReportBrandDefault instance from the Database using the default connection from the pool.
   *
   * @param oWorkCtxId the Id of the WorkContext instance associated with the ReportBrandDefault.
   * @return the instance of the ReportBrandDefault associated with the WorkContext.
   */
  public ReportBrandDefault loadByWorkContextId(final Id oWorkCtxId) throws PersistenceException {
    // Passing a null connection leaves the choice of connection to the base loader, as the Javadoc
    // above describes.
    return loadByWorkContextId(oWorkCtxId, null);
  }

  /**
   * Load the ReportBrandDefault instance from the Database using the provided connection.
   *
   * @param oWorkCtxId the Id of the WorkContext instance associated with the ReportBrandDefault.
   * @param con the Connection to the Database
   * @return the instance of the ReportBrandDefault associated with the WorkContext.
   */
  public ReportBrandDefault loadByWorkContextId(final Id oWorkCtxId, final Connection con) throws PersistenceException {
    final SimpleSelectQuery query = new SimpleSelectQuery(ReportBrandDefaultMappingFactory.getMap(), "b");
    Criteria criteria = query.getCriteria();
    // The criterion names the mapped property "workCtxId", not the column work_ctx_pk1. The
    // constant must stay in step with the mapping factory.
    criteria.add(criteria.equal(ReportBrandDefaultDef.WORK_CTX_ID, oWorkCtxId));
    // ReportBrandDefaultManagerImpl treats a KeyNotFoundException from this load as "no default
    // for this work context".
    return super.loadObject(query, con);
  }

}
