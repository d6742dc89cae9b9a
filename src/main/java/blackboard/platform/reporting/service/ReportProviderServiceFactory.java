package blackboard.platform.reporting.service;

import blackboard.platform.BbServiceManager;
import blackboard.platform.reporting.ReportingException;

/**
 * Factory class for looking up the report provider service.
 */
public final class ReportProviderServiceFactory
{
  /**
   * The private constructor prevents instances, because this class only offers a static lookup.
   */
  private ReportProviderServiceFactory()
  {
    // static
  }

  /**
   * Looks up the singleton service which is the report service factory.
   * @return ReportProviderService
   * @throws ReportingException One of many problems
   */
  public static final ReportProviderService getInstance() throws ReportingException
  {
    try
    {
      // Any failure of the lookup, including a runtime exception, is wrapped in
      // ReportingException, so callers handle a single checked type.
      return (ReportProviderService) BbServiceManager.safeLookupService(ReportProviderService.class);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }
}
