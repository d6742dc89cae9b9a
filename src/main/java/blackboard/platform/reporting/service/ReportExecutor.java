package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportingException;

import java.io.File;

/**
 * Report Executor interface   
 */

public interface ReportExecutor
{
  /**
   * This method executes and runs a given report. It also takes a output, where the file can be output.
   * Once the report has been successfully executed, the framework moves the file back to reporting base folder
   * 
   * @param preport the parameterized report instance     
   * @param outFile the output report file         
   * @return the resulting report    
   * @throws ReportingException   
   */      
  public abstract Report execute(ParameterizedReport preport, File outFile) throws ReportingException;
  
  /**
   * This method executes and runs a dynamic report. It returns the report contents as a string. 
   * 
   * @param preport the parameterized report instance        
   * @return the report content    
   * @throws ReportingException   
   */
  public abstract String executeDynamic(ParameterizedReport preport) throws ReportingException;
}
