/*
 * Exception type extending BbServiceException that only passes a message, and optionally a nested
 * exception, to its parent constructors.
 */
package blackboard.apps.bb5.session;

import blackboard.platform.BbServiceException;

@Deprecated
public class BbSessionNotFoundException extends BbServiceException
{
	public BbSessionNotFoundException(String msg)
  {
    super(msg);
  }

  public BbSessionNotFoundException(String msg, Exception nestedException)
  {
    super(msg, nestedException);
  }
}
