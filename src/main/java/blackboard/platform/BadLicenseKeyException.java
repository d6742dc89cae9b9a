package blackboard.platform;

/**
 * Signals a bad license key. It inherits all its behaviour from LicenseException, and each
 * constructor only passes its arguments to the matching super constructor.
 */
public class BadLicenseKeyException extends LicenseException
{
  /**
   * Constructs an instance of <code>BadLicenseKeyException</code> with the specified detail message.
   * @param msg the detail message.
   */
  public BadLicenseKeyException(String msg)
  {
    super(msg);
  }

  /**
   * Constructs an instance of
   * <code>BadLicenseKeyException</code> with embedded Exception.
   *
   * @param nestedException Exception to wrap
   */
  public BadLicenseKeyException(Throwable nestedException)
  {
    super(nestedException);
  }

  /**
   * Constructs an instance of <code>BadLicenseKeyException</code>
   * with the specified detail message and embedded Exception.
   *
   * @param msg          the detail message.
   * @param nestedException Exception to wrap
   */
  public BadLicenseKeyException(String msg, Throwable nestedException)
  {
    super(msg, nestedException);
  }
}
