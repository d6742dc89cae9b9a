package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportExecutorImpl;

/**
 * This class provides a factory interface to create a report executor.
 */
public class ReportExecutorFactory
{
  public static ReportExecutor getInstance()
  {
    // Each call returns a new executor instance.
    return new ReportExecutorImpl();
  }
}
