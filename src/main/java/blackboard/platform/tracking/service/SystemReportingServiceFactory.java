/*
 * Holds one SystemReportingServiceImpl, created at class load, and returns that same instance from
 * every getInstance call.
 */
package blackboard.platform.tracking.service;

public class SystemReportingServiceFactory
{
  private static SystemReportingService _service = new SystemReportingServiceImpl();

  public SystemReportingServiceFactory()
  {
  }

  public static SystemReportingService getInstance()
  {
    return _service;
  }
}
