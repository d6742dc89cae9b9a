package blackboard.data;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.validation.ConstraintViolation;

import java.util.Vector;

/**
 * Exception that groups multiple validation warnings together, so that several
 * problems can be reported at once.
 *
 */
public class ValidationException extends java.lang.Exception
{
  /**
   * Vector of ValidationWarning objects.
   */
  private Vector<ValidationWarning> _warnings = null;
  /**
   * Warnings are joined by a space, not a newline, so the message stays on one line.
   */
  private static String _lineSep = " ";

  // Constructor
  public ValidationException()
  {
    _warnings = new Vector<ValidationWarning>();
  }

  /**
   * Constructor with message.
   *
   * @param str Initial message.
   */
  public ValidationException(String str)
  {
    super(str);
    _warnings = new Vector<ValidationWarning>();
  }

  /**
   * Constructor that takes a vector of warnings as its paramater.
   *
   * @param warnings
   */
  public ValidationException(Vector<ValidationWarning> warnings)
  {
    // The vector is kept by reference; a null argument makes the later warning and message methods
    // throw.
    _warnings = warnings;
  }

  // Accessor methods


  /**
   * Gets the entire collection of warnings in this exception object.
   *
   * @return Vector of warnings.
   */
  public Vector<ValidationWarning> getWarnings()
  {
    return _warnings;
  }

  /**
   * Includes contents of another exception in the current warnings.  If the exception has no
   * wrapped warnings, then we can't include it's details, so instead, we'll include the
   * exception's message as a warning.
   *
   * @param ve Exception to include
   */
  public void include(ValidationException ve)
  {
    Vector<ValidationWarning> v = ve.getWarnings();
    // A nested exception with no warnings still contributes its message, so no detail is dropped.
    if( v.isEmpty() )
    {
      addWarning("Embedded Validation Exception.", ve.getMessage());
    }
    else
    {
      _warnings.addAll(v);
    }
  }

  /**
   * Adds a new warning to the collection.
   *
   * @param error      Short description of the validation problem.
   * @param constraint Long description of the constraint that was violated.
   */
  public void addWarning(String error, String constraint)
  {
    addWarning(new ValidationWarning(error,constraint));
  }

  /**
   * Adds an existing warning to the collection.
   *
   * @param vw ValidationWarning object to add.
   */
  public void addWarning(ValidationWarning vw)
  {
    _warnings.addElement(vw);
  }
  

  /**
   * Add a validation warning based on a bean validation constraint violation.
   *
   * @param errorMsgKey     key used to display the error message.
   * @param violations      used to display the constraint violations.
   * @param resourceBundle  used to obtain message text; must be the bundle used by the caller.
   */
  public void addConstraintViolations(String errorMsgKey,
                                      ConstraintViolation[] violations, 
                                      BbResourceBundle resourceBundle)
  {
    if(null == violations)
    {
      return;
    }  
    for(ConstraintViolation violation : violations)
    {
      // The error text is looked up once per violation, so each warning repeats the same heading.
      String error = resourceBundle.getString(errorMsgKey);
      String constraint = resourceBundle.getString(violation.getMessage(), violation.getMessageParams());
      addWarning(new ValidationWarning(error, constraint));
    }
  }

  // Overridden java.lang.Exception Methods
  @Override
  public String getMessage()
  {
    StringBuilder base = new StringBuilder();

    // First add to the base message the message coming from the
    // java.lang.Exception super class.
    String strSuperMsg = super.getMessage();
    // Null when built without a message, so only the warnings appear; e.g. message "x" and one
    // warning give "x w ".
    if (strSuperMsg != null)
    {
      base.append(strSuperMsg);
      base.append(_lineSep);
    }

    for (int i = 0; i < _warnings.size(); i++)
    {
      ValidationWarning warning = (ValidationWarning) _warnings.elementAt(i);
      base.append(warning.toString());
      base.append(_lineSep);
    }
    return base.toString();
  } // getMessage()

  @Override
  public String toString()
  {
    return this.getMessage();
  }

} // ValidationException
