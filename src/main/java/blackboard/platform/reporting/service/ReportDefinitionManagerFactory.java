package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportDefinitionManagerImpl;
import blackboard.platform.security.SecureInterfaceFactory;

/**
 * Factory for ReportDefinitionManager SecureInterface
 */
public class ReportDefinitionManagerFactory
{
  /**
   * API that returns an instance of ReportDefinitionManager, which can be used to perform report definition
   * Crud operations.
   * 
   * @return instance of ReportDefinitionManager
   */
  @SuppressWarnings("unchecked")
  public static final ReportDefinitionManager getInstance()
  {
    // The implementation is wrapped by the secure interface factory, so the @CheckEntitlements
    // annotations on ReportDefinitionManager are applied to calls made through the returned proxy.
    // Calling the impl directly would skip those checks.
    return (ReportDefinitionManager)SecureInterfaceFactory.getInstance(ReportDefinitionManager.class,
        new ReportDefinitionManagerImpl());
  }
}
