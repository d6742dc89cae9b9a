package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.reporting.ReportPublication;
import blackboard.platform.reporting.ReportingException;

import java.util.List;

/**
 * Interface for  managing report publication. This API 
 * will be exposed to the presentation layer, which will call it for performing crud operations
 * on the published reports. This intereface will also be used by the batch runner and Report manager
 * 
 */

public interface ReportPublicationManager
{

  /**
   * API loading a Report Publication by ID
   *
   *
   * @param id id of the ReportPublication
   *
   * @return a ReportPublication
   * @throws KeyNotFoundException.
   * @throws PersistenceException
   */
  public ReportPublication loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * API loading a list of ReportPublications associated by a report id
   * @param reportId report id
   * @return a list of ReportPublication objects
   * @throws KeyNotFoundException.
   * @throws PersistenceException
   */
  public List<ReportPublication> loadByReportId(Id reportId) throws KeyNotFoundException, PersistenceException;

  /**
   * Save a report publication
   *
   * @param rPublication the report publication to be saved
   *
   * @throws ReportingException
   */
  public void save(ReportPublication rPublication) throws ReportingException;

  /**
   * Deletes a list of report publication
   *
   * @param ids the ids of the report publications to be removes
   */
  public void removeReportPublications(List<Id> ids) throws ReportingException;

}
