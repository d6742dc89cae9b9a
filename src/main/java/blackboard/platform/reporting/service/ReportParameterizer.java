package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportingException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * This interface offers functions to construct a fully 
 * parameterized report.
 */
public interface ReportParameterizer
{

  /**
   * Create a fully parameterized report given a report definition 
   * and a parameter map.           
   *  
   * @param rDef  the report definition instance
   * @param inputMap  the map containing the user input parameters
   * @return  the fully parameterized report
   * @throws ReportingException reporting exception
   */
  public abstract ParameterizedReport parameterize(ReportDefinition rDef, Map<String, Object> inputMap)
    throws ReportingException;


  /**
   * Create a fully parameterized report given a report definition.
   *
   * @param rDef  the report definition instance
   * @return  the fully parameterized report
   * @throws ReportingException reporting exception
   */
  public abstract ParameterizedReport createBasic(ReportDefinition rDef) throws ReportingException;

  /**
   * Build a parameter map from a http request.                                      
   * 
   * @param request   the http request
   * @return the parameter map                         
   */
  public Map<String, Object> buildParameterMap(HttpServletRequest request);

}
