package blackboard.platform.course.recycle;

/**
 * An error that occurs while running {@link Recycler#execute()}.
 */
public interface RecycleError
{
  /**
   * A human readable description of the error.
   * 
   * @return A human readable description of the error.
   */
  public String getMessage();

  /**
   * The cause of this error.
   * 
   * @return The cause of this error.
   */
  public Throwable getCause();
}
