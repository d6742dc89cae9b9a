package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.impl.ReportDefinitionSearch;
import blackboard.platform.security.CheckEntitlements;
import blackboard.platform.tagging.Tag;
import blackboard.platform.workctx.WorkContextInfo;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * Interface for managing ReportDefinition(s). This class exposes the API, which will be used by the presentation
 * layer for manipulating ReportDefinition(s). This class also provides the other classes (robot, service) in the 
 * reporting framework, with the ability to modify the report definitions.
 */
public interface ReportDefinitionManager
{

  /**
   * Loads a report definition by id.
   * @param reportDefinitionId report definition id
   * @return ReportDefinition reportDefinition which is associated with this id.
   * @throws ReportingException  If an error occurs fetching the report definition information.
   */
  public ReportDefinition loadById(Id reportDefinitionId) throws ReportingException;

  /**
   * Loads all the report definitions available in the system.
   * @return List of ReportDefinition(s).
   * @throws ReportingException  If an error occurs fetching the report definition information.
   */
  @CheckEntitlements({"system.admin.report.definition.VIEW"})
  public List<ReportDefinition> loadAll() throws ReportingException;

  /**
   * API that loads all the report definitions that are available for use in a given context.
   * @param reportType Report Type
   * @param contextId context id
   * @return List of available report Definition.
   * @throws ReportingException  If an error occurs fetching the report definition information.
   */
  public List<ReportDefinition> loadAvailable(ReportType reportType, Id contextId) throws ReportingException;

  /**
   * API that loads all the report definitions that are available for use in a given context.
   * @param context The report definition filtering information. It holds the required data(available and created dates and ordering
   * criteria) used to filter the report definition extender.
   * @return List of available report Definition.
   * @throws ReportingException If an error occurs fetching the report definition information.
   */
  public List<ReportDefinition> loadByReportDefinitionSearch(ReportDefinitionSearch context) throws ReportingException;

  /**
   * Loads report definitions by plugin.
   *
   * @param pluginId
   * @param conn
   * @return List of ReportDefinition
   * @throws PersistenceException
   */
  public List<ReportDefinition> loadByPlugIn(Id pluginId, Connection conn) throws PersistenceException;

  /**
   * Loads report definitions by report type and context
   * @param reportType report type
   * @param contextId context id
   * @return List of ReportDefinition
   */
  public List<ReportDefinition> loadDefinitions(ReportType reportType, Id contextId);

  /**
   * API that saves or updates a report definition.
   * @param rd Report definition to be saved.
   * @param tags tags to be saved.
   * @throws ReportingException  If an error occurs while saving the report definition.
   */
  @CheckEntitlements({"system.admin.report.definition.MODIFY"})
  public void save(ReportDefinition rd, List<Tag> tags) throws ReportingException;

  /**
   * API that removes report definitions.
   * @param ids report definition ids
   * @throws ReportingException  If an error occurs while removing the report definitions.
   */
  public void remove(List<Id> ids) throws ReportingException;


  /**
   * API that associates a given list of contexts with the report definition.
   * @param reportDefinitionId report definition id
   * @param contextIds context ids
   * @throws ReportingException If an error occurs while associating the report with the context.
   */
  public void associateWithContexts(Id reportDefinitionId, Collection<Id> contextIds) throws ReportingException;

  /**
   * API that dissociates a given list of contexts with the report definition.
   *
   * @param reportDefinitionId report definition id
   * @param contextIds context ids
   * @throws ReportingException If an error occurs while disassociating the report with the context.
   */
  public void dissociateFromContexts(Id reportDefinitionId, Collection<Id> contextIds) throws ReportingException;

  /**
   * API that does updates the availability of the report definition by adding a set of contexts to which the definition 
   * should be added and a set from which the definition should be removed.
   * 
   * @param reportDefinition definition
   * @param addContexts list of ids to add
   * @param removeContext list of ids to remove
   * @throws ReportingException If an error occurs while associating the report with the context.
   */
  public void updateAvailability(ReportDefinition reportDefinition, Collection<Id> addContexts, Collection<Id> removeContext) throws ReportingException;

  /**
   * Updates the Last Run and Average Run time statistics.
   *
   * @param id
   * @param lastRunDate
   * @param runDuration
   * @throws ReportingException
   */
  public void updateLastRunStatistics(Id id, Calendar lastRunDate, Long runDuration) throws ReportingException;

  /**
   * API that returns the list of workContext Info objects to which the report definition is associated.
   * @param reportDefId report definition id
   * @param isInfoOnlyRequired if i nfo only
   * @return List of WorkContext info associated for a report definition.
   * @throws ReportingException If an error occurs fetching the context info.
   */
  public List<WorkContextInfo> getAssociatedContexts(Id reportDefId, boolean isInfoOnlyRequired) throws ReportingException;

  /**Loads tags by report def id
   * 
   * @param reportDefinitionId report def
   * @return tags
   * @throws ReportingException
   */
  public List<Tag> loadTags(Id reportDefinitionId) throws ReportingException;
  
  /**
   * Loads any tags associated with the ReportDefinitions using batch tag loading
   * @param reportDefinitions
   * @throws ReportingException
   */
  public void loadTagsInto(List<ReportDefinition> reportDefinitions) throws ReportingException;

  /**
   * Loads tags from the database persister that are referenced.
   * @return list of tags
   * @throws ReportingException
   */
  public List<Tag> loadAllReferencedTags() throws ReportingException;

}
