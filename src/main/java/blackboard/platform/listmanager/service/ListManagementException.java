package blackboard.platform.listmanager.service;

/**
 * Application-specific exception class, representing a failed operation from the software engineer 
 * point of view (or from programmatic perspective, if you like).
 */
public class ListManagementException extends RuntimeException
{

  /**
   * Unchecked, so callers need not declare it.
   */
  public ListManagementException(String s)
  {
    super(s);
  }
  
  /**
   * Keeps the underlying cause as the exception's cause.
   */
  public ListManagementException(String s, Throwable t)
  {
    super(s, t);
  }
}
