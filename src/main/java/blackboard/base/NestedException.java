package blackboard.base;

import blackboard.util.PlatformUtil;

/**
 * 
 * This exception is for logging the root cause of other exceptions.
 * For example, if you're calling some crufty method that throws an exception
 * you don't want you don't want to rethrow, but you need to log that exception,
 * you'd wrap it in a NestedException like this
 * <code>
 * throw (new NestedException("some string describing what you were doing when this blew up",CruftyException));
 * </code>
 * 
 * Because Blackboard exceptions accept exceptions as <code>Throwables</code>,
 * this class also handles Errors as well
 */

public abstract class NestedException extends Exception
{
  static final long serialVersionUID = -4755031794404768748L;

  /**
   * Create a blackboard exception
   * 
   * @param msg
   *          The message string describing the exception.
   */
  public NestedException(String msg)
  {
    super(msg);
  }

  /**
   * Create a blackboard exception
   * 
   * @param nestedException
   *          The nested exception or error that causes this exception.
   */
  public NestedException(Throwable nestedException)
  {
    // The cause's toString becomes the message; a null cause throws NullPointerException here.
    this(nestedException.toString(), nestedException);
  }

  /**
   * Create a blackboard exception that contains another exception (the root
   * cause).
   * 
   * @param msg
   *          The message string describing the exception.
   * @param nestedException
   *          The nested exception or error that causes this exception.
   */
  public NestedException(String msg, Throwable nestedException)
  {
    // The cause is stored through the standard Throwable chain, so getCause and printStackTrace
    // report it.
    super(msg, nestedException);
  }

  /**
   * Retrieves the root cause or nested exception
   * 
   * @return Throwable root cause or nested exception if present. 
   */
  public Throwable getNestedException()
  {
    return getCause();
  }

  /**
   * Retrieves a full message trace including this exception's class, its
   * message and its root cause exception if present. A line separator is
   * added in between the exceptions.
   * 
   */
  public String getFullMessageTrace()
  {
    // The result is this exception's toString, then a line separator, then the cause's toString;
    // the separator is added even when there is no cause.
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
