/*
 * Signals an expired license; License.assertIsLicensed throws it, and each constructor passes its
 * arguments straight to LicenseException.
 */
package blackboard.platform;

public class LicenseExpiredException extends LicenseException {

  public LicenseExpiredException(String msg)
  {
    super(msg);
  }

  public LicenseExpiredException(Throwable nestedException)
  {
    super(nestedException);
  }

  public LicenseExpiredException(String msg, Throwable nestedException)
  {
    super(msg, nestedException);
  }

}
