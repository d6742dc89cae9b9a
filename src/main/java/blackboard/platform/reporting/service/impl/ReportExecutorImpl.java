package blackboard.platform.reporting.service.impl;

import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.service.ReportDefinitionManagerFactory;
import blackboard.platform.reporting.service.ReportExecutor;
import blackboard.platform.reporting.service.ReportProvider;
import blackboard.platform.reporting.service.ReportProviderFactory;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Runs a report through the configured provider and describes the result as a Report; it never
 * persists that Report itself.
 */
public class ReportExecutorImpl implements ReportExecutor {

  
  /**
   * Executes the given report.  
   * 
   * @param paramReport the report that should be executed.
   * @param dir the directory under which the output of the report execution should be placed. 
   * @return The Report object.  The fields <i>dateExecuted</i>, <i>executionDuration</i>, and <i>reportFileName</i>
   *         contain the dynamically generated values for this execution.
   */
  public Report execute(ParameterizedReport paramReport, File dir)
  {
    Report report = new Report();
    ReportProvider provider = ReportProviderFactory.getInstance();
    
    // Timing brackets only the provider call, so the stats leave out lookup and bookkeeping.
    Calendar startTime = Calendar.getInstance();
    //execute report 
    List<File> files = provider.execute(paramReport, dir);
      
    Calendar endTime = Calendar.getInstance();
    // Wall-clock milliseconds, e.g. start 1000 and end 3500 give 2500.
    Long lastRunDuration = endTime.getTimeInMillis() - startTime.getTimeInMillis(); 
    
    //Update last run stats on report definition
    ReportDefinition def = paramReport.getReportDefinition();
    // Last-run stats are stored before the Report is filled in, with a fresh timestamp taken after
    // execution, not the start time.
    ReportDefinitionManagerFactory.getInstance().updateLastRunStatistics(def.getId(),
                                                                         Calendar.getInstance(),
                                                                         lastRunDuration);
    
    //Don't deal with > one file for now
    report.setDateExecuted(Calendar.getInstance());
    // Same duration as the stored statistic, recomputed from the same two instants.
    report.setExecutionDuration(endTime.getTimeInMillis() - startTime.getTimeInMillis());
    report.setName(paramReport.getReportDefinition().getName());
    report.setDescription(paramReport.getReportDefinition().getDescription());
    report.setFormat(paramReport.getFormat());
    report.setReportDefinitionId(paramReport.getReportDefinition().getId());
    // Only the first file is kept; an empty list from the provider throws
    // IndexOutOfBoundsException here.
    report.setReportFileName(files.get(0).getAbsolutePath());
    // Brand is optional; with no brand the report's brand id keeps whatever Report sets by
    // default.
    if(paramReport.getBrand() != null)
    {
      report.setReportBrandId(paramReport.getBrand().getId());
    }
    
    return report;
  }
  
  /**
   * Executes the given report.
   * 
   * @param paramReport the report that should be executed.
   * @return String the contents of the executed report. 
   */
  public String executeDynamic(ParameterizedReport paramReport)
  {
    // Unlike execute, nothing is timed and no last-run statistics are updated.
    ReportProvider provider = ReportProviderFactory.getInstance();
    
    //execute report 
    return provider.executeDynamic(paramReport);
  }

}
