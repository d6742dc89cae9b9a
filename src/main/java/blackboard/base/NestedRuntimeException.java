package blackboard.base;

import blackboard.util.PlatformUtil;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Same purpose as {@link blackboard.base.NestedException}, but is just a subclass of
 * {@link java.lang.RuntimeException}.
 * 
 */
public class NestedRuntimeException extends RuntimeException
{

  public NestedRuntimeException(String msg)
  {
    super(msg);
  }

  public NestedRuntimeException(Throwable nestedException)
  {
    // A null cause throws NullPointerException here, since its toString is used as the message.
    this(nestedException.toString(), nestedException);
  }

  public NestedRuntimeException(String msg, Throwable nestedException)
  {
    // The cause is kept only in _nestedException and is not passed to super, so getCause returns
    // null; the printStackTrace overrides print the root cause themselves.
    super(msg);
    _nestedException = nestedException;
  }

  public Throwable getNestedException()
  {
    return _nestedException;
  }

  private static final long serialVersionUID = 2970386905901811331L;

  protected Throwable _nestedException;

  
  /* (non-Javadoc)
   * @see java.lang.Throwable#printStackTrace()
   */
  public void printStackTrace()
  {
    super.printStackTrace();


    if (_nestedException != null)
    {
      // Unlike the stream overloads, this always writes the root-cause heading to System.out while
      // the cause's trace goes to System.err.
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

  /**
   * Retrieves a full message trace including this exception's class, its
   * message and its root cause exception if present. A line separator is
   * added in between the exceptions.
   * 
   */
  public String getFullMessageTrace()
  {
    // Same layout as NestedException: this exception, a line separator, then the cause if one is
    // present.
    StringBuilder sb = new StringBuilder(toString());
    sb.append(PlatformUtil.EOL());

    Throwable exc = getNestedException();
    if (exc != null)
    {
      sb.append(exc.toString());
    }

    return sb.toString();
  }
}
