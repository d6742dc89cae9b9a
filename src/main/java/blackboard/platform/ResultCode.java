/*
 * A fixed set of process exit results, each pairing an exit status that never changes with a
 * message and an error that can be changed.
 */
package blackboard.platform;

public final class ResultCode
{

  // Exit status codes
  public static final ResultCode SUCCESS             = new ResultCode(0);
  public static final ResultCode SUCCESS_WITH_ERRORS = new ResultCode(1);
  public static final ResultCode FAILURE             = new ResultCode(-1);

  /**
   * The setters change the shared static instances, so a message set on FAILURE, for example, is
   * seen by every holder of FAILURE until it is overwritten.
   */
  private String           _message;
  private Throwable        _exc;
  private final int        _iExitStatus;

  private ResultCode(int val)
  {
    _iExitStatus = val;
  }

  public void setError(Throwable val)
  {
    _exc = val;
  }

  public Throwable getError()
  {
    return _exc;
  }

  public void setMessage(String val)
  {
    _message = val;
  }

  public String getMessage()
  {
    return _message;
  }

  public int getExitStatus()
  {
    return _iExitStatus;
  }

  public String toString()
  {
    String retVal = "UNKNOWN";
    // Maps -1, 0 and 1 back to the constant names; the only instances are the three constants, so
    // the default branch is not reached.
    switch (_iExitStatus) {
      case (-1):
        retVal = "FAILURE";
        break;
      case (0):
        retVal = "SUCCESS";
        break;
      case (1):
        retVal = "SUCCESS_WITH_ERRORS";
        break;
      default:
        retVal = "UNKNOWN";
        break;
    }
    return retVal;
  }

}
