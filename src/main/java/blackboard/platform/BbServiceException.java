package blackboard.platform;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A checked exception that keeps its own nested cause instead of using Throwable.getCause. That is
 * why the printStackTrace overrides print the wrapped exception as a root cause after the outer
 * trace.
 */
public class BbServiceException extends Exception {

   /**
    * Stays null when built from a message alone.
    */
   protected Throwable _nestedException;

  /**
   * Creates a new instance of BbServiceException with the given error message.
   *
   * @param msg   The error text
   */
  public BbServiceException(String msg)
  {
    super(msg);
  }

  /**
   * Creates a new instance of BbServiceException to wrap the given Throwable.
   *
   * @param nestedException   The exception to wrap
   */
  public BbServiceException(Throwable nestedException)
  {
    // The message becomes the wrapped exception's toString. A null argument throws a
    // NullPointerException here.
    this(nestedException.toString(), nestedException);
  }

  /**
   * Creates a new instance of BbServiceException with the given error message
   * and wrapping the given exception.
   *
   * @param msg               The error text
   * @param nestedException   The exception to wrap
   */
  public BbServiceException(String msg, Throwable nestedException)
  {
    super(msg);
    _nestedException = nestedException;
  }

  /**
   * Returns the Throwable this class is wrapping, if any.
   *
   * @return  The wrapped exception or null
   */
  public Throwable getNestedException()
  {
    return _nestedException;
  }

  public void printStackTrace()
  {
    super.printStackTrace();
    if (_nestedException != null)
    {
      // Unlike the stream and writer forms, this puts the cause on standard output, while the
      // outer trace goes to standard error.
      System.out.println("Root Cause: " + _nestedException);
      _nestedException.printStackTrace();
    }
  }

  public void printStackTrace(PrintStream s)
  {
    super.printStackTrace(s);
    if (_nestedException != null)
    {
      s.println("Root Cause: ");
      _nestedException.printStackTrace(s);
    }
  }

  public void printStackTrace(PrintWriter s)
  {
    super.printStackTrace(s);
    if (_nestedException != null)
    {
      s.println("Root Cause: ");
      _nestedException.printStackTrace(s);
    }
  }
}
