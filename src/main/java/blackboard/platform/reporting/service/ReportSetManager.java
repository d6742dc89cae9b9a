package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportSet;
import blackboard.platform.reporting.ReportingException;

import java.io.File;
import java.util.List;

/**
 * This interface exposes the api for exposing story and report set operation, like creating a report set,
 * adding story/report to a set, etc. This interface will be used by the presentation layer and other managers like
 * robot.
 *
 */

public interface ReportSetManager
{
  /**
   * API to load a report set by id.
   * @param id id
   * @return report set
   * @throws ReportingException re
   */
  public ReportSet loadById(Id id) throws ReportingException;

  /**
   * Save a report set to the system
   *
   * @param set the set
   * @throws ReportingException re
   */
  public void save(ReportSet set) throws ReportingException;

  /**
   * API for deleting a report set by id.
   *
   * @param id id of the set to delete
   * @throws ReportingException re
   */
  public void deleteById(Id id) throws ReportingException;

  /**
   * Loads a list of reports within a set.
   *
   * @param id  table id
   * @return List of reports
   * @throws ReportingException re
   */
  public List<Report> loadReportsInSet(Id id) throws ReportingException;

  /**
   * Loads the list of report set en wrapping a given report.
   * @param reportId report id
   * @return list of ReportSet objects
   * @throws ReportingException re
   */
  public List<ReportSet> loadSetsForReport(Id reportId) throws ReportingException;

  /**
   * Add a report to a report set.
   * @param  reportSetId the id of the set of the report business object
   * @param  reportId the id of the report business object
   */
  public void addReportToSet(Id reportSetId, Id reportId) throws ReportingException;

  /**
   * Delete a report to a report set.
   * @param  reportSetId the id of the set of the report business object
   * @param  reportId the id of the report business object
   */
  public void deleteReportFromSet(Id reportSetId, Id reportId) throws ReportingException;

  /**
   * Extracts all the reports contained in the report set into a zip file.
   * @param setId The id of the report set
   * @param f  the zip file to build to
   * @throws ReportingException If a problem occurs building the archive
   */
  public void buildArchiveOfReportsInSet(Id setId, File f)
    throws ReportingException;
}
