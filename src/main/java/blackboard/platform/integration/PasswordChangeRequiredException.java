package blackboard.platform.integration;

/**
 * Used to indicate that a user's password must be changed to an allowed password.
 *
 */
public class PasswordChangeRequiredException extends Exception
{

  /**
   * Serialization id. A checked exception, so callers must declare it or handle it.
   */
  private static final long serialVersionUID = 5497197524571234627L;

  public PasswordChangeRequiredException(String message)
  {
    super(message);
  }

}
