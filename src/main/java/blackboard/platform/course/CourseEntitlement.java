/*
 * Enumerates course-level and system-level entitlements, each bound to an entitlement uid string.
 * Every constant builds its own EntitlementDelegate from that uid when the enum is initialised.
 * Each IEntitlement method forwards unchanged to that delegate, so checks and lookups behave the
 * same for all constants.
 */
package blackboard.platform.course;

import blackboard.platform.security.Entitlement;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.impl.EntitlementDelegate;

public enum CourseEntitlement implements IEntitlement
{
  MODIFY_COURSE("course.MODIFY"),
  VIEW_COURSE_CONTROL_PANEL("course.control_panel.VIEW"),
  CONFIGURE_COURSE_AREAS("course.configure-areas.EXECUTE"),
  MODIFY_COURSE_DESIGN("course.design.MODIFY"),
  ENROLL_USER("course.user-enroll.EXECUTE"),
  DASHBOARD_VIEW("course.performance.dashboard.VIEW"),
  MODIFY_GUEST_ACCESS("course.configure-guest-access.EXECUTE"),
  EXECUTE_QUICK_ENROLL("course.quick-enroll.EXECUTE"),
  VIEW_COURSE_ENTRY("course.entry.VIEW"),
  VIEW_COURSE_CONTENT("course.content.VIEW"),
  CREATE_COURSE_CONTENT("course.content.CREATE"),
  MODIFY_COURSE_CONTENT("course.content.MODIFY"),
  DELETE_COURSE_CONTENT("course.content.DELETE"),
  COPY_COURSE_CONTENT("course.content-item.copy.EXECUTE"),
  
  // Module page tools use the course.content.* entitlements
  
  CREATE_COURSE_MODULE_PAGE("course.content.CREATE"),
  /**
   * MODIFY_COURSE_MODULE_PAGE and MODIFY_COURSE_CONTENT are different enum values, but they check
   * the same entitlement uid.
   */
  MODIFY_COURSE_MODULE_PAGE("course.content.MODIFY"),
  DELETE_COURSE_MODULE_PAGE("course.content.DELETE"),
  
  // System entitlements above the course level
  CREATE_SYSTEM_COURSE("system.course.CREATE"),
  CREATE_SYSTEM_ORG("system.org.CREATE"),
  MODIFY_SYSTEM_COURSE_PROPERTIES("system.course.properties.MODIFY"),
  MODIFY_SYSTEM_ORG_PROPERTIES("system.org.properties.MODIFY"),
  /**
   * COURSE_VIEW and ORG_VIEW lack the SYSTEM_ prefix of their neighbours, yet they still map to
   * system.* uids.
   */
  COURSE_VIEW("system.course.VIEW"),
  ORG_VIEW("system.org.VIEW"),
  
  VIEW_ADAPTIVE_RELEASE("course.adaptiverelease.VIEW"),
  CREATE_ADAPTIVE_RELEASE("course.adaptiverelease.CREATE"),
  MODIFY_ADAPTIVE_RELEASE("course.adaptiverelease.MODIFY"),
  DELETE_ADAPTIVE_RELEASE("course.adaptiverelease.DELETE"),
  MODIFY_ASSESSMENT("course.assessment.MODIFY"),
  DEPLOY_ASSESSMENT("course.content.assessment.deploy.EXECUTE"),
  
  // Compentency / Standards
  
  CREATE_LEARNINGSTANDARDS_ALIGNMENT("course.learningstandards.alignment.CREATE"),
  CREATE_LEARNINGSTANDARDS_MAPPING("course.learningstandards.mapping.CREATE"),
  CREATE_COURSEOBJECTIVE_ALIGNMENT("course.courseobjective.alignment.CREATE");
  
  
  /**
   * Holds the uid and performs every check; the enum itself keeps no other state.
   */
  private final EntitlementDelegate _delegate;

  private CourseEntitlement(String uid)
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

  /**
   * Performs the same check as the no-argument form, passing errMsg through to the delegate.
   */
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
