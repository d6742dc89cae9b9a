package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportPublicationManagerImpl;

/**
 * This class provides a factory interface to create a report publication manager.
 */
public class ReportPublicationManagerFactory
{
  public static ReportPublicationManager getInstance()
  {
    // Each call returns a new manager instance. This manager is not wrapped in an entitlement
    // proxy.
    return new ReportPublicationManagerImpl();
  }
}
