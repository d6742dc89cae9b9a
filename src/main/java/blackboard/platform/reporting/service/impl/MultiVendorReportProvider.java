package blackboard.platform.reporting.service.impl;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportProvider;
import blackboard.platform.reporting.service.ReportProviderService;
import blackboard.platform.reporting.service.ReportProviderServiceFactory;

import java.io.File;
import java.util.List;

/**
 * Implementation for multi-vendor plugged in providers framework.
 * 
 * It looks up the provider key for a given report def. and looks for the provider
 * in the provider registry, then passes the call on to that provider.
 */
public class MultiVendorReportProvider implements ReportProvider 
{
  /**
   * Wrapper - passes the call to the proper provider.
   */
  public List<File> execute(ParameterizedReport oRecipe, File oOutputDirectoryIn) throws ReportingException
  {
    // The provider key from the report definition picks the registered provider; the registry is
    // looked up again on every call.
    ReportProviderService ps = ReportProviderServiceFactory.getInstance();
    ReportProvider provider = ps.getProvider(oRecipe.getReportDefinition().getProvider());
    return provider.execute(oRecipe, oOutputDirectoryIn);         
  }
  
  /**
   * Wrapper - passes the call to the proper provider.
   */
  public String executeDynamic(ParameterizedReport oRecipe) throws ReportingException
  {
    ReportProviderService ps = ReportProviderServiceFactory.getInstance();
    // Same lookup as execute; the dynamic result is returned as the provider produced it.
    ReportProvider provider = ps.getProvider(oRecipe.getReportDefinition().getProvider());
    return provider.executeDynamic(oRecipe);             
  }
    

  /**
   * Wrapper - passes the call to the proper provider.
   */
  public List<ParameterInfo> getParameters(ReportDefinition oDefinitionIn) throws ReportingException
  {
    ReportProviderService ps = ReportProviderServiceFactory.getInstance();
    // Parameter discovery is left entirely to the provider that owns the definition.
    ReportProvider provider = ps.getProvider(oDefinitionIn.getProvider());
    return provider.getParameters(oDefinitionIn);
  }

  /**
   * Wrapper - passes the call to the proper provider.
   */
  public ReportProvider.Format[] getSupportedFormats(ReportDefinition oDefinitionIn) throws ReportingException
  {
    ReportProviderService ps = ReportProviderServiceFactory.getInstance();
    // Supported formats differ between providers, so the owning provider is asked.
    ReportProvider provider = ps.getProvider(oDefinitionIn.getProvider());
    return provider.getSupportedFormats(oDefinitionIn);
  }   
}
