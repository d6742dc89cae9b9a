package blackboard.platform.security;

/**
 * Represents a collection of {@link Entitlement}s.
 * 
 */
public interface Entitlements extends Iterable<Entitlement>
{
  /**
   * Returns true if one or more of the specified otherEntilements are contained.
   * 
   * @param otherEntilements
   * @return
   */
  public boolean hasAny(Entitlements otherEntilements);

  /**
   * Returns true if all the specified otherEntitlements are contained.
   * 
   * @param otherEntitlements
   * @return
   */
  public boolean hasAll(Entitlements otherEntitlements);

  /**
   * Returns true if this set contains the specified entitlement.
   * 
   * @param anEntitlement
   * @return
   */
  public boolean has(Entitlement anEntitlement);
}
