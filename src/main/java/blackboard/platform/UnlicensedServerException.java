package blackboard.platform;

/**
 * Exception thrown when an operation is attempted and
 * the server context has not been licensed to perform that
 * operation.
 */
public class UnlicensedServerException
  extends LicenseException
{

  /**
   * Constructs a new instance with the specified detail message.
   * The root cause is not initialized.
   *
   * @param   msg the detailed message.
   */
  public UnlicensedServerException(String msg)
  {
    // The detail message and cause are passed unchanged to LicenseException.
    super(msg);
  }


  /**
   * Constructs a new instance with the specified root cause.
   *
   * @param   nestedException the root cause.
   */
  public UnlicensedServerException(Throwable nestedException)
  {
    super(nestedException);
  }


  /**
   * Constructs a new instance with the specified detail message
   * and root cause.
   *
   * @param   nestedException the root cause.
   * @param   msg the detailed message.
   */
  public UnlicensedServerException(String msg, Throwable nestedException)
  {
    super(msg, nestedException);
  }

}
