/*
 * Exception for a failure to obtain a database connection, with an optional wrapped cause.
 */
package blackboard.db;

import blackboard.base.NestedException;

public class ConnectionNotAvailableException extends NestedException
{
  public ConnectionNotAvailableException(String msg)
  {
    super(msg);
  }

  public ConnectionNotAvailableException(String msg, Exception nestedException)
  {
    super(msg, nestedException);
  }
}
