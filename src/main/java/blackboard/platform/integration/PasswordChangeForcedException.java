package blackboard.platform.integration;

/**
 * Used to indicate that a user's password must be changed. This extension of 
 * {@link PasswordChangeRequiredException} differs from the base class only by indicating
 * that the user will not be allowed to continue to access the system without changing the password.
 *
 */

public class PasswordChangeForcedException extends PasswordChangeRequiredException
{
  /**
   * Serialization id for this exception class.
   */
  private static final long serialVersionUID = 4677461752640793637L;

  /**
   * Callers can catch the parent type to handle both this forced case and the optional change.
   */
  public PasswordChangeForcedException(String message)
  {
    super(message);
  }
  
}
