/*
 * Unchecked exception for gradebook errors. Its constructors pass the message and cause straight
 * to RuntimeException, so callers need not declare it.
 */
package blackboard.platform.gradebook2;

/**
 * An exception thrown for gradebook related errors.
 */
public class GradebookException extends RuntimeException
{
  public GradebookException()
  {
  }

  public GradebookException(String strMessage, Throwable exception)
  {
    super(strMessage, exception);
  }

  public GradebookException(String strMessage)
  {
    super(strMessage);
  }

  public GradebookException(Throwable exception)
  {
    super(exception);
  }
}
