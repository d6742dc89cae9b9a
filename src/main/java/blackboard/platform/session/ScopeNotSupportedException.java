/*
 * Unchecked exception, since it extends RuntimeException, so callers need not declare or catch it;
 * each of its four constructors passes its message and cause straight to the superclass.
 */
package blackboard.platform.session;

public class ScopeNotSupportedException extends RuntimeException
{
  private static final long serialVersionUID = -6689504684526425652L;

  public ScopeNotSupportedException()
  {
    super();
  }

  public ScopeNotSupportedException(String message)
  {
    super(message);
  }

  public ScopeNotSupportedException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public ScopeNotSupportedException(Throwable cause)
  {
    super(cause);
  }

}
