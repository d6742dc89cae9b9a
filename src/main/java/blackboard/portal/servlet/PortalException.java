/*
 * Portal error type that carries a message and, optionally, the exception that caused it.
 */
package blackboard.portal.servlet;

import blackboard.base.NestedException;

public class PortalException extends NestedException
{

  public PortalException(String msg)
  {
    super(msg);
  }

  public PortalException(String msg, Exception nestedException)
  {
    super(msg, nestedException);
  }
}
