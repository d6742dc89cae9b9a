/*
 * Turns a parameterized report into a queued report record, later runs such a record and stores
 * its output, and reads or writes the daily window in which scheduled reports run. schedule builds
 * the record through createScheduledReport and saves it. execute reloads the record by id and
 * rebuilds a parameterized report from the saved definition, parameter values, format and brand.
 * It then runs the report into a temporary directory, copies the output beside the report's stored
 * file and saves the timing and file name. The window is kept as two admin registry entries, a
 * start time in "H:mm" form and a duration, read and written through the static formatter and keys
 * declared at the end of the class.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.AdminSystemRegistryEntry;
import blackboard.db.BbDatabase;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.AdminSystemRegistryEntryDbLoader;
import blackboard.persist.registry.AdminSystemRegistryEntryDbPersister;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.reporting.ParameterValue;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Parameters;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportBrandDbLoader;
import blackboard.platform.reporting.service.ReportDefinitionManagerFactory;
import blackboard.platform.reporting.service.ReportExecutorFactory;
import blackboard.platform.reporting.service.ReportManagerFactory;
import blackboard.platform.reporting.service.ReportParameterizerFactory;
import blackboard.platform.reporting.service.ReportScheduler;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReportSchedulerImpl implements ReportScheduler
{
  /**
   * Builds an unsaved report: name and description come from the definition, the brand id is set
   * only when a brand is present, the scheduled date is now and the in-queue flag is true.
   * Branding parameters are left out of the stored list because the brand travels as the report's
   * brand id and is restored by execute.
   */
  public Report createScheduledReport(ParameterizedReport paramReport)
      throws ReportingException
  {
    Report report = new Report();
    report.setName(paramReport.getReportDefinition().getName());
    report.setDescription(paramReport.getReportDefinition().getDescription());
    report.setFormat(paramReport.getFormat());
    report.setReportDefinitionId(paramReport.getReportDefinition().getId());
    if (paramReport.getBrand() != null)
      report.setReportBrandId(paramReport.getBrand().getId());
    report.setDateScheduled(Calendar.getInstance());
    report.setIsInQueue(true);
    List<ParameterValue> list = new ArrayList<ParameterValue>();
    ReportParameters parameters = paramReport.getParameters();
    for (String key : parameters)
    {
      if (Parameters.Branding.isBrandingParam(key) == false)
      {
        list.add(new ParameterValue(key, parameters.getValue(key)));
      }
    }
    report.setParameters(list);
    return report;
  }

  /**
   * Persists the new record together with its own tags and parameter list and returns the same
   * instance.
   */
  public Report schedule(ParameterizedReport paramReport)
      throws ReportingException
  {
    Report report = createScheduledReport(paramReport);
    ReportManagerFactory.getInstance().save(report, report.getTags(), report.getParameters());
    return report;
  }

  public Report execute(Id reportId)
      throws ReportingException
  {
    // Declared outside the try so the finally block can remove the temporary directory on success
    // and on every failure path.
    File outputDir = null;
    try
    {
      Report report = ReportManagerFactory.getInstance().loadById(reportId, false, true);
      // A record that is no longer scheduled is refused. This exception is thrown inside the try,
      // so the general catch below wraps it and it reaches the caller as the cause of a
      // "scheduled.execute.failure" exception.
      if (report.isScheduled() == false)
      {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
        throw new ReportingException(bundle.getString("scheduled.execute.already.run"));
      }
      ReportDefinition reportDef = ReportDefinitionManagerFactory.getInstance().loadById(
          report.getReportDefinitionId());
      ParameterizedReport pReport = ReportParameterizerFactory.getInstance().createBasic(
          reportDef);
      // Saved values overwrite the defaults that createBasic filled in, one name at a time. A null
      // list leaves every default in place.
      List<ParameterValue> savedParamValues = report.getParameters();
      if (savedParamValues != null)
      {
        for (ParameterValue param : savedParamValues)
        {
          pReport.getParameters().setValue(param.getName(), param.getValue());
        }
      }
      pReport.setFormat(report.getFormat());
      Id brandId = report.getReportBrandId();
      // The brand is loaded only for a valid id, so reports scheduled without a brand run
      // unbranded.
      if (Id.isValid(brandId))
      {
        pReport.setBrand(ReportBrandDbLoader.Default.getInstance().loadById(brandId));
      }
      // If the temporary directory cannot be created, the FileSystemException is reported with the
      // temp-creation message below.
      outputDir = FileSystemServiceFactory.getInstance().getTempDirectory();
      // The executor writes its files into outputDir and returns a report carrying the execution
      // date, duration and output path. Those three values are copied onto the stored record.
      Report newReport = ReportExecutorFactory.getInstance().execute(pReport, outputDir);
      report.setDateExecuted(newReport.getDateExecuted());
      report.setExecutionDuration(newReport.getExecutionDuration());
      // Only the base name is kept. For example, an output path of tmp/x/out.pdf stores "out.pdf",
      // because the file is moved into the report's own directory next.
      report.setReportFileName(new File(newReport.getReportFileName()).getName());
      // Every file in the temporary directory is copied to the parent of the report's file. An
      // IOException here is reported with the copy-failure message. The record is saved only after
      // the copy succeeds.
      FileUtil.copyDirectoryFiles(outputDir, ReportFileFactory.getReportFile(report).getParentFile());
      ReportManagerFactory.getInstance().save(report);
      return report;
    }
    catch (FileSystemException fse)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
      throw new ReportingException(bundle.getString("scheduled.execute.temp.create.failure"), fse);
    }
    catch (IOException ioe)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
      throw new ReportingException(bundle.getString("scheduled.execute.output.copy.failure"), ioe);
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
      throw new ReportingException(bundle.getString("scheduled.execute.failure"), e);
    }
    finally
    {
      // Runs after the copy on success, so the output already lives in the report directory when
      // the temporary copy is deleted.
      if (outputDir != null)
      {
        FileUtil.delete(outputDir);
      }
    }
  }

  /**
   * Reads both registry entries from the admin database. Any failure, such as a missing entry, an
   * unparsable time or a non-numeric duration, becomes a "scheduled.window.load.failure"
   * exception.
   */
  public ExecutionWindow getExecutionWindow()
      throws ReportingException
  {
    try
    {
      DatabaseContainer container = DatabaseContainer.getNamedInstance(BbDatabase
          .getAdminInstanceName());
      BbPersistenceManager bbPm = BbPersistenceManager.getInstance(container);
      AdminSystemRegistryEntryDbLoader loader = (AdminSystemRegistryEntryDbLoader) bbPm
          .getLoader("AdminSystemRegistryEntryDbLoader");
      AdminSystemRegistryEntry startEntry = loader.loadByKey(START_TIME_KEY);
      AdminSystemRegistryEntry durationEntry = loader.loadByKey(DURATION_KEY);
      Calendar startTime = Calendar.getInstance();
      // Only the hour and minute are meaningful. The date fields come from the parser's defaults,
      // not from today.
      startTime.setTime(_sdf.parse(startEntry.getPersistentValue()));
      // The duration is stored as a decimal string. A value such as "abc" throws
      // NumberFormatException, which the catch below wraps.
      long duration = Long.valueOf(durationEntry.getPersistentValue());
      return new ExecutionWindow(startTime, duration);
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
      throw new ReportingException(bundle.getString("scheduled.window.load.failure"), e);
    }
  }

  /**
   * Both entries are loaded and persisted on the single connection of one transaction, so the
   * start time and duration are stored together.
   */
  public void setExecutionWindow(final ExecutionWindow window)
      throws ReportingException
  {
    try
    {
      DatabaseContainer container = DatabaseContainer.getNamedInstance(BbDatabase
          .getAdminInstanceName());
      final BbPersistenceManager bbPm = BbPersistenceManager.getInstance(container);
      container.getBbDatabase().getConnectionManager().performTransaction(
          new DatabaseTransaction("ReportSchedulerImpl.setExecutionWindow")
          {
            public void run(Connection con)
                throws PersistenceException, ValidationException
            {
              AdminSystemRegistryEntryDbLoader loader = (AdminSystemRegistryEntryDbLoader) bbPm
                  .getLoader("AdminSystemRegistryEntryDbLoader");
              AdminSystemRegistryEntryDbPersister persister = (AdminSystemRegistryEntryDbPersister) bbPm
                  .getPersister("AdminSystemRegistryEntryDbPersister");
              AdminSystemRegistryEntry startEntry = loader.loadByKey(START_TIME_KEY, con);
              // Formats in 24-hour form without a leading zero on the hour. For example, 9:05 in
              // the evening is stored as "21:05" and 9:05 in the morning as "9:05".
              startEntry.setValue(_sdf.format(window.getStartTime().getTime()));
              persister.persist(startEntry, con);
              AdminSystemRegistryEntry durationEntry = loader.loadByKey(DURATION_KEY, con);
              // Written as a decimal string so getExecutionWindow can read it back with
              // Long.valueOf.
              durationEntry.setValue(String.valueOf(window.getDuration()));
              persister.persist(durationEntry, con);
            }
          });
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
      throw new ReportingException(bundle.getString("scheduled.window.save.failure"), e);
    }
  }

  /**
   * Shared by the read and write paths, so a stored start time parses back with the same "H:mm"
   * pattern.
   */
  private static SimpleDateFormat _sdf = new SimpleDateFormat("H:mm");
  /**
   * Registry key holding the formatted start time of the window.
   */
  private static final String START_TIME_KEY = "scheduled_report_queuing_start_time";
  /**
   * Registry key holding the window length as a decimal number.
   */
  private static final String DURATION_KEY = "scheduled_report_execution_duration";
}
