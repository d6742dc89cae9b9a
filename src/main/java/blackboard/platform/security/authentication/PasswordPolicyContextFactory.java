package blackboard.platform.security.authentication;

import javax.naming.AuthenticationException;

/**
 * Builds LDAP contexts whose failed user binds tell an expired password (the directory's password policy
 * refusing the bind with a message naming the expiry) from wrong credentials.
 */
public class PasswordPolicyContextFactory implements LDAPAuthContextFactory
{
  /**
   * One stateless handler is shared by every context built here.
   */
  private static final LDAPAuthErrorHandler HANDLER = new LDAPAuthErrorHandler()
  {
    public void handleAuthenticationException(LDAPAuthContext ctx, AuthenticationException err) throws BbBindException
    {
      // String.valueOf turns a null message into "null" instead of throwing. Lowercasing makes
      // "Expired" match.
      String msg = String.valueOf(err.getMessage()).toLowerCase();
      if (msg.contains("expired") || msg.contains("data 532") || msg.contains("data 773"))
      {
        // Any of these markers is reported as an expired password. Every other refusal is a plain
        // bind failure.
        throw new PasswordExpiredBindException(err.getMessage(), err);
      }
      throw new BbBindException(err.getMessage(), err);
    }
  };

  public LDAPAuthContext createAuthContext(LDAPServerConfig config, String ldapServerUrl)
  {
    return new LDAPAuthContext(config, ldapServerUrl, HANDLER);
  }
}
