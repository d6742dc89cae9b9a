/*
 * Builds an LDAPAuthContext for one server config and URL, called per server by LDAPAuthModule.
 */
package blackboard.platform.security.authentication;

public interface LDAPAuthContextFactory {
  public LDAPAuthContext createAuthContext(LDAPServerConfig config, String ldapServerUrl) throws BbSecurityException;
}
