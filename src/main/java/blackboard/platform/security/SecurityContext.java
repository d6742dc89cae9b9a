package blackboard.platform.security;

import blackboard.persist.Id;

/**
 * A scope that a context hands to the access manager: the entitlements held within the object the id names.
 */
public interface SecurityContext extends Entitled
{
  public Id getContextId();
}
