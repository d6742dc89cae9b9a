package blackboard.platform.reporting.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.LoadAllIdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.service.impl.ReportDefinitionType;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

/**
 * This interface is used to load the ReportDefinition(s).
 */
public interface ReportDefinitionDbLoader extends LoadAllIdentifiableDbLoader<ReportDefinition>
{
  /**
   * This is a short key, unlike the fully qualified keys of the report loaders, and it is used by
   * the default factory.
   */
  public static final String TYPE = "ReportDefinitionDbLoader";

  /**
   * The shared loader factory, keyed by TYPE.
   */
  public static final DbLoaderFactory<ReportDefinitionDbLoader> Default = DbLoaderFactory.newInstance(ReportDefinitionDbLoader.class, ReportDefinitionDbLoader.TYPE);

  /**
   * Loads the report definitions associated with a report type. 
   * This will not do any context association logic.
   * 
   * @param reportType report type
   * @return List of ReportDefinition objects.
   * @throws PersistenceException  If an error occurs fetching the report definition information.
   */
  public List<ReportDefinition> loadByReportType(ReportType reportType) throws PersistenceException;

  /**
   * Load report types by report definition.
   * @param def report definition
   * @return list of report types
   * @throws PersistenceException
   */
  public List<ReportDefinitionType> loadReportTypeByReportDefinition(ReportDefinition def) throws PersistenceException;

  /**
   * Loads the report definitions associated with a report type. 
   * This will not do any context association logic.
   * 
   * @param reportType report type to search
   * @param conn connection to use
   * @return List of ReportDefinition objects.
   * @throws PersistenceException  If an error occurs fetching the report definition information.
   */
  public List<ReportDefinition> loadByReportType(ReportType reportType, Connection conn) throws PersistenceException;

  /**
   * Loads the report definitions associated with a Plug-in.
   * 
   * @param plugInId the id of the plug-in
   * @param conn The database connection
   * @return List of ReportDefinition objects
   * @throws PersistenceException If an error occurs fetching the report definition information
   */
  public List<ReportDefinition> loadByPlugIn(Id plugInId, Connection conn) throws PersistenceException;

  /**
   * API that loads all the report definitions that are available for use in a given context.
   * @param reportType Report Type
   * @param contextId context id
   * @return List of available report Definition.
   * @throws PersistenceException  If an error occurs fetching the report definition information.
   */
  public List<ReportDefinition> loadAvailableDefinitions(ReportType reportType, Id contextId) throws PersistenceException;

  /**
   * API that loads all the report definitions that are available for use in a given context.
   * @param reportType Report Type
   * @param contextId context id
   * @param conn The database connection
   * @return List of available report Definition.
   * @throws PersistenceException  If an error occurs fetching the report definition information.
   */
  public List<ReportDefinition> loadAvailableDefinitions(ReportType reportType, Id contextId, Connection conn) throws PersistenceException;

  /**
   * Loads all reportdefinition beans from a package. 
   * @param packageName the package name
   * @param conn the connection
   * @return a collection of ReportDefinition objects
   * @throws PersistenceException If an error occurs fetching the report package information
   */
  Collection<ReportDefinition> loadPackageDefinitions(String packageName, Connection conn) throws PersistenceException;

  /**
   * Loads a report definition by name.
   * @param reportName the name of the report 
   * @param conn the connection
   * @return the report definition
   * @throws PersistenceException
   */
  public ReportDefinition loadByName(String reportName, Connection conn) throws PersistenceException;
}
