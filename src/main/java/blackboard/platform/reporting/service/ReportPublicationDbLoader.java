package blackboard.platform.reporting.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.LoadAllIdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.reporting.ReportPublication;

import java.sql.Connection;
import java.util.List;

/**
 * This interface is used to load a list of report publication into memory.
 */

public interface ReportPublicationDbLoader extends LoadAllIdentifiableDbLoader<ReportPublication>
{
  /**
   * This is the key used by the default factory below. Changing it changes which loader
   * implementation is looked up.
   */
  public static final String TYPE = "blackboard.platform.reporting.service.ReportPublicationDbLoader";

  /**
   * The shared loader factory for report publications, keyed by TYPE.
   */
  public static final DbLoaderFactory<ReportPublicationDbLoader> Default = DbLoaderFactory.newInstance(ReportPublicationDbLoader.class, ReportPublicationDbLoader.TYPE);

  /**
   * This method loads up a list of ReportPublication objects by report id.
   * @param reportId report id
   * @return a list of ReportPublication objects
   * @throws KeyNotFoundException If an error occurs fetching the report publication information.
   * @throws PersistenceException If an error occurs fetching the report publication information.
   */
  public List<ReportPublication> loadByReportId(Id reportId) throws KeyNotFoundException, PersistenceException;

  /**
   * This method loads up a list of ReportPublication objects by report id.
   * @param reportId report id
   * @param conn The database connection
   * @return a list of ReportPublication objects
   * @throws KeyNotFoundException If an error occurs fetching the report publication information.
   * @throws PersistenceException If an error occurs fetching the report publication information.
   */
  public List<ReportPublication> loadByReportId(Id reportId, Connection conn) throws KeyNotFoundException, PersistenceException;
}
