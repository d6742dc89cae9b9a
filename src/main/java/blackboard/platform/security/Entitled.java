package blackboard.platform.security;

/**
 * Objects implementing this interface have an entitlement list associated with them.
 *
 */
public interface Entitled
{
  /**
   * Return an {@link Entitlements} list which represents the entitlements of an object.
   * 
   * @return {@link Entitlements}
   */
  public Entitlements getEntitlements();
}
