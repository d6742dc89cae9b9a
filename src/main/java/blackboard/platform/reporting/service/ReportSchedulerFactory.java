/*
 * Returns a new ReportSchedulerImpl per call, which ExecutionWindow.isNowInWindow uses to read the
 * window.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportSchedulerImpl;

public class ReportSchedulerFactory
{
  public static ReportScheduler getInstance()
  {
    return new ReportSchedulerImpl();
  }

}
