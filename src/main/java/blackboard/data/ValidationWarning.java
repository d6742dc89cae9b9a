package blackboard.data;

import java.io.Serializable;

/**
 * Stores warning information for objects of the ValidationException class.
 *
 */
public class ValidationWarning
    implements Serializable
{
  private final String _error;
  /**
   * Left non-final and null when the one-argument constructor is used; toString depends on that
   * null.
   */
  private String _constraint;
  static final long serialVersionUID = 6799376618177449588L;

  /**
   * Creates a constraint violation warning
   * @param error the error
   * @param constraint the constraint
   */
  public ValidationWarning(String error, String constraint)
  {
    _error = error;
    _constraint = constraint;
  }

  /**
   * Creates a warning with no constraint violation information
   * @param error the error
   */
  public ValidationWarning(String error)
  {
    _error = error;
  }

  /**
   * Returns the error
   * @return the error
   */
  public String getError()
  {
    return _error;
  }

  /**
   * Returns the constraint
   * @return the constraint
   */
  public String getConstraint()
  {
    return _constraint;
  }

  /**
   * Returns warning information as a string ('error' [ '. constraint']).
   * @return warning information
   */
  public String toString()
  {
    // With no constraint only the error is printed, e.g. "Bad value"; otherwise "Bad value. max
    // 20".
    if(_constraint == null)
    {
      return _error;
    }
    else
    {
      StringBuilder buf = new StringBuilder();
      buf.append(_error);
      buf.append(". ");
      buf.append(_constraint);
    	return buf.toString();
    }

  }
}
