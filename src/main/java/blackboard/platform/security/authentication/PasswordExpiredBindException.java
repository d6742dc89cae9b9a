/*
 * Bind failure for an expired password, which LDAPAuthModule rethrows as PasswordExpiredException.
 */
package blackboard.platform.security.authentication;

public class PasswordExpiredBindException extends BbBindException {

  public PasswordExpiredBindException(String msg) { super(msg); }
  public PasswordExpiredBindException(String msg, Throwable t) { super(msg, t); }
}
