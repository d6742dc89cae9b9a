package blackboard.platform.security.authentication;

/**
 * A bind to an LDAP directory failed.
 */
public class BbBindException extends Exception
{
  private static final long serialVersionUID = 1L;

  public BbBindException(String msg)
  {
    super(msg);
  }

  /**
   * The cause keeps the directory's original exception.
   */
  public BbBindException(String msg, Throwable t)
  {
    super(msg, t);
  }
}
