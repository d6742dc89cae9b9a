package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.security.AccessException;

import java.util.List;

/**
 * The interface for InstrumentResponseViewManager. Allows Retrieval of a deployment for a response and searching for response views.
 */
public interface InstrumentResponseManagerEx {

  /**
   * Throws AccessException when the caller may not see the response.
   */
  public Deployment getDeploymentForResponse(Id responseId)
      throws AccessException, KeyNotFoundException;

  /**
   * Runs the query carried by the search object.
   */
  public List<InstrumentResponseView> search( InstrumentResponseSearch search )
      throws AccessException;
}
