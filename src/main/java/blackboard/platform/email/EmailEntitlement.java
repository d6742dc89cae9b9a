/*
 * Lists course and system email permissions, each bound to an entitlement uid string. Every check
 * method forwards to an EntitlementDelegate built once per constant from that uid.
 */
package blackboard.platform.email;

import blackboard.platform.security.Entitlement;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.impl.EntitlementDelegate;

public enum EmailEntitlement
  implements IEntitlement
{
  /**
   * Course-level uids use the course. prefix; the SYS_ constants at the end use the system.
   * prefix.
   */
  EXECUTE_EMAIL_ALL_USERS("course.email-all-users.EXECUTE"),
  EXECUTE_EMAIL_ALL_GROUPS("course.email-all-groups.EXECUTE"),
  EXECUTE_EMAIL_ALL_TAS("course.email-all-tas.EXECUTE"),
  EXECUTE_EMAIL_ALL_INSTRUCTORS("course.email-all-instructors.EXECUTE"),
  EXECUTE_EMAIL_ALL_OBSERVERS("course.email-all-observers.EXECUTE"),
  EXECUTE_EMAIL_ALL_STUDENTS("course.email-all-students.EXECUTE"),
  EXECUTE_EMAIL_STUDENTS("course.email-students.EXECUTE"),
  EXECUTE_EMAIL_GROUPS("course.email-groups.EXECUTE"),
  EXECUTE_EMAIL_OBSERVERS("course.email-select-observers.EXECUTE"),
  EXECUTE_EMAIL("course.email.EXECUTE"),
  SYS_EMAIL_ALL_INS("system.email-all-instructors.EXECUTE"),
  SYS_EMAIL_ALL_STD("system.email-all-students.EXECUTE"),
  SYS_EMAIL_ALL_USERS("system.email-all-users.EXECUTE");

  /**
   * Each constant builds its delegate when the enum class is initialized, so the uid of each
   * constant is fixed for the life of the class.
   */
  EmailEntitlement(String uid)
  {
    _delegate = new EntitlementDelegate(uid);
  }

  public boolean isEntitled() { return _delegate.isEntitled(); }
  public void checkEntitlement() { _delegate.checkEntitlement(); }
  public void checkEntitlement(String errMsg) { _delegate.checkEntitlement(errMsg); }

  public Entitlement getEntitlement() { return _delegate.getEntitlement(); }
  public String getEntitlementUid() { return _delegate.getEntitlementUid(); }

  /**
   * This is the only state each constant holds; all IEntitlement methods forward to it.
   */
  private final EntitlementDelegate _delegate;
}
