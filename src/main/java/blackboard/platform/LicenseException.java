/*
 * Base for license failures, with each constructor handing its message, cause or both straight to
 * BbServiceException.
 */
package blackboard.platform;

public class LicenseException extends BbServiceException {

  public LicenseException(String msg)
  {
    super(msg);
  }

  public LicenseException(Throwable nestedException)
  {
    super(nestedException);
  }

  public LicenseException(String msg, Throwable nestedException)
  {
    super(msg, nestedException);
  }

}
