package blackboard.platform.course.recycle.impl;

import blackboard.platform.course.recycle.RecycleError;

/**
 * Keeps the innermost cause so callers see the first failure, not its wrappers.
 */
public class RecycleErrorImpl
    implements
      RecycleError
{
  private final Throwable _cause;

  private final String _message;

  /**
   * Constructor.
   * 
   * @param message A human readable description of the error
   * @param cause The error's cause; its root cause is kept
   */
  public RecycleErrorImpl(String message, Throwable cause)
  {
    _message = message;
    _cause = getRootCause(cause);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Throwable getCause()
  {
    return _cause;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMessage()
  {
    return _message;
  }

  /**
   * Walks getCause to the end; a null argument gives null.
   */
  private Throwable getRootCause(Throwable t)
  {
    if(null == t)
    {
      return null;
    }
    Throwable cause = t;
    while(null != cause.getCause())
    {
      cause = cause.getCause();
    }

    return cause;
  }

}
