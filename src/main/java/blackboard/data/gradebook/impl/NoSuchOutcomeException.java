/*
 * Exception that takes a message, a wrapped cause, or both, each passed unchanged to
 * NestedException; it adds no state.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.NestedException;

public class NoSuchOutcomeException extends NestedException
{

  public NoSuchOutcomeException(String msg)
  {
    super(msg);
  }

  public NoSuchOutcomeException(Exception nestedException)
  {
    super(nestedException);
  }

  public NoSuchOutcomeException(String msg, Exception nestedException)
  {
    super(msg, nestedException);
  }
}
