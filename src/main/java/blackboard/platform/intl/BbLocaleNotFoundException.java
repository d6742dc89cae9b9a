/*
 * Unchecked exception for a locale that cannot be resolved; the second constructor also keeps a
 * nested cause.
 */
package blackboard.platform.intl;

import blackboard.base.NestedRuntimeException;

/**
 * Runtime exception caused by an invalid locale.
 */
public class BbLocaleNotFoundException
  extends NestedRuntimeException
{
  public BbLocaleNotFoundException(String msg)
  {
    super(msg);
  }

  public BbLocaleNotFoundException(String msg, Exception nestedException)
  {
    super(msg, nestedException);
  }
}
