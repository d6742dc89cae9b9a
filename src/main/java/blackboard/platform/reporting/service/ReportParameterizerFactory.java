/*
 * Each getInstance call builds a new ReportParameterizerImpl, and no instance is reused.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportParameterizerImpl;

public class ReportParameterizerFactory
{
  public static ReportParameterizer getInstance()
  {
    return new ReportParameterizerImpl();
  }
}
