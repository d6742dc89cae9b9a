package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ReportParameters;

import java.util.Map;

/**
 * In some cases it may be necessary to handle how your report consumes parameters in the ReportParameters object
 * being passed to an IReportEngine and this optional interface can be added to your report to facilitate that.
 */
public interface ParameterHandler
{
    /** The extension point where ParameterHandler instances can be found. */
    public static final String EXTENSION_POINT = "blackboard.platform.parameterHandler";
    
    /**
     * Allows for manipulation of the final ReportParameters before being passed to the IReportEngine. This can
     * provide for consumption of parameters that aren't requested by prompts.
     * 
     * @param params ReportParameters object that will be passed to IReportEngine
     * @param paramValues Map of parameters passed in
     */
    public void setParameters(ReportParameters params, Map<String,Object> paramValues);
}
