package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.MultiVendorReportProvider;

/**
 * This class provides a factory interface to create a report provider
 * supporting multiple vendors.
 */
public class ReportProviderFactory
{
  @SuppressWarnings("unchecked")
  public static final ReportProvider getInstance()
  {
    // Each call creates a new multi-vendor provider, so no state is shared between callers.
    return new MultiVendorReportProvider();
  }
}
