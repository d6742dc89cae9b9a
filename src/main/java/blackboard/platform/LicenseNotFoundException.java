/*
 * Signals that no license exists for a component; each constructor passes its message, cause or
 * both straight to LicenseException.
 */
package blackboard.platform;

public class LicenseNotFoundException extends LicenseException {

  public LicenseNotFoundException(String msg)
  {
    super(msg);
  }

  public LicenseNotFoundException(Throwable nestedException)
  {
    super(nestedException);
  }

  public LicenseNotFoundException(String msg, Throwable nestedException)
  {
    super(msg, nestedException);
  }

}
