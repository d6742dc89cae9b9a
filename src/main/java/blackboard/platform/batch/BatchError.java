/*
 * Holds the result of one failed batch row: its line number, a message, the row's values, an error
 * type, and either a suggested id or a causing exception. Every public constructor hands off to
 * the private one, and a field it does not receive stays null.
 */
package blackboard.platform.batch;

/**
 * A row of a batch file that failed, with the row itself so it can be exported and corrected.
 */
public class BatchError
{
  public enum ErrorType
  {
    /**
     * Other is the type given to errors built from a Throwable.
     */
    Other, ColHeaderMismatch, IdNotFound, Duplicate
  }

  private final int _lineNumber;

  private final String _message;

  /**
   * The array is stored and returned as the same object, so changes made through either reference
   * show up in the other.
   */
  private final String[] _line;

  private final ErrorType _type;

  /**
   * This value is non-null only when the constructor that takes a suggested id received one.
   */
  private final String _suggestedId;

  /**
   * This value is set only by the Throwable constructor, which always pairs it with
   * ErrorType.Other and a null suggested id.
   */
  private final Throwable _cause;

  public BatchError(int lineNumber, String message, String[] line, ErrorType type)
  {
    this(lineNumber, message, line, type, null, null);
  }

  public BatchError(int lineNumber, String message, String[] line, ErrorType type, String suggestedId)
  {
    this(lineNumber, message, line, type, suggestedId, null);
  }

  public BatchError(int lineNumber, String message, String[] line, Throwable cause)
  {
    this(lineNumber, message, line, ErrorType.Other, null, cause);
  }

  private BatchError(int lineNumber, String message, String[] line, ErrorType type, String suggestedId,
                     Throwable cause)
  {
    _lineNumber = lineNumber;
    _message = message;
    _line = line;
    _type = type;
    _suggestedId = suggestedId;
    _cause = cause;
  }

  public int get_lineNumber()
  {
    return _lineNumber;
  }

  public String get_message()
  {
    return _message;
  }

  public String[] get_line()
  {
    return _line;
  }

  public ErrorType getType()
  {
    return _type;
  }

  /**
   * For a duplicate, an id that is still free.
   */
  public String getSuggestedId()
  {
    return _suggestedId;
  }

  public Throwable getCause()
  {
    return _cause;
  }
}
