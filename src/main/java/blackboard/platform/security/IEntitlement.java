package blackboard.platform.security;

/**
 * An entitlement that can test and enforce itself for the current user.
 */
public interface IEntitlement
{
  public boolean isEntitled();

  public void checkEntitlement();

  /**
   * This variant lets the caller supply the failure's message.
   */
  public void checkEntitlement(String errMsg);

  public Entitlement getEntitlement();

  public String getEntitlementUid();
}
