/*
 * Common contract for objects that expose an id and a launch URL.
 */
package blackboard.platform.integration.exchange;

import blackboard.persist.Id;
import blackboard.platform.integration.IntegrationException;

public interface ExchangeObject {
    Id getId();

    String getLaunchUrl() throws IntegrationException;
}
