/*
 * Each getInstance call constructs a new ReportManagerImpl, with nothing cached.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportManagerImpl;

public class ReportManagerFactory
{
  public static ReportManager getInstance()
  {
    return new ReportManagerImpl();
  }
}
