package blackboard.platform.batch;

/**
 * A processed row with something to report; it keeps the row so it can be exported again, and can be
 * flagged as an error after all.
 */
public class BatchWarning extends BatchSuccess
{
  /**
   * False until set; when set, the warning counts as an error.
   */
  private boolean _actuallyAnError = false;

  public BatchWarning(String message)
  {
    super(message);
  }

  @Override
  public boolean isActuallyAnError()
  {
    return _actuallyAnError;
  }

  public void setActuallyAnError(boolean actuallyAnError)
  {
    _actuallyAnError = actuallyAnError;
  }
}
