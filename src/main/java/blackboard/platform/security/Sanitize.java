package blackboard.platform.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a String getter whose value the XSS filter service cleans before the object is saved; with
 * checkEntitlement, a user holding the entitlement keeps the value as entered.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Sanitize
{
  String entitlement() default "";

  /**
   * Off by default, so the value is cleaned whatever entitlements the user holds.
   */
  boolean checkEntitlement() default false;
}
