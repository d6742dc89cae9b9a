package blackboard.platform.security.authentication;

import javax.naming.AuthenticationException;

/**
 * A call-back to allow proprietary handling of AuthenticationException on bind.
 *
 */
public interface LDAPAuthErrorHandler
{
  /**
   * @param ctx the ctx in use when the exception occurred
   * @param err the exception encountered
   * @throws BbBindException if the authentication error should fail the bind
   */
  public void handleAuthenticationException(LDAPAuthContext ctx, AuthenticationException err) throws BbBindException;
}
