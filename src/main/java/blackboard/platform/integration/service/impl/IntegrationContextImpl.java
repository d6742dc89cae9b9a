/*
 * Gives callers a view of one LMS integration, chosen by an id at construction. Only the id is
 * held. The integration record, the current user and a user's integration link are fetched again
 * from the factories and utilities on each call, so nothing is cached between calls.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.service.IntegrationContext;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.integration.service.UserIntegrationManagerFactory;

/**
 * An implementation of the IntegrationContext
 *
 */
public class IntegrationContextImpl implements IntegrationContext
{
  private final Id _integrationId;
  
  /**
   * Constructor
   * 
   * @param integrationId
   */
  public IntegrationContextImpl(Id integrationId)
  {
    _integrationId = integrationId;
  }
  
  /* 
   * @see blackboard.platform.integration.service.IntegrationContext#getIntegrationId()
   */
  @Override
  public Id getIntegrationId()
  {
    return _integrationId;
  }
  
  /* 
   * @see blackboard.platform.integration.service.IntegrationContext#getUserId()
   */
  @Override
  public Id getUserId()
  {
    // Not tied to the integration: it is whatever IntegrationUtils reports as the current user at
    // the time of the call.
    return IntegrationUtils.getCurrentUserId();
  }
  
  /* 
   * @see blackboard.platform.integration.service.IntegrationContext#getLmsIntegration()
   */
  @Override
  public LmsIntegration getLmsIntegration()
  {
    // load up the details
    LmsIntegration integration = LmsIntegrationManagerFactory.getInstance().getIntegrationById(
        _integrationId);
    
    // A missing integration becomes an IntegrationException naming the id, so callers never
    // receive null here.
    if (null == integration)
    {
      throw new IntegrationException("Could not find integration " + _integrationId.toExternalString());
    }
    return integration;
  }
  
  /* 
   * @see blackboard.platform.integration.service.IntegrationContext#getUserIntegration(blackboard.persist.Id)
   */
  @Override
  public UserLmsIntegration getUserIntegration(Id userId)
  {
    // The lookup is scoped to this context's integration. The manager's result is returned
    // unchanged, even when nothing matches.
    return UserIntegrationManagerFactory.getInstance().getUserLmsIntegrationByUserId(
        _integrationId, userId);
  } 
}
