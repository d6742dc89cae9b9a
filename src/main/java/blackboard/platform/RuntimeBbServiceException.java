/*
 * An unchecked exception that keeps an optional nested cause in its own field; each
 * printStackTrace overload prints this exception's trace, then a "Root Cause" line and the cause's
 * trace.
 */
package blackboard.platform;

import java.io.PrintStream;
import java.io.PrintWriter;

public class RuntimeBbServiceException extends RuntimeException
{

  protected Throwable _nestedException;

  public RuntimeBbServiceException(String msg)
  {
    super(msg);
  }


  public RuntimeBbServiceException(Throwable nestedException)
  {
    // The message becomes the cause's toString(), so a null cause throws NullPointerException
    // here.
    this(nestedException.toString(), nestedException);
  }

  public RuntimeBbServiceException(String msg, Throwable nestedException)
  {
    super(msg);
    this._nestedException = nestedException;
  }

  public Throwable getNestedException()
  {
    return _nestedException;
  }

  public void printStackTrace()
  {
    super.printStackTrace();
    if (_nestedException != null) {
      // This header goes to System.out, while both stack traces go to System.err.
      System.out.println("Root Cause: " + _nestedException);
      _nestedException.printStackTrace();
    }
  }

  public void printStackTrace(PrintStream s)
  {
    super.printStackTrace(s);
    if (_nestedException != null) {
      s.println("Root Cause: ");
      _nestedException.printStackTrace(s);
    }
  }

  public void printStackTrace(PrintWriter s)
  {
    super.printStackTrace(s);
    if (_nestedException != null) {
      s.println("Root Cause: ");
      _nestedException.printStackTrace(s);
    }
  }

}
