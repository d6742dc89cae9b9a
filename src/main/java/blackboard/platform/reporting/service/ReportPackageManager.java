package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ReportPackage;

import java.io.IOException;
import java.util.zip.ZipInputStream;

/**
 * Report Package Manager interface   
 * 
 * This interface provides the api to invoke operations for new report package
 * imports. At this point, this interface works with report jar files.  
 */

public interface ReportPackageManager
{
 
  /**
   * This method imports/registers Reporting package to the system.
   * 
   * @param jars A collection of report packaging files.
   * @return the import results
   * @throws java.io.IOException an io exception
   * @throws ImportValidationException an import validation exception 
   */
  public ImportResults importPackage(ZipInputStream jars)  throws IOException, ImportValidationException;
  
  
  /**
   * get reporting package by project name
   * @param projectName proj name
   * @return the reporting package
   */
  public ReportPackage getPackage(String projectName);

}
