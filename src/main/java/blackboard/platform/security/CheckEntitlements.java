package blackboard.platform.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used as a short cut way of checking Entitlements
 * for Web Service calls without having to add code to do a programatic
 * check and throw the resulting exception.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface CheckEntitlements
{
  /**
   * List of Entitlements required for this call
   */
  public abstract String[] value();
  /**
   * Indicates whether the user is only required to have
   * one of the listed Entitlements or all of them to pass.
   */
  public abstract boolean any() default false;
}
