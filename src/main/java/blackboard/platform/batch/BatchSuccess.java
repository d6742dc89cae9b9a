package blackboard.platform.batch;

import blackboard.persist.Id;

/**
 * The result of one row of a batch file that was processed.
 */
public class BatchSuccess
{
  private final String _message;

  /**
   * Line number and row stay 0 and null until their setters are called.
   */
  private int _lineNumber;

  private String[] _line;

  private boolean _isBatchEnrollment = false;

  /**
   * Null until setAffectedCourseId is called.
   */
  private Id _affectedCourseId;

  public BatchSuccess(String message)
  {
    _message = message;
  }

  public String get_message()
  {
    return _message;
  }

  public int get_lineNumber()
  {
    return _lineNumber;
  }

  public void set_lineNumber(int lineNumber)
  {
    _lineNumber = lineNumber;
  }

  public String[] get_line()
  {
    return _line;
  }

  public void set_line(String[] line)
  {
    _line = line;
  }

  /**
   * A row result that must be counted as an error; only warnings can be.
   */
  public boolean isActuallyAnError()
  {
    // Always false here; BatchWarning overrides it.
    return false;
  }

  public boolean getIsBatchEnrollment()
  {
    return _isBatchEnrollment;
  }

  public void setIsBatchEnrollment(boolean isBatchEnrollment)
  {
    _isBatchEnrollment = isBatchEnrollment;
  }

  /**
   * The course a batch enrollment row enrolled into.
   */
  public Id getAffectedCourseId()
  {
    return _affectedCourseId;
  }

  public void setAffectedCourseId(Id courseId)
  {
    _affectedCourseId = courseId;
  }
}
