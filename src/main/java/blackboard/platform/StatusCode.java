/*
 * Named process states, each pairing an integer code with the label that toString() returns; the
 * constructor is public, so codes beyond these five constants can exist.
 */
package blackboard.platform;

/**
 * A simple class to hold status codes for a process
 */
public class StatusCode
{

  /**
   * Codes rise from 0 to 4 in declaration order, from AWAITING_INIT to EXITED.
   */
  public static final StatusCode AWAITING_INIT = new StatusCode(0, "AWAITING_INIT");
  public static final StatusCode INITIALIZING  = new StatusCode(1, "INITIALIZING");
  public static final StatusCode OPERATING     = new StatusCode(2, "OPERATING");
  public static final StatusCode ABORTING      = new StatusCode(3, "ABORTING");
  public static final StatusCode EXITED        = new StatusCode(4, "EXITED");

  private final int              _sCode;
  private final String           _extString;

  public StatusCode(int val, String sVal)
  {
    _sCode = val;
    _extString = sVal;
  }

  public int getIntValue()
  {
    return _sCode;
  }

  public String toString()
  {
    return _extString;
  }

}
