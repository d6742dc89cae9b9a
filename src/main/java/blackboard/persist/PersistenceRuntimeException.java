package blackboard.persist;

import blackboard.data.ValidationException;

/**
 * Unchecked exception wrapper for api developers to wrap checked persistence exceptions.  Used
 * mostly in which functionality is needed where exceptions can not be thrown, for example
 * in interceptor classes.
 * If any persistence exception wants to be turned into a runtime exception, use this
 * class to wrap it so other software can find it.
 */

public class PersistenceRuntimeException extends RuntimeException {

  /**
   * Fixed serial id so serialized instances stay compatible as long as the fields are unchanged.
   */
  private static final long serialVersionUID = 172089624810274933L;

  public PersistenceRuntimeException() {
  }

  public PersistenceRuntimeException(final String message) {
    super(message);
  }

  public PersistenceRuntimeException(final Throwable cause) {
    super(cause);
  }

  public PersistenceRuntimeException(final String message,
      final Throwable cause) {
    super(message, cause);
  }

  /**
   * Public helper method to return true if the underlying cause
   * of the RuntimeException was a KeyNotFoundException.
   * 
   * @return
   *  True if the underlying cause of the PersistenceRuntimeException was a
   *  KeyNotFoundException.
   */
  public boolean getIsKeyNotFoundException()
  {
    // False when there is no cause, since instanceof on null is false.
    return (getCause() instanceof KeyNotFoundException);
  }
  
  /**
   * Public helper method to return true if the underlying cause
   * of the RuntimeException was a ValidationException.
   * 
   * @return
   *  True if the underlying cause of the PersistenceRuntimeException was a
   *  ValidationException.
   */
  public boolean getIsValidationException()
  {
    return (getCause() instanceof ValidationException);
  }

  /**
   * Public helper method to return true if the underlying cause
   * of the RuntimeException was a PersistenceException.
   * 
   * @return
   *  True if the underlying cause of the PersistenceRuntimeException was a
   *  PersistenceException.
   */
  public boolean getIsPersistenceException()
  {
    return (getCause() instanceof PersistenceException);
  }

  
  /**
   * Helper method that rethrows the cause if it is a checked
   * ValidationException, even it came from some interceptor.
   * 
   * @throws ValidationException
   */
  private void checkValidationException()
   throws ValidationException
  {
    if(getIsValidationException() == true)
    {
      // The cast is safe only because the instanceof test above passed; a null cause fails that
      // test and falls through.
      throw (ValidationException)getCause();
    }
  }
  
  /**
   * Helper method that rethrows the cause if it is a checked
   * PersistenceException, even it came from some interceptor.
   * 
   * @throws PersistenceException
   */
  private void checkPersistenceException()
   throws PersistenceException
  {
    if(getIsPersistenceException() == true)
    {
      throw (PersistenceException)getCause();
    }
  }
  
  /**
   * Public helper method to convert this unchecked RuntimeException to
   * a checked PersistenceException
   * 
   * @throws PersistenceException
   */
  public void convertToCheckedPE()
    throws PersistenceException
  {
    // If the cause is already a PersistenceException it is rethrown as is, so callers see the
    // original type; otherwise this wrapper becomes the cause of a new one, keeping the unchecked
    // stack trace reachable.
    checkPersistenceException();
    throw new PersistenceException (this.getMessage(), this);
  }


  /**
   * Public helper method to convert this unchecked RuntimeException to
   * a checked PersistenceException or ValidationException,
   * even it came from some interceptor.
   * 
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void convertToCheckedPEorVE()
    throws PersistenceException, ValidationException
  {
    // Order matters: the ValidationException check must run first, since convertToCheckedPE always
    // throws and would otherwise turn a validation failure into a plain PersistenceException.
    checkValidationException();
    convertToCheckedPE();
  }
}
