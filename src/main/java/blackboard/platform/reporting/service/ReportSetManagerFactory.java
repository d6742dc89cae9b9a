/*
 * Each getInstance call constructs and returns a new ReportSetManagerImpl, with no caching.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportSetManagerImpl;

public class ReportSetManagerFactory
{
  public static ReportSetManager getInstance()
  {
    return new ReportSetManagerImpl();
  }

}
