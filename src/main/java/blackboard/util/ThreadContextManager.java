package blackboard.util;

/**
 * Utility class that manages information in a non-static context local to a thread.
 */
public class ThreadContextManager
{
  /** Thread local object. */
  private final ThreadLocal<Object> _threadLocal;

  /** Flag indicating whether we will inherit this thread's context to child threads. */
  private final boolean _inheritToChildThreads;

  /**
   * Constructor.
   *
   * @param inheritToChildThreads Flag indicating whether this thread's context is inherited to child threads.
   */
  public ThreadContextManager(final boolean inheritToChildThreads)
  {
    _inheritToChildThreads = inheritToChildThreads;
    // With inheritance, a child thread starts with the parent's context object as it was when the
    // child was created. Later attach or release calls in either thread are not seen by the other.
    _threadLocal = _inheritToChildThreads ? new InheritableThreadLocal<Object>() : new ThreadLocal<Object>();
  }

  /**
   * Flag indicating whether this thread has a context attached.
   *
   * @return <code>true</code> if there is a context attached.
   */
  public boolean hasThreadContext()
  {
    return null != _threadLocal.get();
  }

  /**
   * Checks whether this thread's context is inherited by child threads.
   *
   * @return <code>true</code> if this thread's context is shared with child threads.
   */
  public boolean inheritsToChildThreads()
  {
    return _inheritToChildThreads;
  }

  /**
   * Retrieves the context object associated with this thread.
   *
   * @return The context object associated with this thread.
   */
  public Object getThreadContext()
  {
    return _threadLocal.get();
  }

  /**
   * Associates a context object with this thread.
   *
   * @param ctx The context object to associate with this thread.
   */
  public void attachThreadContext(final Object ctx)
  {
    _threadLocal.set(ctx);
  }

  /**
   * Removes the context object associated with this thread.
   */
  public void releaseThreadContext()
  {
    // After release, hasThreadContext reports false; attaching null has the same effect.
    _threadLocal.set(null);
  }
}
