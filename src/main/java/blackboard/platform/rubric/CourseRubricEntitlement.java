package blackboard.platform.rubric;

import blackboard.platform.security.Entitlement;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.impl.EntitlementDelegate;

/**
 * Course rubric permissions. Each constant's uid string is the entitlement key, so renaming a uid
 * changes which stored entitlement is checked.
 */
public enum CourseRubricEntitlement implements IEntitlement
{

   CREATE_COURSE_RUBRICS("course.rubrics.CREATE"), DELETE_COURSE_RUBRICS("course.rubrics.DELETE"), MODIFY_COURSE_RUBRICS("course.rubrics.MODIFY"), VIEW_COURSE_RUBRICS(
         "course.rubrics.VIEW");

   private final EntitlementDelegate _delegate;

   /**
    * All entitlement checks and lookups are forwarded to a delegate built from the uid.
    */
   private CourseRubricEntitlement(String uid)
   {
      _delegate = new EntitlementDelegate(uid);
   }

   /**
    * Returns true if the current user holds this entitlement.
    */
   @Override
   public boolean isEntitled()
   {
      return _delegate.isEntitled();
   }

   /**
    * Checks that the current user holds this entitlement.
    */
   @Override
   public void checkEntitlement()
   {
      _delegate.checkEntitlement();
   }

   /**
    * Checks that the current user holds this entitlement, using the provided
    * error message on failure.
    */
   @Override
   public void checkEntitlement(String errMsg)
   {
      _delegate.checkEntitlement(errMsg);
   }

   @Override
   public Entitlement getEntitlement()
   {
      return _delegate.getEntitlement();
   }

   @Override
   public String getEntitlementUid()
   {
      return _delegate.getEntitlementUid();
   }

}
