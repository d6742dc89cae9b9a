package blackboard.platform.listmanager.service;

/**
 * This exception indicates that business logic has been violated, for an operation that seems to be 
 * possible given the API being exposed.  In short, its an API'ish way of saying "don't do that".
 */
public class ListMgtConstraintViolationException extends RuntimeException
{
  /**
   * Unchecked; thrown when a call the API allows would break a business rule.
   */
  public ListMgtConstraintViolationException(String s)
  {
    super(s);
  }

  /**
   * Keeps the underlying cause as the exception's cause.
   */
  public ListMgtConstraintViolationException(String s, Throwable t)
  {
    super(s, t);
  }

}
