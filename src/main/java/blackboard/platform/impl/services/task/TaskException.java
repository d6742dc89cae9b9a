/*
 * Exception for task creation and registration failures, passing a message, a cause or both up to
 * NestedException.
 */
package blackboard.platform.impl.services.task;

import blackboard.base.NestedException;

/**
 * This exception extends NestedException.
 * 
 * @see blackboard.base.NestedException
 */
public class TaskException extends NestedException
{

  public TaskException(String msg)
  {
    super(msg);
  }

  public TaskException(Throwable nestedException)
  {
    super(nestedException);
  }

  public TaskException(String msg, Exception nestedException)
  {
    super(msg, nestedException);
  }

}
