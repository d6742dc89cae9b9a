/*
 * Exception that takes a message, a wrapped cause, or both, each passed unchanged to
 * NestedException; it adds no state.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.NestedException;

public class GradeUndefinedException extends NestedException
{

  public GradeUndefinedException(String msg)
  {
    super(msg);
  }

  public GradeUndefinedException(Exception nestedException)
  {
    super(nestedException);
  }

  public GradeUndefinedException(String msg, Exception nestedException)
  {
    super(msg, nestedException);
  }
}
