/*
 * Unchecked user mapping exception that takes a message and, optionally, the exception that caused
 * it.
 */
package blackboard.platform.user.mapping.service;

public class UserMappingException extends RuntimeException
{
  private static final long serialVersionUID = 4219893399162796559L;

  public UserMappingException(String msg)
  {
    super(msg);
  }
  
  public UserMappingException(String msg, Exception e)
  {
    super(msg, e);
  }
}
