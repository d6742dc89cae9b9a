/*
 * Unchecked exception for attribute list errors, carrying a message and optionally a cause.
 */
package blackboard.platform.attributelist;

public class AttributeListException extends RuntimeException
{
  private static final long serialVersionUID = 3257852060555949112L;

  public AttributeListException(String message)
  {
    super(message);
  }
  
  public AttributeListException(String message, Throwable e)
  {
    super(message, e);
  }
}
