package blackboard.platform.reporting.service;

import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.reporting.ReportingException;

/**
 * Interface for the service that provides report providers by the
 * {@link blackboard.platform.reporting.ReportDefinition#getImplClass} class name.
 */
public interface ReportProviderService extends CorePlatformService, SingletonService
{
  /**
   * Returns the cached provider handle by class name.
   * @param implClass The class name of the implementation
   * @return A {@link ReportProvider}
   * @throws ReportingException When there is no handle
   */
  public ReportProvider getProvider(String implClass) throws ReportingException;
}
