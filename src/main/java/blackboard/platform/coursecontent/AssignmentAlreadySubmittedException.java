package blackboard.platform.coursecontent;

/**
 * The assignment was already submitted and takes no further attempt.
 */
public class AssignmentAlreadySubmittedException extends Exception
{
  /**
   * Checked, so every caller of a method that declares it must catch or rethrow it.
   */
  private static final long serialVersionUID = 1L;

  public AssignmentAlreadySubmittedException()
  {
    super();
  }

  public AssignmentAlreadySubmittedException(String message)
  {
    super(message);
  }
}
