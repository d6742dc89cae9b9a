package blackboard.platform.reporting.service.impl;

import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportProvider;

/**
 * All pluggable providers implement this.
 * 
 * Extends ReportProvider with the lifecycle methods needed by plugged in providers.
 */
public interface PluggableReportProvider extends ReportProvider
{

  /**
   * Initializes the provider before it is started.
   * 
   * @throws ReportingException
   */
  public void init() throws ReportingException;

  /**
   * Mark the provider as ready.
   * 
   * @throws ReportingException
   */
  public void startup() throws ReportingException;

  /**
   * Mark the provider as not-ready.
   * 
   * @throws ReportingException
   */
  public void shutdown() throws ReportingException;

  /**
   * Return the provider key for this provider.
   */
  public String getProviderKey();
}
