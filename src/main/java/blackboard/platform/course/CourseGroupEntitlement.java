package blackboard.platform.course;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.impl.EntitlementDelegate;

/**
 * Constants delegate to the entitlement uid they are built with. GROUP_INVENTORY_LIST maps to
 * "course.MODIFY", and MODIFY_GROUP_MODULE_PAGE shares the uid of MODIFY_GROUP.
 */
public enum CourseGroupEntitlement implements IEntitlement
{
  MODIFY_GROUP("course.groups.MODIFY"),
  VIEW_GROUP("course.groups.VIEW"),
  CREATE_GROUP("course.groups.CREATE"),
  DELETE_GROUP("course.groups.DELETE"),
  GROUP_INVENTORY_LIST("course.MODIFY"),
  MODIFY_GROUP_MODULE_PAGE("course.groups.MODIFY");

  /**
   * Implements group-relative check for whether the currently logged in user should be treated like
   * and instructor within a group. The key here is the user's group membership.
   * 
   * @return true if there is a group for the current context
   */
  public static boolean isGroupMember()
  {
    // The result depends only on the current context having a group membership. No entitlement is
    // checked here.
    Context ctx = ContextManagerFactory.getInstance().getContext();
    return ctx.getGroupMembership() != null;
  }

  private final EntitlementDelegate _delegate;

  private CourseGroupEntitlement(String uid)
  {
    _delegate = new EntitlementDelegate(uid);
  }

  public boolean isEntitled()
  {
    return _delegate.isEntitled();
  }

  public void checkEntitlement()
  {
    _delegate.checkEntitlement();
  }

  public void checkEntitlement(String errMsg)
  {
    _delegate.checkEntitlement(errMsg);
  }

  public Entitlement getEntitlement()
  {
    return _delegate.getEntitlement();
  }

  public String getEntitlementUid()
  {
    return _delegate.getEntitlementUid();
  }
}
