package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;

/**
 * Represents a context for performing integration operations. This context will partition
 * operations such as conversion operations, retrieving user specific data and so on.
 *
 */
public interface IntegrationContext
{
  /**
   * Gets the integration Id that this context refers to.
   * @return Integration Id
   */
  Id getIntegrationId();

  /**
   * Gets the user Id that this context refers to. This user has full knowledge/trust of the current
   * environment. That is that any data retrieved for these users is 'okay' to show if the request is
   * context sensitive.
   *
   * @return User Id, *could* be null
   */
  Id getUserId();

  /**
   * Retrieves the Lms integration object that represents the LMS application metadata.
   *
   * @return Instance of the Lms integration object
   */
  LmsIntegration getLmsIntegration();

  /**
   * Returns the user integration object for the provided user Id.
   *
   * @param userId the users internal Id that this call refers to
   */
  UserLmsIntegration getUserIntegration(Id userId);

}
