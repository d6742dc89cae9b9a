package blackboard.platform.filesystem;

import blackboard.platform.BbServiceException;

/**
 * A generic exception where all filesystem errors can be mapped to a single
 * exception.
 *
 */
public class FileSystemException extends BbServiceException
{

  private static final long serialVersionUID = -5122488998384290770L;

  /**
   * Constructor:  Calls the superclass constructor with a descriptive String.
   * msg must be internationalized before you call this constructor.
   *
   * @param msg String description of the exception.
   */
  public FileSystemException(String msg)
  {
    super(msg);
  }

  /**
   * Constructor:  Calls the superclass constructor with a Throwable.
   *
   * @param t_in A Throwable exception(containing all the error information).
   */
  public FileSystemException(Throwable t_in)
  {
    super(t_in);
  }

  /**
   * Constructor:  Calls the superclass constructor with a descriptive String
   * and keeps the nested exception.
   *
   * @param msg          A descriptive String indicating the details of the
   *                     exception.
   * @param t_in         A Throwable exception(containing all the error
   *                     information).
   */
  public FileSystemException(String msg, Throwable t_in)
  {
    // The cause is stored in the field instead of being passed to the superclass, and msg is
    // expected to be already translated.
    super(msg);
    this._nestedException = t_in;
  }
}
