package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.reporting.ParameterValue;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.impl.ReportSearch;
import blackboard.platform.tagging.Tag;
import blackboard.platform.workctx.WorkContextMembershipConfiguration;

import java.util.List;

/**
 * Report Manager Interface. This interfaces will be used by the presentation layer and other
 * Managers in the framework. This class will expose API for the CRUD operations, which 
 * can be performed on reports.
 *
 */
public interface ReportManager
{
  /**
   * Loads a Report by id
   *
   * @param id the id of the report to load
   * @return the report
   *
   * @throws ReportingException
   */
  public Report loadById(Id id) throws ReportingException;

  /**
   * Loads a Report by id
   * 
   * @param id id
   * @param isStatusUpdateRequired if update requreq
   * @param includeTags include tags 
   * @return report
   * @throws ReportingException
   */
  public Report loadById(Id id, boolean isStatusUpdateRequired, boolean includeTags) throws ReportingException;

  /**
   * Loads all reports with a given status
   *
   * @param targetStatus if target status
   * @param isSystemAdmin if sys admin
   * @return list of reports
   *
   * @throws ReportingException re 
   */
  public List<Report> loadWithTagsByStatus(ReportSearch.Status targetStatus, boolean isSystemAdmin) throws ReportingException;

  /**
   * Loads all reports in pending status, which needs to be executed.
   *
   * 
   * @return list of reports
   *
   * @throws ReportingException If an error occurs fetching the reports in "PENDING" status.
   */
  public List<Report> loadPendingReports() throws ReportingException;

  /**
   * Load reports based on work context id
   * @param contextId work context id
   * @param statusFilter status filter
   * @return list of reports
   *
   * @throws ReportingException
   */
  public List<Report> loadWithTagsByWorkContextId(Id contextId, ReportSearch statusFilter) throws ReportingException;

  /**
   * Loads all the reports that are visible to the user.
   * This includes both the reports owned by the user and others as specified by the filters.
   * @param statusFilter if statuc filter
   * @param workspaceSearchBean if work space search bean
   * @return Returns a list of all the reports that the user can see.
   * @throws ReportingException re
   */
  public List<Report> loadAllForUser(ReportSearch statusFilter, WorkContextMembershipConfiguration workspaceSearchBean) throws ReportingException;

  /**
   * Save a report
   *
   * @param report the report to be saved
   *
   * @throws ReportingException
   */
  public void save(Report report) throws ReportingException;

  /**
   * Save a report and its tags
   *
   * @param report the report to be saved
   * @param tags tags
   *
   * @throws ReportingException
   */
  public void save(Report report, List<Tag> tags) throws ReportingException;

  /**
   * Save a report and its tags and parameter values
   * 
   * @param report report
   * @param tags tags
   * @param parameterValues param values
   * @throws ReportingException
   */
  public void save(Report report, List<Tag> tags, List<ParameterValue> parameterValues ) throws ReportingException; 
  
  /**
   * Removes a list of reports.
   *
   * @param ids the ids of the shared reports to be removes
   * @throws ReportingException
   */
  public void removeReports(List<Id> ids) throws ReportingException;
  
  /**
   * Loads tags on a report
   * @param reportId report id
   * @return A list of tags or an empty list
   * @throws ReportingException
   */
  public List<Tag> loadTags(Id reportId) throws ReportingException;

  /**
   * Loads all tags referenced by {@link Report}s from the presistence layer.
   * @return a list of tags referenced by {@link Report}s
   * @throws ReportingException
   */
  public List<Tag> loadAllReferencedTags() throws ReportingException;
}
