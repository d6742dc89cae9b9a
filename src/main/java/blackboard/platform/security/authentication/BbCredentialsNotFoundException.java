package blackboard.platform.security.authentication;

/**
 * &lt;p&gt;
 * This exception indicates that the UI requires some kind of user credentials
 * that cannot be found in the current request or session.
 * &lt;/p&gt;
 *
 */
public class BbCredentialsNotFoundException extends Exception
{
  /**
   * Thrown without a message when no credentials are present; the other constructor adds one.
   */
  public BbCredentialsNotFoundException()
  {
    super();  
  }
  
  public BbCredentialsNotFoundException(String strMsg)
  {
    super(strMsg);  
  }
}
