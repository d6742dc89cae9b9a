package blackboard.platform.ws.anns;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This hints to the WS code to mark this method as needing use the session handling.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthenticatedMethod 
{
  /**
   * Required, with no default, so every annotated method must list its entitlements, even as an
   * empty array.
   */
  String[] entitlements();
  /**
   * Defaults to false, so an entitlement check happens only when it is set explicitly.
   */
  boolean checkEntitlement() default false;
}
