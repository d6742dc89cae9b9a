/*
 * Each getInstance call constructs and returns a new ReportPackageManagerImpl, with no caching.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportPackageManagerImpl;

public class ReportPackageManagerFactory
{
  public static ReportPackageManager getInstance()
  {
    return new ReportPackageManagerImpl();
  }
}
