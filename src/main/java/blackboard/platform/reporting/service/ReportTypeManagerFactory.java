package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportTypeManagerImpl;

/**
 * Factory helper class which returns the {@link ReportTypeManager}.
 */
public final class ReportTypeManagerFactory
{
  /**
   * Static only class.  Don't instantiate.
   */
  private ReportTypeManagerFactory()
  {
    // do nothing
  }

  /**
   * Returns the report type manager.
   * @return An instance of {@link ReportTypeManager}
   */
  public static final ReportTypeManager getInstance()
  {
    // The implementation is created directly, even though the interface names an extension point
    // for overriding the manager.
    ReportTypeManager mgr = new ReportTypeManagerImpl();

    return mgr;
  }
}
