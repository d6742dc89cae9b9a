/*
 * Checked exception thrown when a login with given credentials is refused; each constructor passes
 * its message and cause straight to Exception.
 */
package blackboard.platform.security.authentication;

/**
 * Authentication was attempted with credentials and refused.
 */
public class BbAuthenticationFailedException extends Exception
{
  private static final long serialVersionUID = 1L;

  public BbAuthenticationFailedException(String strMsg)
  {
    super(strMsg);
  }

  public BbAuthenticationFailedException(String strMsg, Throwable cause)
  {
    super(strMsg, cause);
  }

  public BbAuthenticationFailedException(Throwable cause)
  {
    super(cause);
  }
}
