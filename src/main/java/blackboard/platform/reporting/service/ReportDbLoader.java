package blackboard.platform.reporting.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.LoadAllIdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.service.impl.ReportSearch;
import blackboard.platform.workctx.WorkContextMembershipConfiguration;

import java.sql.Connection;
import java.util.List;

/**
 * This interface is used to load report(s) from DB . The reports that are loaded are either visible to 
 * current user, or are public(visible to system admin).
 */

public interface ReportDbLoader extends LoadAllIdentifiableDbLoader<Report>
{
  /**
   * This is the key used by the default factory below. Changing it changes which loader
   * implementation is looked up.
   */
  String TYPE = "blackboard.platform.reporting.service.ReportDbLoader";

  /**
   * The shared loader factory. Obtain instances through this field rather than by constructing an
   * implementation.
   */
  DbLoaderFactory<ReportDbLoader> Default = DbLoaderFactory.newInstance(ReportDbLoader.class, ReportDbLoader.TYPE);

  /**
   * Loads report by Id.
   * @param id
   * @param conn The database connection
   * @param isProviderVendorImplementation if impl
   * @param isContextVisible if context visible
   * @return report report
   * @throws KeyNotFoundException knfe
   * @throws PersistenceException pe
   */
  Report loadById(Id id, Connection conn, boolean isProviderVendorImplementation, boolean isContextVisible) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all private(created by current user) and all public(visible to system admin ) by current user in context 
   * in given work context id ,updates report status if required ,and loads all report parameters.
   * 
   * @param workContextId work context id
   * @param isProviderVendorImplementation if provider impl
   * @param isContextVisible if context inded visible
   * @param isSystemAdmin if system admin
   * @param statusFilter status filter
   * @return list of reports
   * @throws KeyNotFoundException knfe
   * @throws PersistenceException pe
   */
  public List<Report> loadWithTagsByWorkContextId(Id workContextId, boolean isProviderVendorImplementation, boolean isContextVisible, boolean isSystemAdmin, ReportSearch statusFilter) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all private(created by current user) and all public(visible to system admin ) by current user in context 
   * in given work context id ,updates report status if required ,and loads all report parameters.
   * 
   * @param workContextId work context id
   * @param isProviderVendorImplementation if provider impl
   * @param isContextVisible if context inded visible
   * @param isSystemAdmin if system admin
   * @param statusFilter status filter
   * @param conn
   * @return list of reports
   * @throws KeyNotFoundException knfe
   * @throws PersistenceException pe
   */
  public List<Report> loadWithTagsByWorkContextId(Id workContextId, boolean isProviderVendorImplementation, boolean isContextVisible, boolean isSystemAdmin, ReportSearch statusFilter, Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all private (created by current user) and all public (visible to system admin) for the current user,
   * updates report status if required and loads all report parameters.
   * 
   * @param userId
   * @param isProviderVendorImplementation
   * @param isContextVisible
   * @param statusFilter
   * @param workspaceSearchBean
   * @return list of reports
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Report> loadAllForUser(Id userId, boolean isProviderVendorImplementation, boolean isContextVisible, ReportSearch statusFilter, WorkContextMembershipConfiguration workspaceSearchBean) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all private (created by current user) and all public (visible to system admin) for the current user,
   * updates report status if required and loads all report parameters.
   * 
   * @param userId
   * @param isProviderVendorImplementation
   * @param isContextVisible
   * @param statusFilter
   * @param workspaceSearchBean
   * @param conn
   * @return list of reports
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Report> loadAllForUser(Id userId, boolean isProviderVendorImplementation, boolean isContextVisible, ReportSearch statusFilter, WorkContextMembershipConfiguration workspaceSearchBean, Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all reports by report status.
   * @param targetStatus target status
   * @param isProviderVendorImplementation if provider vendor implementation
   * @param isSystemAdmin if sys admin
   * @return list of reports
   * @throws KeyNotFoundException knfe
   * @throws PersistenceException pe
   */
  public List<Report> loadByStatus(ReportSearch.Status targetStatus, boolean isProviderVendorImplementation, boolean isSystemAdmin) throws KeyNotFoundException, PersistenceException;

  /**
   * Load all reports by report status.
   * @param targetStatus target status
   * @param isProviderVendorImplementation if provider vendor implementation
   * @param isSystemAdmin if sys admin
   * @param conn
   * @return list of reports
   * @throws KeyNotFoundException knfe
   * @throws PersistenceException pe
   */
  public List<Report> loadByStatus(ReportSearch.Status targetStatus, boolean isProviderVendorImplementation, boolean isSystemAdmin, Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads reports by work context id
   * 
   * @param contextId context id
   * @param isProviderVendorImplementation if provider vendor imp
   * @param isSystemAdmin if sys admin
   * @param conn
   * @return List of reports
   * @throws KeyNotFoundException knfe
   * @throws PersistenceException pe
   */
  public List<Report> loadByWorkContextId(Id contextId, boolean isProviderVendorImplementation, boolean isSystemAdmin, Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads reports by workcontext id
   * 
   * @param contextId context id
   * @param isProviderVendorImplementation if provider vendor imple
   * @param isSystemAdmin is system admin
   * @return List of reports
   * @throws KeyNotFoundException knfe
   * @throws PersistenceException pe
   */
  public List<Report> loadByWorkContextId(Id contextId, boolean isProviderVendorImplementation, boolean isSystemAdmin) throws KeyNotFoundException, PersistenceException;
}
