/*
 * Raised by LDAPAuthModule when the user bind reports an expired password, distinct from invalid
 * credentials.
 */
package blackboard.platform.security.authentication;

public class PasswordExpiredException extends InvalidAccountStateException {

  public PasswordExpiredException(String strMsg) { super(strMsg); }
  public PasswordExpiredException(String strMsg, Throwable cause) { super(strMsg, cause); }
  public PasswordExpiredException(Throwable cause) { super(cause); }
}
