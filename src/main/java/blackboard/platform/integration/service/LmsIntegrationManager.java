package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;

import java.util.List;

/**
 * Read-only access to LMS integrations; failures are reported as IntegrationException.
 */
public interface LmsIntegrationManager
{
  /**
   * Fetches the integration by id
   * @param integrationId integration id
   * @return the integration
   * @throws IntegrationException
   */
  public LmsIntegration getIntegrationById(Id integrationId) throws IntegrationException;

  /**
   * Fetches the integration by get course link id
   * @param glcId glc id
   * @return the integration
   * @throws IntegrationException
   */
  public LmsIntegration getIntegrationByGlcId(String glcId) throws IntegrationException;

  /**
   * Fetches all the integrations
   * @return list of all integrations
   * @throws IntegrationException
   */
  public List<LmsIntegration> getAllIntegrations() throws IntegrationException;
  
  /**
   * Fetches the hidden integration
   * If one exists, otherwise it returns null
   * @return <LmsIntegration> or null
   * @throws IntegrationException
   */
  public LmsIntegration getHiddenIntegration() throws IntegrationException;

}
